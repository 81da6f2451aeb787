package com.almworks.tracker.eapi.alpha;

/**
 * Names one presentation of an artifact; T is the type of its value.
 */
public final class ArtifactPresentationKey<T> {
  private final String myName;

  public ArtifactPresentationKey(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
