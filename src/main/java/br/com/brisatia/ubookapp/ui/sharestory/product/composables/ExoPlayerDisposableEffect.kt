/*
 * Cleanup result for a Compose DisposableEffect that owns a media player and a lifecycle observer.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.exoplayer.ExoPlayer

public class ExoPlayerDisposableEffect(
   internal val lifecycle: Lifecycle,
   internal val observer: LifecycleEventObserver,
   internal val exoPlayer: ExoPlayer
) : DisposableEffectResult {
   /**
    * Removes the observer first so no later lifecycle event reaches the player, then stops and
    * releases it.
    */
   public override fun dispose() {
      this.lifecycle.removeObserver(this.observer);
      this.exoPlayer.stop();
      this.exoPlayer.release();
   }
}
