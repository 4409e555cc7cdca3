/*
 * Turns a Compose key event into its native event and checks its key code; with only an else
 * branch, every key returns false.
 */
package br.com.brisatia.ubookapp.ui.customersupport.composables

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.NativeKeyEvent

internal object MainScreenKeyHandler12 : (KeyEvent) -> Boolean {
  override fun invoke(keyEvent: KeyEvent) = handle(keyEvent.nativeKeyEvent)

  fun handle(event: NativeKeyEvent) = when (event.keyCode) {
    else -> false
  }
}
