/*
 * Disposal result that does nothing, for effects without cleanup.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import androidx.compose.runtime.DisposableEffectResult

public class EmptyDisposableEffect : DisposableEffectResult {
   public override fun dispose() {
   }
}
