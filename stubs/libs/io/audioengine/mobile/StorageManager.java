// Stand-in for the Findaway AudioEngine SDK's StorageManager (the SDK is not served).
package io.audioengine.mobile;

/** Where the engine keeps chapter audio. The stand-in stores no audio, so its upkeep has nothing to do. */
public class StorageManager {
  StorageManager() {
  }

  /** Rewrites chapter locations saved in an older form; no chapters are saved. */
  public void convertOldChapterUrls() {
  }

  /** Matches the saved chapter locations with the files present; no chapters are saved. */
  public void syncAudioLocations() {
  }
}
