package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.AppUtil
import com.cioccarellia.kite.Kite
import com.brisatia.domain.LastProduct
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Looks up the product behind the last played item and shows or hides the player bar; the
 * showPlayerBar flag is always passed through to shouldShowPlayerBar.
 */
suspend fun MainFragment.loadPlayerBar(lastProduct: LastProduct, showPlayerBar: Boolean) {

    val serviceResponse = ProductSystemService.get(lastProduct.catalogId, true, true)

    // View updates must run on the main thread, so the whole result handling switches to
    // Dispatchers.Main.
    withContext(Dispatchers.Main) {
        if (serviceResponse.response.success) {
            serviceResponse.product?.let {
                getPlayerBarProductTitle()?.text = it.title
                var imageUrl: String? = null
                val isPodcast =
                    ProductHelper.isPodcastType(it)

                // Podcasts use a square cover size, while other products use the rectangular width
                // and height.
                if (isPodcast) {
                    imageUrl = AppUtil.getImageUrlFromNameAndSize(
                        lastProduct.catalogId,
                        lastProduct.catalogType,
                        lastProduct.coverImage,
                        Kite.dimension.get(R.dimen.cover_square_image_size).toInt(),
                        Kite.dimension.get(R.dimen.cover_square_image_size).toInt()
                    )
                } else {
                    imageUrl = AppUtil.getImageUrlFromNameAndSize(
                        lastProduct.catalogId,
                        lastProduct.catalogType,
                        lastProduct.coverImage,
                        Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt(),
                        Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()
                    )
                }

                // Skips reloading when the computed URL matches the last loaded image, avoiding a
                // redundant fetch and flicker.
                if (latestImageLoaded == imageUrl) {
                    Logger.d("[MainFragment : updatePlayerBar] Ignore because image is already loaded")
                } else {
                    showPlayerBarProductCoverImageRectangle()
                    // The cover image is loaded on Dispatchers.IO so the download does not block
                    // the main thread.
                    launch(Dispatchers.IO) {
                        loadPlayerBarCoverImage(
                            imageUrl as String,
                            isPodcast
                        )
                    }
                }

                shouldShowPlayerBar(true, showPlayerBar)
            } ?: kotlin.run {
                shouldShowPlayerBar(false, showPlayerBar)
            }
        } else {
            Logger.e("[MainFragment : updatePlayerBar] Failed to get product")
            shouldShowPlayerBar(false, showPlayerBar)
        }
    }
}
