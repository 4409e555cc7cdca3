package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.drawable.Drawable

import coil3.ImageLoader
import coil3.asDrawable
import coil3.request.ImageRequest
import coil3.request.allowHardware

import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the fetch in the caller's coroutine and switches to the main dispatcher only to touch
 * views; any exception is logged and the bar is left unchanged.
 */
private suspend fun MainFragment.loadPlayerBarImage(imageURL: String, isSquareImage: Boolean) {
    try {
        val imageLoader = ImageLoader(requireContext())

        val request = ImageRequest.Builder(requireContext())
            .data(imageURL)
            .allowHardware(false)
            .build()

        // Without a context the image is not loaded and the bar is updated with no drawable
        val context = getContext()
        var drawable: Drawable? = null
        if (context != null) {
            val image = imageLoader.execute(request).image
            drawable = image?.asDrawable(context.resources)
        }

        withContext(Dispatchers.Main) {
            onPlayerBarImageLoaded(isSquareImage, drawable, imageURL)
        }
    } catch (e: Exception) {
        Logger.e("[MainFragment : updatePlayerBar] Error when load image: ${e.message}")
    }
}
