/*
 * A ViewPager whose swipe handling can be switched off: while disableScroll(true) is in effect,
 * both touch hooks return false, so the pager neither intercepts nor consumes touch events until
 * disableScroll(false) restores the ViewPager behaviour.
 */
package br.com.brisatia.ubookapp.ui.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager : ViewPager {

    private var disable = false

    /**
     * A null context throws here because of the !! unwrap.
     */
    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (disable) {
            false
        } else {
            super.onInterceptTouchEvent(event)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (disable) {
            false
        } else {
            super.onTouchEvent(event)
        }
    }

    fun disableScroll(disable: Boolean) {
        this.disable = disable
    }
}
