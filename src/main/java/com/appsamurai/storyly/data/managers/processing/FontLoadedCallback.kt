/*
 * Receives a loaded Typeface and, on the manager's processing scope, passes it to a
 * TypefaceApplier that sets it and then runs onComplete.
 */
package com.appsamurai.storyly.data.managers.processing

import android.graphics.Typeface
import kotlinx.coroutines.launch

internal class FontLoadedCallback(
    private val manager: DataProcessingManager,
    private val onComplete: () -> Unit
) : (Typeface) -> Unit {
    override fun invoke(font: Typeface) {
        manager.getProcessingScope().launch {
            val applier = TypefaceApplier(manager, font, onComplete)
            applier.apply()
        }
    }
}
