/*
 * Renders one text layer of a story and can replay its text as animated words, letters or rolling
 * counters. bindLayerItem stores the TextLayerContent, sets the text and rotation, and loads the
 * font, calling onLayerLoad once the font is applied. measureAndLayout turns percentages of the
 * safe frame into pixel sizes, nests textView inside textContainer, and applies colour, size, line
 * height, alignment, decoration spans, a line limit and a border style. startAnimation either
 * passes the whole layer to animateViewAt or hides textView and posts buildLetterLayout, which
 * rebuilds the laid-out lines as rows of separate views in textContainer and starts their
 * animations through animateViews. bindLayerItem must run before measureAndLayout because
 * storylyLayer is lateinit, and removeAnimations clears the views so layout can add them again.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.appsamurai.storyly.config.STRConfig
import com.appsamurai.storyly.config.styling.BorderStyle
import com.appsamurai.storyly.config.styling.TextDecoration
import com.appsamurai.storyly.data.AnimationDirection
import com.appsamurai.storyly.data.AnimationMode
import com.appsamurai.storyly.data.LayerItem
import com.appsamurai.storyly.data.StorylyGroupItem
import com.appsamurai.storyly.data.TextLayerContent
import com.appsamurai.storyly.util.TextDecorations
import com.appsamurai.storyly.util.applySimpleBreakStrategy
import com.appsamurai.storyly.util.font.FontDescriptor
import com.appsamurai.storyly.util.font.FontTextView
import com.appsamurai.storyly.util.ui.DrawableFactory
import com.appsamurai.storyly.util.ui.RollingTextView
import com.appsamurai.storyly.util.ui.ViewAccessibility
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Sizes worked out in measureAndLayout are kept in fields so applyBackground and the companion's
 * buildLetterLayout can reuse them after layout has finished.
 */
