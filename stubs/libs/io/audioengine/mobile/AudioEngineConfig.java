// Stand-in for the Findaway AudioEngine SDK's AudioEngineConfig (the SDK is not served).
package io.audioengine.mobile;

import android.content.Context;

/** What the engine's parts read from the engine: its context, session, log level and version. */
public interface AudioEngineConfig {
  Context context();

  String sessionId();

  LogLevel logLevel();

  String version();
}
