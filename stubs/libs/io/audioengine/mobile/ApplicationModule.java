// Stand-in for the Findaway AudioEngine SDK's ApplicationModule, a Dagger module (the SDK is not served).
package io.audioengine.mobile;

import android.app.Application;

/** Supplies the application to the engine's component. */
public class ApplicationModule {
  private final Application application;

  public ApplicationModule(Application application) {
    this.application = application;
  }
}
