// Stand-in for the Findaway AudioEngine SDK's LoggingConfig (the SDK is not served).
package io.audioengine.mobile;

/** The tag and version the engine's log lines carry, and the config whose log level filters them. */
public final class LoggingConfig {
  private final String tag;
  private final String version;
  private final AudioEngineConfig config;

  public LoggingConfig(String tag, String version, AudioEngineConfig config) {
    this.tag = tag;
    this.version = version;
    this.config = config;
  }

  public String tag() {
    return tag;
  }

  public String version() {
    return version;
  }

  public AudioEngineConfig config() {
    return config;
  }
}
