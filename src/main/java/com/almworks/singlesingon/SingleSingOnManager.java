/*
 * Gathers realms from a fixed set of providers and answers which realm guards a given server URL.
 * The provider list is set once at construction, while realms are asked from each provider anew on
 * every call.
 */
package com.almworks.singlesingon;

import com.almworks.util.properties.Role;

import java.util.ArrayList;
import java.util.List;

import org.almworks.util.Collections15;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SingleSingOnManager {
  public static final Role<SingleSingOnManager> ROLE = Role.role(SingleSingOnManager.class);

  private final List<SingleSingOnProvider> myProviders;

  public SingleSingOnManager(SingleSingOnProvider[] providers) {
    myProviders = Collections15.unmodifiableListCopy(providers);
  }

  @NotNull
  public List<SingleSingOnRealm> getAllRealms() {
    ArrayList<SingleSingOnRealm> result = Collections15.arrayList();
    for (SingleSingOnProvider provider : myProviders) {
      result.addAll(provider.getRealms());
    }
    return result;
  }

  @Nullable
  public SingleSingOnRealm findRealm(String serverUrl) {
    for (SingleSingOnProvider provider : myProviders) {
      for (SingleSingOnRealm realm : provider.getRealms()) {
        if (realm.isGuarded(serverUrl)) {
          return realm;
        }
      }
    }
    return null;
  }
}
