package io.audioengine.mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "io.audioengine.mobile";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "8.1.4";
  public static final String AE_VERSION_NAME = "8.1.4";
  public static final String AUDIO_ENGINE_ROOT = "https://api.findawayworld.com/";
  public static final String AUDIO_ENGINE_API_VERSION = "v4";
  public static final String FLAVOR = "android";
}
