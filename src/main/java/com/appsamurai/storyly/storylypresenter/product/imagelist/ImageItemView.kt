/*
 * Shows one product image in a rounded card sized from the screen width. setupView first preloads
 * the bitmap through Glide only to learn its aspect ratio. The listener then sizes the image and
 * its border overlay and starts a second, disk-cached load into the image view. reset cancels both
 * requests and detaches the card. It must run before setupView is called again, because setupView
 * adds the same card to this layout each time and a view can have only one parent.
 */
package com.appsamurai.storyly.storylypresenter.product.imagelist

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.view.View
import com.appsamurai.storyly.util.getScreenRect
import com.appsamurai.storyly.util.ui.STRCardView
import com.appsamurai.storyly.util.ui.gradientFill
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target

internal class ImageItemView(context: Context) : FrameLayout(context) {
    private val cardView: STRCardView by lazy {
        STRCardView(context).apply {
            cardElevation = 0F
        }
    }
    private val imageBorder by lazy {
        View(context)
    }
    private val imageView by lazy {
        ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }
    private var imageTarget: Target<Bitmap>? = null

    fun setupView(url: String) {
        // The side is 43.5% of the screen width: on a 1080 px screen that is 469.8, truncated to
        // 469, which fixes the card's height.
        val dim = getScreenRect().width() * .435

        dim.toInt().let {
            val cornerRadius = (0.065F * it.toFloat()).toInt().toFloat()
            cardView.apply {
                radius = 1.1F * cornerRadius
                imageBorder.background = this@ImageItemView.gradientFill(
                    radius = cornerRadius,
                    strokeColor = Color.parseColor("#EEEEEE"),
                    strokeWidth = (it * .01F).toInt()
                )
                this@ImageItemView.addView(cardView, LayoutParams(LayoutParams.WRAP_CONTENT, it).apply {
                    gravity = Gravity.CENTER
                })
            }
            // Size the image to the bitmap's aspect ratio once it is known, then load it into the card
            imageTarget = Glide.with(context.applicationContext)
                .asBitmap()
                .load(url)
                .listener(AspectRatioListener { ratio ->
                    cardView.removeAllViews()
                    // Despite its name this is the width: height stays at the side and width =
                    // side / ratio, so a 1.5 ratio on 469 gives 312, and a null ratio gives a
                    // square.
                    val layoutParamHeight = ratio?.let { ratio -> (it / ratio).toInt() } ?: it
                    cardView.addView(imageView, LayoutParams(layoutParamHeight, it))
                    cardView.addView(imageBorder, LayoutParams(layoutParamHeight, it))
                    loadImage(url)
                }).preload()
        }
    }

    fun reset() {
        Glide.with(context.applicationContext)
            .clear(imageView)
        Glide.with(context.applicationContext)
            .clear(imageTarget)
        cardView.removeAllViews()
        removeAllViews()
    }

    private fun loadImage(url: String) {
        Glide.with(context.applicationContext)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageView)
    }
}
