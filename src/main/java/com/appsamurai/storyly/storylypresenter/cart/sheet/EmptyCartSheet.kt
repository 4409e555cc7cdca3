/*
 * Shows a bottom-sheet dialog with an icon and a localized empty-cart message inside a rounded
 * panel, above a pill-shaped button that closes the sheet. The views come from small factory
 * classes through lazy properties, so buildContent creates each view the first time it touches it.
 * For that reason init must run buildContent before setContentView attaches the root. Every size
 * is derived from the screen width. Dismissing the dialog runs the caller's onDismiss callback and
 * then empties both layouts.
 */
package com.appsamurai.storyly.storylypresenter.cart.sheet

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.appsamurai.storyly.R
import com.appsamurai.storyly.config.STRConfig
import com.appsamurai.storyly.localization.LocalizationManager
import com.appsamurai.storyly.util.getScreenRect
import com.appsamurai.storyly.util.ui.UiDrawables
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class EmptyCartSheet(
    context: Context,
    private val config: STRConfig,
    private val buttonText: String?,
    private var onDismiss: () -> Unit,
    private val localizationManager: LocalizationManager
) : BottomSheetDialog(context, R.style.StorylySuccessSheetTheme) {

    val rootLayout: LinearLayout by lazy { RootLayoutFactory(context).invoke() }
    val contentLayout: LinearLayout by lazy { ContentLayoutFactory(context).invoke() }
    private val iconView: AppCompatImageView by lazy { IconViewFactory(context).invoke() }
    private val messageView: AppCompatTextView by lazy { MessageViewFactory(context).invoke() }
    /**
     * Passes this sheet so that the button's click reaches the overridden dismiss below.
     */
    private val button: AppCompatButton by lazy { DismissButtonFactory(context, this).invoke() }

    init {
        buildContent()
        // The root is attached with match-parent width, wrap-content height and bottom gravity,
        // using the two-int LayoutParams constructor looked up by reflection.
        setContentView(
            rootLayout,
            LinearLayout.LayoutParams::class.java
                .getConstructor(Int::class.java, Int::class.java)
                .newInstance(MATCH_PARENT, WRAP_CONTENT).apply {
                    gravity = Gravity.BOTTOM
                }
        )
    }

    private fun buildContent() {
        val display = getScreenRect()
        // For a screen 1080 px wide, the button height is 122 px because the product is just under
        // 123 and toInt truncates it. The same width gives a panel height of 419, side padding of
        // 48 and vertical gaps of 75.
        val buttonHeight = (display.width() * 0.11388888888).toInt()
        val containerHeight = (display.width().toDouble() * 0.388).toInt()
        val containerPadding = (display.width().toDouble() * 0.0445).toInt()
        val containerConstraintHeight = (display.width().toDouble() * 0.07).toInt()

        // These come from the truncated panel height. For a panel of 419 px, the corner radius is
        // 41.9, the line height 56.565, the icon 117 px and the icon's top margin 35.
        val radiusContainerHeight = (containerHeight.toDouble() * 0.1).toFloat()
        val lineHeight = (containerHeight.toDouble() * 0.135)

        val imageSmallerSize = (containerHeight.toDouble() * 0.28).toInt()
        val messageMargin = (imageSmallerSize.toDouble() * 0.3).toInt()
        val buttonMargin = (display.width().toDouble() * 0.027265)
        // Used as the button's stroke width, so a 122 px button gets a stroke that truncates to 2
        // px.
        val buttonRadius = (buttonHeight.toDouble() * 0.024).toInt()

        // Children are added in order: the panel and then the button go into the root, and the
        // icon and then the message go into the panel.
        rootLayout.addView(
            contentLayout,
            LinearLayout.LayoutParams::class.java
                .getConstructor(Int::class.java, Int::class.java)
                .newInstance(MATCH_PARENT, containerHeight).apply {
                    topMargin = containerConstraintHeight
                    bottomMargin = containerConstraintHeight
                    leftMargin = containerPadding
                    rightMargin = containerPadding
                }
        )

        rootLayout.addView(
            button,
            LinearLayout.LayoutParams::class.java
                .getConstructor(Int::class.java, Int::class.java)
                .newInstance(MATCH_PARENT, buttonHeight).apply {
                    bottomMargin = containerConstraintHeight
                    topMargin = buttonMargin.toInt()
                    leftMargin = containerPadding
                    rightMargin = containerPadding
                }
        )

        contentLayout.addView(
            iconView,
            LinearLayout.LayoutParams::class.java
                .getConstructor(Int::class.java, Int::class.java)
                .newInstance(imageSmallerSize, imageSmallerSize).apply {
                    topMargin = messageMargin
                }
        )

        contentLayout.addView(
            messageView,
            LinearLayout.LayoutParams::class.java
                .getConstructor(Int::class.java, Int::class.java)
                .newInstance(MATCH_PARENT, WRAP_CONTENT).apply {
                    // A weight of 1 lets the message take the room left in the panel after the
                    // icon.
                    weight = 1f
                    rightMargin = containerPadding * 2
                    leftMargin = containerPadding * 2
                }
        )

        contentLayout.background = UiDrawables.createBackground(
            view = contentLayout,
            color = Color.parseColor("#F5F5F5"),
            radiusPx = radiusContainerHeight,
            strokeColor = Color.parseColor("#F5F5F5"),
            strokeWidth = 0
        )

        messageView.text = localizationManager.getString(R.string.st_empty_sheet_desc)
        messageView.typeface = config.story.interactiveTypeface
        messageView.lineHeight = lineHeight.toInt()
        // The text size is 85% of the line height, about 48 px on a screen 1080 px wide.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (lineHeight * 0.85).toFloat())

        button.text = buttonText
        button.typeface = config.story.interactiveTypeface
        // The text size is 0.414 × 0.85 of the button height, about 42.9 px for a 122 px button. A
        // corner radius of half the height rounds the ends fully.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (buttonHeight.toDouble() * 0.414 * 0.85).toFloat())
        button.background = UiDrawables.createBackground(
            view = button,
            color = Color.BLACK,
            radiusPx = (buttonHeight / 2).toFloat(),
            strokeColor = Color.parseColor("#E0E0E0"),
            strokeWidth = buttonRadius
        )
    }

    /**
     * The caller's callback runs only after the dialog is dismissed, and the views are then
     * detached from both layouts. The lazy properties keep the same view objects afterwards.
     */
    override fun dismiss() {
        super.dismiss()
        onDismiss()
        contentLayout.removeAllViews()
        rootLayout.removeAllViews()
    }
}
