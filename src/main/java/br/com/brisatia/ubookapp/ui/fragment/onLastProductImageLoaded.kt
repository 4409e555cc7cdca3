package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.drawable.Drawable

import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.util.Logger

/**
 * Only one of the two cover views gets the drawable, chosen by the image shape; the load state is
 * marked loaded before the matching view is shown.
 */
private fun MainFragment.onLastProductImageLoaded(isSquareImage: Boolean, drawable: Drawable?, imageURL: String) {
    if (isSquareImage) {
        productCoverImageSquare?.setImageDrawable(drawable)
    } else {
        productCoverImageRectangle?.setImageDrawable(drawable)
    }
    latestImageLoaded = imageURL
    setRemoteDataLoadState(LoadStateEnum.LOADED)
    if (isSquareImage) {
        showProductCoverImageSquare()
    } else {
        showProductCoverImageRectangle()
    }
    Logger.d("[MainFragment : showLastProductOnCenterButton] Image loaded with success")
}
