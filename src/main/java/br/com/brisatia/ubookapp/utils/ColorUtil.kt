/*
 * Darkens colours by lowering their HSV brightness by a percentage, and accepts or returns colours
 * as ints or hex strings.
 */
package br.com.brisatia.ubookapp.utils

import android.graphics.Color

object ColorUtil {

    fun darkenColor(color: Int, amount: Float): Int {
        val hsv = FloatArray(3)

        Color.colorToHSV(color, hsv)
        // Amount is a percentage of the current value: 20 scales a value of 0.5 to 0.4.
        hsv[2] *= 1.0f - amount / 100.0f

        return Color.HSVToColor(hsv)
    }

    fun darkenColor(color: String, amount: Float): Int {
        return darkenColor(Color.parseColor(color), amount)
    }

    fun darkenColorAsHex(color: String, amount: Float): String {
        // Masking out the alpha byte leaves six hex digits, so the result is always #RRGGBB.
        return String.format("#%06X", 0xFFFFFF and darkenColor(Color.parseColor(color), amount))
    }
}