internal class TextLayerView(
    context: Context,
    private val config: STRConfig,
    group: StorylyGroupItem?
) : LayerItemView(context) {

    /**
     * Makes the layer itself an accessibility node and gives it the library's accessibility
     * delegate.
     */
    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        ViewAccessibility.setDelegate(this, com.appsamurai.storyly.util.ui.AccessibilityDelegate())
    }

    /**
     * Pixel size of the whole layer, also used as the AT_MOST bounds when the RETRO style measures
     * the text.
     */
    private var layerHeight: Int = 0
    private var layerWidth: Int = 0

    /**
     * Text size in pixels, the floor of a percentage of the frame height; for example 5 percent of
     * a 1000 px frame gives 50 px, so the paddings become 16 and 25 and retroMargin becomes 6.
     */
    private var fontSize: Float = 0f
    /**
     * Offset in pixels between the text and its RETRO shadow, one eighth of fontSize.
     */
    private var retroMargin: Int = 0
    /**
     * Line height in pixels; it also sets the corner radius of the ROUND and SOFT backgrounds and
     * the height of each animated item.
     */
    private var lineHeight = 0

    /**
     * Wraps textView and, when needed, the RETRO shadow view and the animated letter layout, so
     * all of them share one position inside the layer.
     */
    private val textContainer: FrameLayout by lazy {
        FrameLayout(context)
    }

    private val textView: FontTextView by lazy {
        FontTextView(context)
    }

    /**
     * Solid view in the text colour that sits behind the text at the top-left, so the text shifted
     * by retroMargin leaves a band of it showing as a shadow.
     */
    private val retroBackground: View by lazy {
        View(context)
    }

    /**
     * Indexed by verticalGravityIndex; an index outside 0 to 2 throws when the layout params are
     * built.
     */
    private var verticalGravities: List<Int> = listOf(Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM)
    /**
     * Indexed by the Alignment ordinal; an ordinal beyond this list falls back to LEFT through
     * getOrNull.
     */
    private val textGravities = listOf(Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT)
    /**
     * Views created by buildLetterLayout; null before that and again after removeAnimations, which
     * is why every access uses a safe call.
     */
    override var animatableTextViews: MutableList<View>? = null
    private lateinit var storylyLayer: TextLayerContent

    /**
     * Pill-shaped background: a radius of half the line height rounds the ends of a single line
     * fully, for example 60 px lines give a 30 px radius. Vertical padding is a third and
     * horizontal padding half of fontSize.
     */
    private fun setRoundBackground(view: View) {
        val padding = (fontSize / 3f).toInt()
        val padding2 = (fontSize / 2f).toInt()
        val cornerRadius = (lineHeight / 2).toFloat()
        val backgroundColorDef = DrawableFactory.create(
            this,
            storylyLayer.backgroundColor.value,
            cornerRadius
        )
        view.setPadding(
            padding2,
            padding,
            padding2,
            padding
        )
        view.background = backgroundColorDef
    }

    /**
     * Same padding as the rounded styles, but the background is a plain colour with square
     * corners.
     */
    private fun setSharpBackground(view: View) {
        val padding = (fontSize / 3f).toInt()
        val padding2 = (fontSize / 2f).toInt()
        view.setPadding(
            padding2,
            padding,
            padding2,
            padding
        )
        view.setBackgroundColor(storylyLayer.backgroundColor.value)
    }

    /**
     * Like the round style but with a radius of a third of the line height, for example 20 px for
     * 60 px lines.
     */
    private fun setSoftBackground(view: View) {
        val padding = (fontSize / 3f).toInt()
        val padding2 = (fontSize / 2f).toInt()
        val cornerRadius = (lineHeight / 3).toFloat()
        val backgroundDefinition = DrawableFactory.create(
            this,
            storylyLayer.backgroundColor.value,
            cornerRadius
        )
        view.setPadding(
            padding2,
            padding,
            padding2,
            padding
        )
        view.background = backgroundDefinition
    }

    /**
     * Content that is not a TextLayerContent returns at once and leaves the earlier state
     * untouched.
     */
    override fun bindLayerItem(
        storylyLayerItem: LayerItem
    ) {
        val contentItem = storylyLayerItem.content as? TextLayerContent ?: return
        storylyLayer = contentItem
        this.storylyLayerItem = storylyLayerItem
        textView.text = storylyLayer.text
        rotation = storylyLayerItem.rotation
        // When the layer has no font or asks for Inter, and the config supplies an interactive
        // typeface, that typeface is used instead; a null font falls back to a default
        // FontDescriptor.
        val font = if ((storylyLayer.font == null || storylyLayer.font?.family == "Inter") && config.story._interactiveTypeface != null)
            FontDescriptor(typeface = config.story._interactiveTypeface)
        else storylyLayer.font

        // onLayerLoad is reported from the font callback, so the layer counts as loaded only after
        // the font is applied.
        this.textView.applyFont(font ?: FontDescriptor()) {
            onLayerLoad()
        }
    }

    /**
     * For counter layers each RollingTextView's inner text view carries its own animation, so it
     * is cleared as well as the outer view.
     */
    override fun removeAnimations() {
        animatableTextViews?.forEach {
            if (storylyLayerItem.animation?.type == "counter") {
                (it as? RollingTextView)?.textView?.clearAnimation()
            }
            it.clearAnimation()
        }

        // Removing every child lets the next measureAndLayout add textContainer and textView again
        // without a duplicate parent.
        textContainer.removeAllViews()
        removeAllViews()
        animatableTextViews = null
    }

    override fun measureAndLayout(safeFrame: SafeFrame) {
        val frameWidth = safeFrame.width()
        val frameHeight = safeFrame.height()

        // Missing percentages become 0, which gives zero font size, zero line height and zero
        // padding.
        fontSize = floor(((storylyLayer.fontSizePercent ?: 0f) / 100) * frameHeight)
        lineHeight = (((storylyLayer.lineHeightPercent ?: 0f) / 100) * frameHeight).toInt()
        retroMargin = (fontSize / 8f).toInt()
        // The layer size is rounded up, so 10.5 percent of a 1000 px frame gives 105 px.
        layerHeight = ceil((frameHeight * (storylyLayerItem.heightPercent / 100))).toInt()
        layerWidth = ceil((frameWidth * (storylyLayerItem.widthPercent / 100))).toInt()

        val contentLayoutParams = FrameLayout.LayoutParams(layerWidth, layerHeight)

        // AUTO alignment follows the side of the frame the layer sits on: LEFT on the left side,
        // otherwise RIGHT.
        val dynamicGravity = if (storylyLayer.alignment == TextLayerContent.Alignment.AUTO) {
            if (isLeftSide()) {
                TextLayerContent.Alignment.LEFT
            } else {
                TextLayerContent.Alignment.RIGHT
            }
        } else {
            storylyLayer.alignment
        }
        val textGravity = textGravities.getOrNull(dynamicGravity.ordinal) ?: Gravity.LEFT
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Horizontal and vertical gravity are combined, so the container holding the text is
            // placed inside the layer by both the alignment and the vertical index.
            gravity = textGravity or verticalGravities[storylyLayer.verticalGravityIndex]
        }
        ViewAccessibility.addChild(this, textContainer, lp)

        val lp2 = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // textView is pinned to the bottom-right of its wrap-content container; the letter
            // layout uses the same gravity so it covers the same spot.
            gravity = Gravity.BOTTOM or Gravity.RIGHT
        }
        ViewAccessibility.addChild(textContainer, textView, lp2)

        // Positions the layer from its relative position and the safe frame's maximum size before
        // the layout params are set on it.
        placeView(
            contentLayoutParams,
            storylyLayerItem.position().x,
            storylyLayerItem.position().y,
            safeFrame.maxWidth(),
            safeFrame.maxHeight()
        )

        layoutParams = contentLayoutParams

        textView.setTextColor(storylyLayer.textColor.value)
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so fontSize is applied as pixels.
        textView.setTextSize(0, fontSize)
        textView.setLineHeight(lineHeight)

        // The same AUTO resolution as above, now used for the alignment of lines inside textView.
        val layout =
            if (storylyLayer.alignment == TextLayerContent.Alignment.AUTO) {
                if (isLeftSide()) {
                    TextLayerContent.Alignment.LEFT
                } else {
                    TextLayerContent.Alignment.RIGHT
                }
            } else {
                storylyLayer.alignment
            }
        textView.gravity = textGravities.getOrNull(layout.ordinal) ?: Gravity.LEFT
        // Alignment follows the gravity set just above.
        textView.textAlignment = View.TEXT_ALIGNMENT_GRAVITY
        // Without font padding the configured line height alone sets the spacing; the animated
        // letter views turn it off too so their lines match.
        textView.setIncludeFontPadding(false)

        // Spans cover the whole text; UNDERLINE_AND_STRIKE_THROUGH gets both spans.
        val string = SpannableString(storylyLayer.text)

        if (storylyLayer.decoration == TextDecoration.UNDERLINE || storylyLayer.decoration == TextDecoration.UNDERLINE_AND_STRIKE_THROUGH) {
            val span = UnderlineSpan()
            string.setSpan(span, 0, storylyLayer.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        if (storylyLayer.decoration == TextDecoration.STRIKE_THROUGH || storylyLayer.decoration == TextDecoration.UNDERLINE_AND_STRIKE_THROUGH) {
            val span = StrikethroughSpan()
            string.setSpan(span, 0, storylyLayer.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        textView.text = string

        // With no maxLines the text is unlimited; otherwise overflow ends in an ellipsis, which
        // buildLetterLayout detects and copies.
        storylyLayer.maxLines?.let {
            textView.setMaxLines(it)
            textView.setEllipsize(TextUtils.TruncateAt.END)
        }

        // Only for Box mode does textView get the RETRO shadow here; otherwise the shadow is added
        // around the letter layout that replaces the hidden textView.
        val hasTypeWriterAnimation = (storylyLayerItem.animation?.mode ?: AnimationMode.Box) != AnimationMode.Box
        applyBackground(textView, !hasTypeWriterAnimation)
    }

    /**
     * Styles other than the four handled leave the view without background or padding.
     */
    fun applyBackground(view: View, addRetroBackground: Boolean) {
        when (storylyLayer.style) {
            BorderStyle.SHARP -> setSharpBackground(view)
            BorderStyle.SOFT -> setSoftBackground(view)
            BorderStyle.ROUND -> setRoundBackground(view)
            // The view is shifted down and right by retroMargin while the shadow stays at the
            // top-left, so a retroMargin-wide band of text colour shows at the top and left edges.
            BorderStyle.RETRO -> {
                val padding = (fontSize / 3f).toInt()
                // The cast needs FrameLayout params; both callers add the view to textContainer
                // before calling.
                val l = (view.layoutParams as FrameLayout.LayoutParams)
                l.topMargin = retroMargin
                l.leftMargin = retroMargin
                view.layoutParams = l
                view.setPadding(padding, padding, padding, padding)
                retroBackground.setBackgroundColor(storylyLayer.textColor.value)
                view.setBackgroundColor(storylyLayer.backgroundColor.value)

                // The parent check keeps the shadow from being added twice when both textView and
                // the letter layout are styled.
                if (addRetroBackground && retroBackground.parent == null) {
                    // The shadow takes textView's measured size after measuring within the layer
                    // bounds.
                    view.measure(
                        View.MeasureSpec.makeMeasureSpec(layerWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(layerHeight, View.MeasureSpec.AT_MOST)
                    )
                    val lp2 = FrameLayout.LayoutParams(
                        textView.measuredWidth,
                        textView.measuredHeight
                    ).apply {
                        gravity = Gravity.TOP or Gravity.LEFT
                    }
                    ViewAccessibility.addChild(textContainer, retroBackground, lp2)
                    // The shadow was added last, so the styled view is brought in front of it
                    // again.
                    view.bringToFront()
                }
            }
            else -> {}
        }
    }

    /**
     * Box mode without a counter animates the whole layer at once. Otherwise textView is hidden
     * and the letter layout is built on a later main-thread pass, since its lines are read from
     * textView's laid-out text.
     */
    override fun startAnimation() {
        if ((storylyLayerItem.animation?.mode ?: AnimationMode.Box) == AnimationMode.Box &&
            storylyLayerItem.animation?.type != "counter"
        ) {
            animateViewAt(this, null)
        } else {
            textView.visibility = INVISIBLE
            Handler(Looper.getMainLooper()).post {
                buildLetterLayout(this)
            }
        }
    }

    companion object {
        /**
         * Splits textView's visible lines into animated items, lays them out as rows that copy
         * textView's style and position, then starts their animations after the rows are laid out.
         */
        @SuppressLint("RtlHardcoded")
        private fun buildLetterLayout(layerView: TextLayerView) {
            val context = layerView.context
            val textView = layerView.textView
            val storylyLayerItem = layerView.storylyLayerItem
            val lineHeight = layerView.lineHeight
            val isLeftSide = layerView.isLeftSide()
            layerView.animatableTextViews = mutableListOf()
            val content = storylyLayerItem.content as? TextLayerContent
            val animation = storylyLayerItem.animation
            // Rows are built only for counter layers or non-Box modes; any exception while reading
            // the layout gives no rows, so nothing is animated.
            val rows: List<List<String>> = if (animation?.type == "counter" || animation?.mode != AnimationMode.Box) {
                try {
                    val buffer: MutableList<List<String>> = mutableListOf()
                    // Empty text gives no rows.
                    if (textView.text.isNullOrEmpty()) {
                        emptyList()
                    } else {
                        textView.run {
                            for (j in 0 until lineCount) {
                                // Visible text of line j
                                val charSequence = textView.layout.run {
                                    textView.text.subSequence(getLineStart(j), getLineEnd(j)).trim()
                                }.let {
                                    // For example a line cut at ellipsis start 8 from "Hello
                                    // wonderful world" becomes "Hello wo...".
                                    if (textView.layout.getEllipsisCount(j) > 0) {
                                        // The line's end can be longer than the visible part
                                        // because of ellipsis
                                        "${it.subSequence(0, textView.layout.getEllipsisStart(j))}..."
                                    } else {
                                        it
                                    }
                                }

                                when (animation?.mode) {
                                    AnimationMode.Box -> {
                                        // The whole line is a single item
                                        buffer.add(listOf(charSequence.toString()))
                                    }
                                    // For example "big red dog" becomes "big ", "red " and "dog".
                                    AnimationMode.Word -> {
                                        // Split after whitespace so each word keeps its trailing space
                                        buffer.add(charSequence.split("(?<=\\s)".toRegex()))
                                    }
                                    else -> {
                                        // Each character is animated on its own
                                        buffer.add(charSequence.map { it.toString() })
                                    }
                                }
                            }
                        }

                        buffer
                    }
                } catch (e: Exception) {
                    emptyList()
                }
            } else {
                emptyList()
            }

            // A missing content falls back to LEFT, and AUTO follows the layer's side as in
            // measureAndLayout.
            val inTextAlignment = content?.alignment ?: TextLayerContent.Alignment.LEFT
            val resolvedTextAlignment =
                if (inTextAlignment == TextLayerContent.Alignment.AUTO) {
                    if (isLeftSide) {
                        TextLayerContent.Alignment.LEFT
                    } else {
                        TextLayerContent.Alignment.RIGHT
                    }
                } else {
                    inTextAlignment
                }
            val gravityFlag = when (resolvedTextAlignment) {
                TextLayerContent.Alignment.LEFT -> Gravity.LEFT
                // CENTER maps to Gravity.CENTER, which also centres each row vertically.
                TextLayerContent.Alignment.CENTER -> Gravity.CENTER
                TextLayerContent.Alignment.RIGHT -> Gravity.RIGHT
                else -> Gravity.LEFT
            }

            // Vertical column holding one horizontal row per text line.
            val myLinearLayout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(0, 0, 0, 0)
            }

            for (row in rows) {
                val rowLayout = LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = gravityFlag
                    setPadding(0, 0, 0, 0)
                }

                for ((wordIndex, item) in row.withIndex()) {
                    val decoratedText = TextDecorations.buildDecoratedText(
                        sb = item,
                        content = content
                    ).let {
                        // Counter items become RollingTextViews whose text is a vertical strip of
                        // lines that is scrolled later.
                        if (animation?.type == "counter") {
                            val direction = animation.direction
                            val monitor = RollingTextView(context).apply {
                                val letter = it.toString()
                                val isDigitsOnly = TextUtils.isDigitsOnly(letter)
                                digitsOnly = isDigitsOnly

                                val list: List<String> = if (isDigitsOnly) {
                                    // Digits roll through random digits before showing the real one
                                    val rollCount = wordIndex * 3 + 8
                                    val rollLetters = ArrayList<String>(rollCount)
                                    for (index in 0 until rollCount) {
                                        rollLetters.add((0..9).random().toString())
                                    }

                                    if (direction == AnimationDirection.Ascending) {
                                        // The real digit goes to the end of the list
                                        rollLetters.add(letter)
                                    } else {
                                        // The real digit goes to the start of the list
                                        rollLetters.add(0, letter)
                                    }
                                    rollLetters
                                } else {
                                    listOf(letter)
                                }

                                // One value per line, so the strip's height grows with the roll
                                // count.
                                this.textView.text = TextDecorations.buildDecoratedText(
                                    list.joinToString(separator = "\n"),
                                    content
                                )
                            }

                            monitor
                        } else {
                            // Other modes use a plain single-line view kept invisible until
                            // animateViewAt fades it in.
                            AppCompatTextView(context).apply {
                                text = it
                                alpha = 0f
                                maxLines = 1
                            }
                        }
                    }

                    // The view to style is the inner text view for counters and the item itself
                    // otherwise.
                    val currentTextView = if (storylyLayerItem.animation?.type == "counter") {
                        (decoratedText as? RollingTextView)?.textView
                    } else {
                        decoratedText as? AppCompatTextView
                    }

                    // Typeface, pixel size, line height and alignment are copied from textView,
                    // and padding, background and shadow are cleared, so the items line up with
                    // the hidden text.
                    currentTextView?.run {
                        applySimpleBreakStrategy()
                        setHyphenationFrequency(0)
                        setTextColor(content?.textColor?.value ?: Color.WHITE)
                        isClickable = false
                        typeface = textView.typeface
                        setLineHeight(lineHeight)
                        includeFontPadding = false
                        textAlignment = textView.textAlignment
                        setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            layerView.fontSize
                        )
                        setTextIsSelectable(false)
                        setBackgroundColor(Color.TRANSPARENT)
                        setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
                        setPadding(0, 0, 0, 0)
                    }

                    layerView.animatableTextViews?.add(decoratedText)
                    // Each item is one textView line high, so rows stack at the same spacing as
                    // the original lines.
                    rowLayout.addView(
                        decoratedText,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            textView.lineHeight
                        )
                    )
                }

                myLinearLayout.addView(
                    rowLayout,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
            }

            // The column is as tall as textView and pinned to the same bottom-right corner, and
            // its minimum width is textView's width, so row alignment matches the hidden text.
            val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                layerView.textView.height
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.RIGHT
            }
            ViewAccessibility.addChild(layerView.textContainer, myLinearLayout, lp)
            myLinearLayout.minimumWidth = layerView.textView.width
            // textView is invisible now, so the border style is applied to the column, and the
            // RETRO shadow is added here when it is not yet present.
            layerView.applyBackground(myLinearLayout, true)

            // Delay between items: 50 ms for letters, 200 ms otherwise, so the fifth item of a
            // word layer starts at 800 ms.
            val delayInMs = if (layerView.storylyLayerItem.animation?.mode == AnimationMode.Letter)
                50L
            else
                200L

            // Posting waits until the new views are laid out before animating them.
            myLinearLayout.post {
                animateViews(layerView, delayInMs)
            }
        }

        /**
         * Counter items all start together, whatever their index; other items start one delay step
         * after the previous one.
         */
        private fun animateViews(layerView: TextLayerView, delayInMs: Long) {
            layerView.animatableTextViews?.forEachIndexed { index, view ->
                if (layerView.storylyLayerItem.animation?.type == "counter") {
                    (view as? RollingTextView)?.let { monitor ->
                        val direction = layerView.storylyLayerItem.animation?.direction

                        // Digit strips roll for 1500 ms and other items for 600 ms; the fade takes
                        // half of that.
                        val duration = (if (monitor.digitsOnly) {
                            1500
                        } else {
                            600
                        }).toLong()

                        // Height of all rolled lines
                        val textViewHeight = with(monitor) {
                            textView.measure(0, 0)
                            textView.lineHeight * textView.lineCount
                        }
                        val textViewLp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, textViewHeight)
                        monitor.addView(monitor.textView, textViewLp)

                        // Ascending scrolls from 60 to -840 px in that example, ending on the last
                        // line where the real digit was appended; descending scrolls from -900 to
                        // 0, ending on the first line where it was inserted.
                        val fromValue = if (direction == AnimationDirection.Ascending) {
                            monitor.textView.lineHeight.toFloat()
                        } else {
                            -textViewHeight.toFloat()
                        }

                        val toValue = if (direction == AnimationDirection.Ascending) {
                            monitor.textView.lineHeight.toFloat() - textViewHeight.toFloat()
                        } else {
                            0f
                        }

                        val set = AnimatorSet()
                        set.playTogether(
                            listOf(
                                monitor.createAnimator(
                                    property = "translationY",
                                    values = listOf(fromValue, toValue),
                                    duration = duration,
                                    interpolator = DecelerateInterpolator()
                                ),
                                monitor.createAnimator(
                                    property = "alpha",
                                    values = listOf(0f, monitor.textView.alpha),
                                    duration = duration / 2,
                                    interpolator = DecelerateInterpolator()
                                )
                            )
                        )
                        set.start()
                    }
                } else {
                    // The delay grows with the index, staggering the items across rows in reading
                    // order.
                    layerView.animateViewAt(view, index * delayInMs)
                }
            }
        }
    }
}
