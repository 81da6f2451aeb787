/*
 * Describes a group of servers under one sign-on: the URLs it covers, whether anonymous access is
 * allowed, and a user and password pair that is null when none is configured.
 */
package com.almworks.singlesingon;

import com.almworks.util.Pair;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SingleSingOnRealm {
  @NotNull
  List<String> getServerUrls();

  boolean proposeServers();

  boolean isGuarded(String serverUrl);

  String getDisplayName();

  boolean isAnonymousAllowed();

  @Nullable("When no credentials configured")
  Pair<String, String> getCredentials();

  void setCredentials(String user, String password);

  String getConnectionWizardMessage(boolean plural);
}
