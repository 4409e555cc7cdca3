/*
 * Keeps a sorted set of selected chip indices and one TextView per label; a chip's index is both
 * its position among the children and its key in the set. A tap goes through onChipClicked, which
 * applies the mode's rule by calling select and deselect. Each of these updates the set, repaints
 * the chip through paint and tells the listener, in that order. Configure gathers optional
 * settings, and its build copies only the ones that were given onto the cloud, rebuilding the
 * chips last.
 */
package br.com.brisatia.ubookapp.ui.chipcloud

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity as ViewGravity
import android.widget.TextView

/**
 * A cloud of tappable labels ("chips") laid out in wrapping rows. Chips are built from the labels
 * given to [Configure]; their index in that array is what [selectedChips] and the [ChipListener]
 * report.
 */
class ChipCloud @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FlowLayout(context, attrs, defStyleAttr) {

    /**
     * How taps select: MULTI toggles any number of chips, SINGLE keeps at most one selected,
     * REQUIRED keeps exactly one once the first is chosen (tapping it again does not clear it),
     * NONE ignores taps.
     */
    enum class Mode { SINGLE, MULTI, REQUIRED, NONE }

    /**
     * Default colours and zero transition times, used until build sets others; a zero time makes
     * colours change at once.
     */
    private var selectedColor = 0xFF666666.toInt()
    private var selectedFontColor = 0xFFFFFFFF.toInt()
    private var deselectedColor = 0xFFE0E0E0.toInt()
    private var deselectedFontColor = 0xFF333333.toInt()
    private var selectTransitionMS = 0L
    private var deselectTransitionMS = 0L
    private var mode = Mode.SINGLE
    private var allCaps = false
    /**
     * Zero keeps the TextView's default text size; any positive value is applied as pixels.
     */
    private var textSizePx = 0
    private var typeface: Typeface? = null
    private var listener: ChipListener? = null

    /**
     * This sorted set is where the label order of selectedChips comes from; an index can never
     * appear in it twice.
     */
    private val selected = sortedSetOf<Int>()

    /**
     * Indices of the selected chips, in label order; empty when none is selected.
     */
    val selectedChips: IntArray
        get() = selected.toIntArray()

    /**
     * Replaces every chip with one per label, none selected.
     */
    fun setLabels(labels: Array<String>) {
        // The old chips and their selection are dropped together, since old indices would
        // otherwise point at the new chips. No chipDeselected is reported for the chips cleared
        // here.
        removeAllViews()
        selected.clear()
        labels.forEachIndexed { index, label -> addView(createChip(index, label)) }
    }

    private fun createChip(index: Int, label: String): TextView {
        val density = resources.displayMetrics.density
        return TextView(context).apply {
            text = label
            isAllCaps = allCaps
            gravity = ViewGravity.CENTER
            if (textSizePx > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx.toFloat())
            // this@ChipCloud reaches the cloud's typeface, because inside apply the plain name
            // refers to the TextView's own.
            this@ChipCloud.typeface?.let { typeface = it }
            // Padding and corner radius are given in dp and turned into pixels. At density 2, the
            // padding is 24px horizontally and 12px vertically, and the corner radius is 32px.
            val horizontal = (12 * density).toInt()
            val vertical = (6 * density).toInt()
            setPadding(horizontal, vertical, horizontal, vertical)
            background = GradientDrawable().apply {
                cornerRadius = 16 * density
                // New chips always start in the deselected colours, which matches the cleared
                // selection.
                setColor(deselectedColor)
            }
            setTextColor(deselectedFontColor)
            isClickable = true
            // The index is captured when the chip is created, and paint finds the chip again by
            // the same child index.
            setOnClickListener { onChipClicked(index) }
        }
    }

    private fun onChipClicked(index: Int) {
        when (mode) {
            Mode.NONE -> return
            Mode.MULTI -> if (index in selected) deselect(index) else select(index)
            // In SINGLE, a tap on the selected chip clears it and leaves none selected. A tap on
            // another chip first deselects the current one, so the listener hears chipDeselected
            // before chipSelected.
            Mode.SINGLE -> if (index in selected) {
                deselect(index)
            } else {
                // A copy is walked because deselect removes entries from the set being read.
                selected.toList().forEach { deselect(it) }
                select(index)
            }
            // For a new chip this works like SINGLE. A tap on the selected chip changes nothing
            // and calls no listener.
            Mode.REQUIRED -> if (index !in selected) {
                selected.toList().forEach { deselect(it) }
                select(index)
            }
        }
    }

    private fun select(index: Int) {
        // The set changes before painting and before the listener is called, so a listener reading
        // selectedChips already sees the new selection.
        selected += index
        paint(index, deselectedColor, selectedColor, deselectedFontColor, selectedFontColor, selectTransitionMS)
        listener?.chipSelected(index)
    }

    private fun deselect(index: Int) {
        selected -= index
        paint(index, selectedColor, deselectedColor, selectedFontColor, deselectedFontColor, deselectTransitionMS)
        listener?.chipDeselected(index)
    }

