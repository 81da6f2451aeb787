/*
 * Describes an artifact by URL, status, timestamp and typed presentation values looked up by key.
 */
package com.almworks.tracker.eapi.alpha;

import java.util.Collection;

public interface ArtifactInfo
{
  /**
   * Get artifact unique url.
   */
  String getUrl();

  ArtifactInfoStatus getStatus();

  long getTimestamp();

  /**
   * The key's type parameter fixes the type of the value returned, so callers need no cast.
   */
  public <T> T getPresentation(ArtifactPresentationKey<T> key);

  Collection<ArtifactPresentationKey<?>> getApplicableKeys();
}
