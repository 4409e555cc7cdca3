// Stand-in for the Dagger-generated DaggerMobileEngineComponent of the Findaway AudioEngine SDK (the SDK is not served).
package io.audioengine.mobile;

/**
 * The component built from its two modules, written by hand in place of Dagger's generated code.
 * Each component makes its engine parts once, so an engine injected twice gets the same parts.
 */
public final class DaggerMobileEngineComponent implements MobileEngineComponent {
  private final DownloadEngine downloadEngine;
  private final PlaybackEngine playbackEngine;
  private final PersistenceEngine persistenceEngine;
  private final StorageManager storageManager;

  private DaggerMobileEngineComponent(AudioEngineModule audioEngineModule) {
    this.downloadEngine = audioEngineModule.downloadEngine();
    this.playbackEngine = audioEngineModule.playbackEngine();
    this.persistenceEngine = audioEngineModule.persistenceEngine();
    this.storageManager = audioEngineModule.storageManager();
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(AudioEngine audioEngine) {
    audioEngine.downloadEngine = downloadEngine;
    audioEngine.playbackEngine = playbackEngine;
    audioEngine.persistenceEngine = persistenceEngine;
    audioEngine.storageManager = storageManager;
  }

  /** Collects the modules; both must be given before {@link #build()}. */
  public static final class Builder {
    private ApplicationModule applicationModule;
    private AudioEngineModule audioEngineModule;

    private Builder() {
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = applicationModule;
      return this;
    }

    public Builder audioEngineModule(AudioEngineModule audioEngineModule) {
      this.audioEngineModule = audioEngineModule;
      return this;
    }

    public MobileEngineComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (audioEngineModule == null) {
        throw new IllegalStateException(AudioEngineModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerMobileEngineComponent(audioEngineModule);
    }
  }
}
