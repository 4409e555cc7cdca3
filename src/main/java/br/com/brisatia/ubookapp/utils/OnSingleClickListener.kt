/*
 * A base click listener that passes a click to onSingleClick only when more than 600 ms have
 * passed since the previous click.
 */
package br.com.brisatia.ubookapp.utils

import android.os.SystemClock
import android.view.View

abstract class OnSingleClickListener : View.OnClickListener {
    private var mLastClickTime: Long = 0

    override fun onClick(v: View) {
        val currentClickTime = SystemClock.uptimeMillis()
        val elapsedTime = currentClickTime - mLastClickTime

        // This is set before the check, so dropped clicks also restart the window: clicks at 1000,
        // 1500 and 2200 ms pass on only the first and the last.
        mLastClickTime = currentClickTime

        if (elapsedTime <= THRESHOLD) {
            return
        }

        onSingleClick(v)
    }

    abstract fun onSingleClick(v: View)

    companion object{
        // Minimum time in milliseconds between two accepted clicks
        private const val THRESHOLD: Long = 600
    }
}
