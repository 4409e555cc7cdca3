/*
 * Draws a rounded badge on a story group item showing fixed text or a live countdown to an end
 * time. bindStyle clears earlier state through reset, places the view in its FrameLayout parent by
 * a 3x3 position and offsets, sizes padding, radius and text height from the font's line height,
 * then re-adds the lazily built text view. The last style is kept so reattaching rebuilds the
 * badge, and detaching cancels the timer.
 */
package com.appsamurai.storyly.storylylist

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.setPadding
import com.appsamurai.storyly.StoryGroupBadgeStyle
import com.appsamurai.storyly.util.formatter.TimeFormatter
import com.appsamurai.storyly.util.ui.DrawableUtil
import java.util.Date

internal class StoryGroupBadgeView(context: Context, private val settings: GroupSetting) : RelativeLayout(context) {

    /**
     * Built on first access, which getFontLineHeight in bindStyle triggers; the block also turns
     * off clipToPadding on the badge view itself.
     */
    private val badgeTextLazy = lazy {
        TextView(context).apply {
            gravity = android.view.Gravity.CENTER
            textAlignment = TEXT_ALIGNMENT_CENTER
            minLines = 1
            maxLines = 1
            isSingleLine = true
            this@StoryGroupBadgeView.clipToPadding = false
            ellipsize = TextUtils.TruncateAt.END
            typeface = settings.itemStyle.badgeFont
            setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.itemStyle.badgeTextSize)
        }
    }

    private val badgeTextView: TextView by badgeTextLazy

    private var badgeStyle: StoryGroupBadgeStyle? = null

    private var countDownTimer: CountDownTimer? = null

    private var timeFormatter: TimeFormatter? = null

    private fun getFontLineHeight(): Float {
        // ascent is negative, so an ascent of -24 and a descent of 6 give a 30 px line.
        return badgeTextView.paint.fontMetrics.descent - badgeTextView.paint.fontMetrics.ascent
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bindStyle(style = badgeStyle)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        reset()
    }

    fun bindStyle(style: StoryGroupBadgeStyle?) {
        // reset runs first so an old timer stops and the text view is detached before addView
        // below, which fails on a child that already has a parent.
        reset()
        badgeStyle = style
        // A null style leaves the view invisible from reset.
        style ?: return

        val textColor = style.textColor ?: Color.WHITE
        val backgroundColor = style.backgroundColor ?: Color.BLACK

        // A 30 px line gives 9.9 px vertical padding, a 39.9 px text height and a radius near 10
        // px.
        val fontHeight = getFontLineHeight()
        val verticalPaddings = 0.33f * fontHeight
        val positionOffset = fontHeight + verticalPaddings
        val bgRadius = 0.25f * positionOffset

        val layoutParams = layoutParams as? FrameLayout.LayoutParams
        if (layoutParams != null) {
            // Margins are zeroed so an earlier offset does not linger; offsets apply only on
            // pinned edges, so ordinal 5 gives CENTER_VERTICAL or RIGHT with only rightMargin set.
            layoutParams.setMargins(0, 0, 0, 0)
            // Badge position ordinals form a 3x3 grid: rows top/center/bottom, columns left/center/right
            when (settings.itemStyle.badgePosition.ordinal) {
                0, 1, 2 -> {
                    layoutParams.gravity = Gravity.TOP
                    layoutParams.topMargin = settings.itemStyle.badgeOffset.y.toInt()
                }

                3, 4, 5 -> {
                    layoutParams.gravity = Gravity.CENTER_VERTICAL
                }

                6, 7, 8 -> {
                    layoutParams.gravity = Gravity.BOTTOM
                    layoutParams.bottomMargin = settings.itemStyle.badgeOffset.y.toInt()
                }

                else -> {}
            }

            when (settings.itemStyle.badgePosition.ordinal) {
                0, 3, 6 -> {
                    layoutParams.gravity = layoutParams.gravity or Gravity.LEFT
                    layoutParams.leftMargin = settings.itemStyle.badgeOffset.x.toInt()
                }

                1, 4, 7 -> {
                    layoutParams.gravity = layoutParams.gravity or Gravity.CENTER_HORIZONTAL
                }

                2, 5, 8 -> {
                    layoutParams.gravity = layoutParams.gravity or Gravity.RIGHT
                    layoutParams.rightMargin = settings.itemStyle.badgeOffset.x.toInt()
                }

                else -> {}
            }
        }
        setLayoutParams(layoutParams)

        background = DrawableUtil.createDrawable(
            view = this,
            color = backgroundColor,
            radius = bgRadius
        )

        isVisible = true
        var disappearingTimeText: String? = null
        // endTime is in seconds and is turned into milliseconds before now is subtracted; the
        // timer refreshes the text from the formatter every second and again on finish.
        style.endTime?.toLong()?.let { endTime ->
            timeFormatter = TimeFormatter(
                template = style.template,
                endTime = endTime
            )

            val duration = endTime * 1000 - Date().time
            countDownTimer = object : CountDownTimer(duration, 1_000L){
                override fun onTick(millisUntilFinished: Long) {
                    badgeTextView.text = timeFormatter?.format() ?: ""
                }

                override fun onFinish() {
                    badgeTextView.text = timeFormatter?.format() ?: ""
                }
            }.start()

            // Filled at once so the badge is not blank before the first tick.
            disappearingTimeText = timeFormatter?.format() ?: ""
        }

        val text = disappearingTimeText ?: style.text ?: ""
        val textViewLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, positionOffset.toInt()
        )

        // Half the vertical padding goes on each side, truncated, so 9.9 px gives 4 px.
        setPadding((verticalPaddings * 0.5f).toInt())
        addView(badgeTextView, textViewLayoutParams)

        badgeTextView.text = text
        // Caps the text to the item width less the padding, e.g. 100 - 9 = 91 px; longer text is
        // ellipsized.
        badgeTextView.maxWidth = settings.itemStyle.width - verticalPaddings.toInt()
        badgeTextView.setTextColor(textColor)
    }

    fun reset() {
        countDownTimer?.cancel()
        countDownTimer = null
        removeView(badgeTextView)
        isInvisible = true
    }
}
