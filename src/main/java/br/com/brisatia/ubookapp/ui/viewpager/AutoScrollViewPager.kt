package br.com.brisatia.ubookapp.ui.viewpager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.animation.Interpolator

import androidx.viewpager.widget.ViewPager

import br.com.brisatia.ubookapp.model.DurationScroller

import java.lang.ref.WeakReference

/**
 * ViewPager com rolagem automática entre as páginas
 */
class AutoScrollViewPager : ViewPager {

    private var handler: MyHandler? = null

    /**
     * Stays null if the reflection below fails; startAutoScroll() then does nothing and queued
     * messages never scroll.
     */
    private var scroller: DurationScroller? = null

    /**
     * auto scroll time in milliseconds, default is [DEFAULT_INTERVAL]
     */
    var interval: Long = DEFAULT_INTERVAL.toLong()

    /**
     * whether stop auto scroll when touching, default is true
     */
    var stopWhenTouch = true
        set

    /**
     * how to process when sliding at the last or first ViewPager item, default is [SLIDE_BORDER_MODE_NONE]
     */
    var slideBorderMode = SLIDE_BORDER_MODE_NONE

    var isCycleScroll = true
        private set

    /**
     * whether animating when auto scroll at the last or first ViewPager item
     */
    var isBorderAnimationEnabled = true
        private set

    var isAutoScroll = false

    private var isStopByTouch = false

    /**
     * scroll direction
     */
    private var direction = RIGHT

    /**
     * the multiplying factor for the scroll duration when auto scrolling, default is 1.0
     */
    private var autoScrollFactor = 1.0