    /**
     * Moves the chip's colours from one state to the other, animated over [duration] ms.
     */
    private fun paint(index: Int, fromBg: Int, toBg: Int, fromText: Int, toText: Int, duration: Long) {
        // If the index is past the last child, or the child is not a TextView, the colours stay as
        // they are; the set and the listener still change.
        val chip = getChildAt(index) as? TextView ?: return
        val background = chip.background as? GradientDrawable
        // With no duration, the end colours are set at once. For example, a deselectTransitionMS
        // of 0 makes deselection instant while selection can still animate.
        if (duration <= 0) {
            background?.setColor(toBg)
            chip.setTextColor(toText)
            return
        }
        // The evaluator blends the two colours by the animation's fraction, for the background and
        // the text alike, on every frame until the fraction reaches 1.
        val evaluator = ArgbEvaluator()
        ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            addUpdateListener {
                val fraction = it.animatedFraction
                background?.setColor(evaluator.evaluate(fraction, fromBg, toBg) as Int)
                chip.setTextColor(evaluator.evaluate(fraction, fromText, toText) as Int)
            }
            start()
        }
    }

    /**
     * Collects the look and behaviour of a chip cloud, then applies it with [build].
     */
    class Configure {
        /**
         * Every setting is nullable, so build can tell a value that was never set from one set to
         * a default.
         */
        private var chipCloud: ChipCloud? = null
        private var selectedColor: Int? = null
        private var selectedFontColor: Int? = null
        private var deselectedColor: Int? = null
        private var deselectedFontColor: Int? = null
        /**
         * Transition times are taken as Int here and widened to Long in build.
         */
        private var selectTransitionMS: Int? = null
        private var deselectTransitionMS: Int? = null
        private var mode: Mode? = null
        private var allCaps: Boolean? = null
        private var labels: Array<String>? = null
        private var gravity: FlowLayout.Gravity? = null
        private var textSize: Int? = null
        private var verticalSpacing: Int? = null
        private var minHorizontalSpacing: Int? = null
        private var typeface: Typeface? = null
        private var chipListener: ChipListener? = null

        fun chipCloud(chipCloud: ChipCloud?) = apply { this.chipCloud = chipCloud }
        fun selectedColor(color: Int) = apply { selectedColor = color }
        fun selectedFontColor(color: Int) = apply { selectedFontColor = color }
        fun deselectedColor(color: Int) = apply { deselectedColor = color }
        fun deselectedFontColor(color: Int) = apply { deselectedFontColor = color }
        fun selectTransitionMS(ms: Int) = apply { selectTransitionMS = ms }
        fun deselectTransitionMS(ms: Int) = apply { deselectTransitionMS = ms }
        fun mode(mode: Mode) = apply { this.mode = mode }
        fun allCaps(allCaps: Boolean) = apply { this.allCaps = allCaps }
        fun labels(labels: Array<String>) = apply { this.labels = labels }
        fun gravity(gravity: FlowLayout.Gravity) = apply { this.gravity = gravity }
        fun textSize(size: Int) = apply { textSize = size }
        fun verticalSpacing(spacing: Int) = apply { verticalSpacing = spacing }
        fun minHorizontalSpacing(spacing: Int) = apply { minHorizontalSpacing = spacing }
        fun typeface(typeface: Typeface?) = apply { this.typeface = typeface }
        fun chipListener(listener: ChipListener) = apply { chipListener = listener }

        /**
         * Applies what was set to the chip cloud; settings left out keep its current values.
         * Without a chip cloud this does nothing. The labels are applied last, so the chips are
         * built with the new look.
         */
        fun build() {
            // Without a chip cloud, build returns before touching anything, and all collected
            // settings are dropped.
            val cloud = chipCloud ?: return
            selectedColor?.let { cloud.selectedColor = it }
            selectedFontColor?.let { cloud.selectedFontColor = it }
            deselectedColor?.let { cloud.deselectedColor = it }
            deselectedFontColor?.let { cloud.deselectedFontColor = it }
            selectTransitionMS?.let { cloud.selectTransitionMS = it.toLong() }
            deselectTransitionMS?.let { cloud.deselectTransitionMS = it.toLong() }
            mode?.let { cloud.mode = it }
            allCaps?.let { cloud.allCaps = it }
            // Gravity and the two spacings are set on the properties the cloud inherits from
            // FlowLayout.
            gravity?.let { cloud.gravity = it }
            textSize?.let { cloud.textSizePx = it }
            verticalSpacing?.let { cloud.verticalSpacing = it }
            minHorizontalSpacing?.let { cloud.minHorizontalSpacing = it }
            typeface?.let { cloud.typeface = it }
            chipListener?.let { cloud.listener = it }
            // Setting labels clears any current selection. A build without labels keeps the
            // existing chips and their selection, and new colours reach those chips only when each
            // is next painted.
            labels?.let { cloud.setLabels(it) }
        }
    }
}
