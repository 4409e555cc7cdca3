/*
 * Builds the single-line, centred, white-text button that closes an EmptyCartSheet. The class is a
 * function object, so each invoke call makes a new button, and clicking that button calls the
 * sheet's dismiss.
 */
package com.appsamurai.storyly.storylypresenter.cart.sheet

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.appsamurai.storyly.util.applySimpleBreakStrategy

internal class DismissButtonFactory(
    private val context: Context,
    private val sheet: EmptyCartSheet
) : () -> AppCompatButton {
    override fun invoke(): AppCompatButton = AppCompatButton(context).apply {
        isAllCaps = false
        maxLines = 1
        minLines = 1
        ellipsize = TextUtils.TruncateAt.END
        includeFontPadding = false
        setHorizontallyScrolling(false)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        textAlignment = View.TEXT_ALIGNMENT_GRAVITY
        applySimpleBreakStrategy()
        stateListAnimator = null
        // A click reaches the sheet's overridden dismiss, which also runs the sheet's onDismiss
        // callback and empties its layouts.
        setOnClickListener { sheetOnDismissOnClickListener(sheet, it) }
    }
}

private fun sheetOnDismissOnClickListener(
    sheet: EmptyCartSheet,
    it: View?
) {
    sheet.dismiss()
}
