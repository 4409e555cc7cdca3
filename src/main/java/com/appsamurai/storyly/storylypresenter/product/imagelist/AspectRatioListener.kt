/*
 * Reports a loaded bitmap's height-to-width ratio through the callback, or null when loading fails
 * or the width is zero. Both paths return false, so Glide still delivers the result to its target
 * as usual.
 */
package com.appsamurai.storyly.storylypresenter.product.imagelist

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class AspectRatioListener(private val callback: (Float?) -> Unit) : RequestListener<Bitmap> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>,
        isFirstResource: Boolean
    ): Boolean {
        callback(null)
        return false
    }

    override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: Target<Bitmap>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        val width = resource?.width?.toFloat()
        val height = resource?.height?.toFloat()
        // A zero width is refused to avoid an infinite ratio; for a 400×600 bitmap the callback
        // receives 600 / 400 = 1.5.
        if (width != null && height != null && width != 0f) {
            val ratio = height / width.toFloat()
            callback(ratio)
        } else callback(null)
        return false
    }
}
