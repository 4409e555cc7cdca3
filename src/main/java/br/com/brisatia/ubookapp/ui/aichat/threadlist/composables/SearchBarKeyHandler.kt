/*
 * Key handler that drops focus when the search key arrives and lets every event through.
 */
package br.com.brisatia.ubookapp.ui.aichat.threadlist.composables

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.KeyEvent

internal class SearchBarKeyHandler(private val focusManager: FocusManager) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.nativeKeyEvent.keyCode == 84) { // KEYCODE_SEARCH
            focusManager.clearFocus()
        }
        // Always false, so a caller that reads the result as "consumed" passes each event on.
        return false
    }
}
