/*
 * A ViewPager that only records the width measure spec from its latest measure pass in a public
 * field; measuring itself is left to ViewPager.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.util.AttributeSet

import androidx.viewpager.widget.ViewPager

class HeightWrappingViewPager  : ViewPager {

    /**
     * Stays 0 until the first onMeasure.
     */
    var viewPagerWidthMeasureSpec: Int = 0

    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        viewPagerWidthMeasureSpec = widthMeasureSpec
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
