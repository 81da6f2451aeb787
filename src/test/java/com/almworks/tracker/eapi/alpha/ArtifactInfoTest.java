/*
 * Implements ArtifactInfo the way a caller would, and reads a typed presentation whose type comes
 * from the key's type parameter.
 */
package com.almworks.tracker.eapi.alpha;

import java.util.Collection;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.*;

public class ArtifactInfoTest {
  /**
   * getPresentation compares keys with ==, so callers must pass this same instance.
   */
  private static final ArtifactPresentationKey<String> SUMMARY = new ArtifactPresentationKey<String>("summary");

  @Test
  public void callerImplementsAndReadsArtifactInfo() {
    ArtifactInfo info = new ArtifactInfo() {
      public String getUrl() {
        return "http://tracker.local/browse/T-1";
      }

      public ArtifactInfoStatus getStatus() {
        return ArtifactInfoStatus.OK;
      }

      public long getTimestamp() {
        return 1L;
      }

      public <T> T getPresentation(ArtifactPresentationKey<T> key) {
        // The cast to T is unchecked; it holds because SUMMARY is typed String. Any other key
        // gives null.
        return key == SUMMARY ? (T)"Crash on start" : null;
      }

      public Collection<ArtifactPresentationKey<?>> getApplicableKeys() {
        return Collections.<ArtifactPresentationKey<?>>singletonList(SUMMARY);
      }
    };
    // T is inferred as String from the key, so the call needs no cast.
    String summary = info.getPresentation(SUMMARY);
    assertEquals("Crash on start", summary);
    assertEquals(ArtifactInfoStatus.OK, info.getStatus());
    assertEquals(SUMMARY, info.getApplicableKeys().iterator().next());
  }
}
