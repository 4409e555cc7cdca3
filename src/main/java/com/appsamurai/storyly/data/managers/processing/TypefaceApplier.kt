/*
 * Sets the typeface on the style of the manager's current group, then calls onComplete even when
 * no group or style exists.
 */
package com.appsamurai.storyly.data.managers.processing

import android.graphics.Typeface

internal class TypefaceApplier(
    private val manager: DataProcessingManager,
    private val typeface: Typeface,
    private val onComplete: () -> Unit
) {
    fun apply() {
        val group = manager.groupsHolder.current()
        group?.style?.typeface = typeface
        onComplete()
    }
}
