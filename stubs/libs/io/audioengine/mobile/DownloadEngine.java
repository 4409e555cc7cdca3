// Stand-in for the Findaway AudioEngine SDK's DownloadEngine (the SDK is not served).
package io.audioengine.mobile;

import timber.log.Timber;

/**
 * Takes download requests. The stand-in has no Findaway content service to download from and
 * keeps no audio files, so there is nothing to cancel or delete either: a request is only logged.
 */
public class DownloadEngine {
  private final AudioEngineConfig config;

  DownloadEngine(AudioEngineConfig config) {
    this.config = config;
  }

  public void submit(DownloadRequest request) {
    Timber.d("Session %s: %s for content %s not carried out (no download service)",
        config.sessionId(), request.getAction(), request.getContentId());
  }
}
