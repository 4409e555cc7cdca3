// Stand-in for the Findaway AudioEngine SDK's PersistenceEngine (the SDK is not served).
package io.audioengine.mobile;

/** The engine's record of downloads. The stand-in downloads nothing, so it records nothing. */
public class PersistenceEngine {
  PersistenceEngine() {
  }

  /** Marks downloads cut off by a previous run as stopped; with no downloads kept there are none. */
  public void resetAllDownloadStatus() {
  }
}
