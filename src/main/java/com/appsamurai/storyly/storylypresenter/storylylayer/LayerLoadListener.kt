package com.appsamurai.storyly.storylypresenter.storylylayer

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * LayerLoadListener is a request listener for loading layers in VideoLayerView.
 */
internal class LayerLoadListener(
    private val layerView: VideoLayerView,
) : RequestListener<Drawable> {

    /**
     * Invoked when the layer fails to load.
     */
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean,
    ): Boolean {
        // Failure and success both call onLayerLoad, so the view goes on whether or not the
        // resource arrived.
        layerView.onLayerLoad()
        // Returning false lets Glide still notify the target, as it normally would.
        return false
    }

    /**
     * Invoked when the layer is successfully loaded.
     */
    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean,
    ): Boolean {
        layerView.onLayerLoad()
        return false
    }

}
