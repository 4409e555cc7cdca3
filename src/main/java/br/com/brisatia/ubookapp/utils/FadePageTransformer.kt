/*
 * Cross-fades ViewPager2 pages in place: the translation cancels the slide and alpha falls
 * linearly, 0.5 at position ±0.5.
 */
package br.com.brisatia.ubookapp.utils

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

class FadePageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        view.translationX = -position * view.width
        view.alpha = 1 - abs(position)
    }
}
