// Stand-in for the Findaway AudioEngine SDK's AudioEngineException (the SDK is not served).
package io.audioengine.mobile;

/** A failure of the audio engine, carrying only its message. */
public class AudioEngineException extends Exception {
  public AudioEngineException(String message) {
    super(message);
  }
}
