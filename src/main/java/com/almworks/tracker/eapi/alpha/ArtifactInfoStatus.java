package com.almworks.tracker.eapi.alpha;

/**
 * Whether the artifact behind an ArtifactInfo was found.
 */
public enum ArtifactInfoStatus {
  OK,
  NOT_FOUND
}
