// Stand-in for the Findaway AudioEngine SDK's PlaybackEngine (the SDK is not served).
package io.audioengine.mobile;

/** The engine's player. The app plays audio through its own player, so the stand-in holds nothing. */
public class PlaybackEngine {
  PlaybackEngine() {
  }
}
