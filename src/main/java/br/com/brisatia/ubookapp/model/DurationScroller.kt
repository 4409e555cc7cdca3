/*
 * Only the five-argument startScroll is overridden. It scales the requested duration by
 * scrollFactor before Scroller animates, so a new factor applies from the next scroll on.
 */
package br.com.brisatia.ubookapp.model

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * The scroller AutoScrollViewPager puts into its ViewPager so a page change can run slower or
 * faster than the stock animation: every scroll lasts its normal duration times the factor.
 */
class DurationScroller(context: Context, interpolator: Interpolator?) : Scroller(context, interpolator) {

    private var scrollFactor = 1.0

    /**
     * 1.0 keeps the stock duration; 2.0 makes each scroll take twice as long.
     */
    fun setScrollDurationFactor(scrollFactor: Double) {
        this.scrollFactor = scrollFactor
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        // toInt drops the fraction: 333 × 0.5 = 166.5 becomes 166 ms.
        super.startScroll(startX, startY, dx, dy, (duration * scrollFactor).toInt())
    }
}
