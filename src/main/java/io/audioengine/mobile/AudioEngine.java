package io.audioengine.mobile;

import android.app.Application;
import android.content.Context;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * The <code>AudioEngine</code> class is a core component that serves as the initialization
 * point for the SDK and as the starting point for downloading and playing content.
 * AudioEngine has three sub-components: the <code>DownloadEngine</code>,
 * the <code>PlaybackEngine</code>, and the <code>PersistenceEngine</code> component. To use the SDK,
 * first call the init() method, then get a reference to the DownloadEngine component using the
 * getDownloadEngine() method, or a reference to the PlaybackEngine component using the
 * getPlaybackEngine() method. The PersistenceEngine component is only used internally by the AE SDK.
 * An example of how to initialize the SDK is shown below:
 * <pre>
 * {@code
 * try {
 *     mAudioEngine = AudioEngine.init(this, sessionId, LogLevel.DEBUG);
 * } catch (AudioEngineException e) {
 *     // handle error
 * }
 * }
 * </pre>
 */
public class AudioEngine implements AudioEngineConfig {

    /**
     * Single shared engine; null means not initialized, and reset() puts it back to null.
     */
    private static AudioEngine _instance;

    private Context context;
    private String sessionId;
    private LogLevel logLevel;

    @Inject
    DownloadEngine downloadEngine;

    @Inject
    PlaybackEngine playbackEngine;

    @Inject
    PersistenceEngine persistenceEngine;

    @Inject
    StorageManager storageManager;

    private MobileEngineComponent mobileEngineComponent;

    private AudioEngine(Context context, String sessionId, LogLevel logLevel) {
        this.context = context;
        this.sessionId = sessionId;
        this.logLevel = logLevel;

        LoggingConfig loggingConfig = new LoggingConfig("AudioEngineSDK", BuildConfig.AE_VERSION_NAME, this);
        // Each construction plants another logging tree, so building the engine again after
        // reset() adds one more tree next to the earlier ones.
        Timber.plant(new FindawayDebugTree(loggingConfig));

        // The API base URL is the root plus the version plus a trailing slash, e.g. root + "v4" +
        // "/".
        this.mobileEngineComponent = DaggerMobileEngineComponent.builder()
                .applicationModule(new ApplicationModule((Application) context.getApplicationContext()))
                .audioEngineModule(new AudioEngineModule(
                        BuildConfig.AUDIO_ENGINE_ROOT + BuildConfig.AUDIO_ENGINE_API_VERSION + "/", this))
                .build();
        // Injection fills the engine fields, which init() uses right after construction.
        this.mobileEngineComponent.inject(this);
    }

    /**
     * Initializes the AudioEngine & and the SDK. <b>Always</b> call this method before accessing the
     * AudioEngine.
     *
     * @param context the app context.
     * @param sessionId the session ID.
     * @param logLevel the log level.
     * @return the singleton instance of AudioEngine.
     * @throws AudioEngineException if initialization fails.
     */
    public static AudioEngine init(Context context, String sessionId, LogLevel logLevel) throws AudioEngineException {
        try {
            if (_instance == null) {
                // Startup work runs only when a new instance is created, not on later init()
                // calls.
                _instance = new AudioEngine(context, sessionId, logLevel);

                // The download-state reset comes before the storage steps, in this order, during
                // first setup.
                _instance.persistenceEngine.resetAllDownloadStatus();
                _instance.storageManager.convertOldChapterUrls();
                _instance.storageManager.syncAudioLocations();
            } else {
                //Set Objects without creating a new instance
                _instance.setContext(context);
                _instance.setSessionId(sessionId);
                _instance.setLogLevel(logLevel);
            }
        } catch (Exception e) {
            // Any failure is rethrown as AudioEngineException carrying only the message; the
            // original exception and its stack are dropped.
            throw new AudioEngineException(e.getMessage());
        }

        return _instance;
    }

    /**
     * Clears the shared instance, so initialized() turns false and the next init() builds and sets
     * up a new engine.
     */
    public void reset() {
        this.context = null;
        this.sessionId = null;
        _instance = null;
        this.mobileEngineComponent = null;
    }

    /**
     * Returns the singleton instance of AudioEngine. Ensure the AudioEngine has been successfully
     * initialized with the
     * <code>init()</code> method before calling this method.
     *
     * @return the singleton instance of AudioEngine
     */
    public static AudioEngine getInstance() throws AudioEngineException {
        if (!initialized()) {
            throw new AudioEngineException("Audio Engine has not been initialized.");
        }

        return _instance;
    }

    public static boolean initialized() {
        return _instance != null;
    }

    /**
     * Get the DownloadEngine sub-component to do things like download content
     * or do download management.
     *
     * @return the DownloadEngine sub-component of the AudioEngine
     * @throws AudioEngineException if the audio engine is not initialized
     */
    public DownloadEngine getDownloadEngine() throws AudioEngineException {
        if (!initialized()) {
            throw new AudioEngineException("Audio Engine has not been initialized.");
        }
        // Reads from the shared instance rather than this object, so an instance held after
        // reset() throws here even though its own fields are still set.
        return _instance.downloadEngine;
    }

    /**
     * Get the PlaybackEngine sub-component to play content.
     *
     * @return the PlaybackEngine sub-component of the AudioEngine
     * @throws AudioEngineException if the audio engine is not initialized
     */
    public PlaybackEngine getPlaybackEngine() throws AudioEngineException {
        if (!initialized()) {
            throw new AudioEngineException("Audio Engine has not been initialized.");
        }
        // Same rule as getDownloadEngine: the shared instance must exist.
        return _instance.playbackEngine;
    }

    @Override
    public Context context() {
        return context;
    }

    @Override
    public String sessionId() {
        return sessionId;
    }

    @Override
    public LogLevel logLevel() {
        return logLevel;
    }

    @Override
    public String version() {
        return BuildConfig.AE_VERSION_NAME;
    }

    /**
     * Set when Context changes.
     *
     * @param context como nuevo contexto.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Set when SessionId changes.
     *
     * @param sessionId como nuevo Session ID.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Set when LogLevel changes.
     *
     * @param logLevel como nuevo Nivel de log.
     */
    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
