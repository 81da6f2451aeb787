/*
 * Builds a SingleSingOnManager from two lambda providers. getAllRealms must join the providers'
 * lists in provider order, keeping duplicates, and findRealm must return the first realm whose
 * isGuarded accepts the URL, or null if none does.
 */
package com.almworks.singlesingon;

import com.almworks.util.Pair;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class SingleSingOnManagerTest {
  @Test
  public void realmsInProviderOrderAndFirstGuardingRealm() {
    // ab is a separate realm that guards the same host as a. Because a comes first, findRealm
    // returns a for that host, never ab.
    SingleSingOnRealm a = realm("a"), b = realm("b"), ab = realm("a");
    SingleSingOnManager manager = new SingleSingOnManager(new SingleSingOnProvider[] {() -> Arrays.asList(a, b), () -> Arrays.asList(ab, a)});
    // a appears twice, so realms are not deduplicated.
    assertEquals(Arrays.asList(a, b, ab, a), manager.getAllRealms());
    assertSame(a, manager.findRealm("http://a/x"));
    assertSame(b, manager.findRealm("http://b/y"));
    assertNull(manager.findRealm("http://c/"));
  }

  private static SingleSingOnRealm realm(final String host) {
    return new SingleSingOnRealm() {
      public List<String> getServerUrls() {
        return Arrays.asList("http://" + host + "/");
      }

      public boolean proposeServers() {
        return false;
      }

      public boolean isGuarded(String serverUrl) {
        return serverUrl.startsWith("http://" + host + "/");
      }

      public String getDisplayName() {
        return host;
      }

      public boolean isAnonymousAllowed() {
        return false;
      }

      public Pair<String, String> getCredentials() {
        return null;
      }

      public void setCredentials(String user, String password) {
      }

      public String getConnectionWizardMessage(boolean plural) {
        return host;
      }
    };
  }
}
