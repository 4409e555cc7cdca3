// Stand-in for the Findaway AudioEngine SDK's AudioEngineModule, a Dagger module (the SDK is not served).
package io.audioengine.mobile;

/** Supplies the engine's parts, built for the API base URL and the engine's config. */
public class AudioEngineModule {
  private final String baseUrl;
  private final AudioEngineConfig config;

  public AudioEngineModule(String baseUrl, AudioEngineConfig config) {
    this.baseUrl = baseUrl;
    this.config = config;
  }

  DownloadEngine downloadEngine() {
    return new DownloadEngine(config);
  }

  PlaybackEngine playbackEngine() {
    return new PlaybackEngine();
  }

  PersistenceEngine persistenceEngine() {
    return new PersistenceEngine();
  }

  StorageManager storageManager() {
    return new StorageManager();
  }
}
