/*
 * Shows a short top-of-screen toast with a message and an optional image. Only one such toast is
 * kept alive: the instance stored in the presenter's toast field. Each call cancels that toast,
 * then builds a new one and stores it there.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer.storylyProductList

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.appsamurai.storyly.R
import com.appsamurai.storyly.util.toDensityScaled

internal class ToastShower(
    private val presenter: ProductListLayerView,
    private val context: Context
) : (String, Int?) -> Unit {
    override fun invoke(
        message: String,
        image: Int?
    ) {
        // Cancelling the stored toast first makes rapid calls replace the visible message instead
        // of queuing behind it.
        presenter.toast?.cancel()
        val layoutInflater = LayoutInflater.from(context)
        val layout = layoutInflater.inflate(R.layout.notification_toast_view, null)
        layout.findViewById<TextView>(R.id.toast_text).text = message
        image?.let {
            layout.findViewById<ImageView>(R.id.toast_image).setImageResource(it)
        }
        val toast = Toast(context)
        presenter.toast = toast
        presenter.toast?.duration = Toast.LENGTH_SHORT
        // The offset is density scaled, so at 480 dpi it is 16 * 480 / 160 = 48 px below the top.
        presenter.toast?.setGravity(Gravity.TOP or Gravity.FILL_HORIZONTAL, 0, 16.toDensityScaled().toInt())
        presenter.toast?.view = layout
        presenter.toast?.show()
    }
}
