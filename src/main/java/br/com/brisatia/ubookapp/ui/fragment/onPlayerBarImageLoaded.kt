package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.drawable.Drawable

import com.brisatia.util.Logger

/**
 * Sets the drawable on the view matching the image shape, records the URL as the latest loaded
 * image, then shows that view.
 */
private fun MainFragment.onPlayerBarImageLoaded(isSquareImage: Boolean, drawable: Drawable?, imageURL: String) {
    if (isSquareImage) {
        playerBarProductCoverImageSquare?.setImageDrawable(drawable)
    } else {
        playerBarProductCoverImageRectangle?.setImageDrawable(drawable)
    }
    latestImageLoaded = imageURL
    if (isSquareImage) {
        showPlayerBarProductCoverImageSquare()
    } else {
        showPlayerBarProductCoverImageRectangle()
    }
    Logger.d("[MainFragment : updatePlayerBar] Image loaded with success")
}