    /**
     * the multiplying factor for the scroll duration when swiping, default is 1.0
     */
    private var swipeScrollFactor = 1.0

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        handler = MyHandler(this)
        setViewPagerScroller()
    }

    /**
     * start auto scroll, first scroll delay time is [interval] plus the scroll duration
     */
    fun startAutoScroll() {
        scroller?.let {
            isAutoScroll = true
            // Example: interval 1500 ms, duration 250 ms and both factors 1.0 give a first scroll
            // after 1750 ms.
            sendScrollMessage((interval + it.duration / autoScrollFactor * swipeScrollFactor).toLong())
        }
    }

    /**
     * start auto scroll
     *
     * @param delayTimeInMills first scroll delay time
     */
    fun startAutoScroll(delayTimeInMills: Int) {
        // Unlike the overload above, this sets isAutoScroll even when scroller is null.
        isAutoScroll = true
        sendScrollMessage(delayTimeInMills.toLong())
    }

    /**
     * stop auto scroll
     */
    fun stopAutoScroll() {
        isAutoScroll = false
        handler?.removeMessages(SCROLL_WHAT)
    }

    /**
     * set the factor by which the duration of sliding will be multiplied
     *
     * @param scrollFactor
     */
    fun setSwipeScrollDurationFactor(scrollFactor: Double) {
        swipeScrollFactor = scrollFactor
    }

    /**
     * set the factor by which the duration of sliding animation will be multiplied
     *
     * @param scrollFactor
     */
    fun setAutoScrollDurationFactor(scrollFactor: Double) {
        autoScrollFactor = scrollFactor
    }

    private fun sendScrollMessage(delayTimeInMills: Long) {
        /** remove messages before, keeps one message is running at most  */
        handler?.removeMessages(SCROLL_WHAT)
        handler?.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills)
    }

    /**
     * set ViewPager scroller to change animation duration when sliding
     */
    private fun setViewPagerScroller() {
        try {
            // Reads private ViewPager fields by name; if either is absent the error is only logged
            // and the stock scroller stays.
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            val interpolatorField = ViewPager::class.java.getDeclaredField("sInterpolator")
            interpolatorField.isAccessible = true

            // sInterpolator is static, hence the null receiver; reusing it keeps ViewPager's
            // easing and changes only the duration.
            scroller = DurationScroller(context, interpolatorField[null] as Interpolator)
            scrollerField[this] = scroller
        } catch (e: IllegalAccessException) {
            Log.e(TAG, "setViewPagerScroller: ", e)
        } catch (e: NoSuchFieldException) {
            Log.e(TAG, "setViewPagerScroller: ", e)
        }

    }

    /**
     * scroll only once
     */
    fun scrollOnce() {
        val adapter = adapter
        var currentItem = getCurrentItem()
        val totalCount = if (adapter != null) adapter.count else -100
        // With fewer than two pages nothing moves.
        if (adapter != null && totalCount > 1) {
            if (direction == LEFT)
                currentItem--
            else
                currentItem++

            if (currentItem < 0) {
                if (isCycleScroll) {
                    setCurrentItem(totalCount - 1, isBorderAnimationEnabled)
                }
            } else if (currentItem == totalCount) {
                if (isCycleScroll) {
                    setCurrentItem(0, isBorderAnimationEnabled)
                }
            } else {
                // Ordinary steps always animate; only the wrap follows isBorderAnimationEnabled.
                setCurrentItem(currentItem, true)
            }
        }

    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        if (stopWhenTouch) {
            when (action) {
                MotionEvent.ACTION_DOWN -> if (isAutoScroll) {
                    isStopByTouch = true
                    stopAutoScroll()
                }

                MotionEvent.ACTION_MOVE -> {
                }

                // Releasing or cancelling a touch restarts with the full interval-plus-duration
                // delay.
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP, MotionEvent.ACTION_OUTSIDE -> if (isStopByTouch) {
                    isStopByTouch = false
                    startAutoScroll()
                }

                else -> {
                }
            }
        }

        // Touch events always reach ViewPager, so swiping works while auto scroll is paused.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * get scroll direction
     *
     * @see #LEFT
     *
     * @see #RIGHT
     */
    fun getDirection(): Int {
        // Any value other than LEFT reads back as RIGHT, matching how scrollOnce() moves.
        return if (direction == LEFT) LEFT else RIGHT
    }

    /**
     * set scroll direction
     *
     * @param direction
     * [#LEFT, #RIGHT]
     */
    fun setDirection(direction: Int) {
        this.direction = direction
    }

    /**
     * whether automatic cycle when auto scroll reaching the last or first ViewPager item
     */
    fun setCycle(autoScrollCycle: Boolean) {
        isCycleScroll = autoScrollCycle
    }

    /**
     * whether animating when auto scroll at the last or first ViewPager item
     */
    fun setBorderAnimation(isBorderAnimation: Boolean) {
        this.isBorderAnimationEnabled = isBorderAnimation
    }

    /**
     * Runs on the main looper so paging happens on the UI thread; the weak reference keeps pending
     * messages from holding a detached pager.
     */
    private class MyHandler(autoScrollViewPager: AutoScrollViewPager) : Handler(Looper.getMainLooper()) {

        private val autoScrollViewPager: WeakReference<AutoScrollViewPager>

        init {
            this.autoScrollViewPager = WeakReference(autoScrollViewPager)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                SCROLL_WHAT -> {
                    // Once the pager is collected the message is dropped and the loop ends.
                    val pager = this.autoScrollViewPager.get()
                    if (pager != null) {
                        val scroller = pager.scroller
                        if (scroller != null) {
                            // The auto factor applies only to this scrollOnce(); the swipe factor
                            // is restored afterwards for user drags.
                            scroller.setScrollDurationFactor(pager.autoScrollFactor)
                            pager.scrollOnce()
                            scroller.setScrollDurationFactor(pager.swipeScrollFactor)
                            // Rescheduling here keeps the loop going until stopAutoScroll()
                            // removes the message.
                            pager.sendScrollMessage(pager.interval + scroller.duration)

                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "AutoScrollViewPager"

        /**
         * do nothing when sliding at the last or first ViewPager item
         */
        const val SLIDE_BORDER_MODE_NONE = 0
        /**
         * cycle when sliding at the last or first ViewPager item
         */
        const val SLIDE_BORDER_MODE_CYCLE = 1
        /**
         * deliver event to parent when sliding at the last or first ViewPager item
         */
        const val SLIDE_BORDER_MODE_TO_PARENT = 2

        /** default auto scroll time in milliseconds  */
        const val DEFAULT_INTERVAL = 1500

        /** scroll to left  */
        const val LEFT = 0
        /** scroll to right  */
        const val RIGHT = 1

        /** message sign  */
        const val SCROLL_WHAT = 0
    }
}
