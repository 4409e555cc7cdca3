// Stand-in for the Findaway AudioEngine SDK's FindawayDebugTree (the SDK is not served).
package io.audioengine.mobile;

import timber.log.Timber;

/**
 * Logs through android.util.Log under the engine's tag, with its version in front of each line;
 * lines below the engine's current log level are dropped (with no level set, everything is logged).
 */
public class FindawayDebugTree extends Timber.DebugTree {
  private final LoggingConfig loggingConfig;

  public FindawayDebugTree(LoggingConfig loggingConfig) {
    this.loggingConfig = loggingConfig;
  }

  @Override
  protected boolean isLoggable(String tag, int priority) {
    // The level is read on each line, so AudioEngine.setLogLevel takes effect at once.
    LogLevel level = loggingConfig.config().logLevel();
    return level == null || priority >= level.priority();
  }

  @Override
  protected void log(int priority, String tag, String message, Throwable t) {
    super.log(priority, loggingConfig.tag(), "[" + loggingConfig.version() + "] " + message, t);
  }
}
