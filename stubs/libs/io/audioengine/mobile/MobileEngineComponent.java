// Stand-in for the Findaway AudioEngine SDK's MobileEngineComponent, a Dagger component (the SDK is not served).
package io.audioengine.mobile;

/** Fills the {@code @Inject} fields of an {@link AudioEngine}. */
public interface MobileEngineComponent {
  void inject(AudioEngine audioEngine);
}
