/*
 * Prefetches cover images for a product or one of its chapters by running Coil image requests
 * before the covers are displayed. Each public entry point starts a coroutine on the IO dispatcher
 * and returns at once. That coroutine then awaits three requests in turn: the URL from
 * AppUtil.getProductUrl, a player-sized cover, and a list-sized cover whose shape depends on
 * whether the product is a podcast. Every request builds its own ImageLoader on
 * Application.instance, and its result is never read, so callers get neither a completion signal
 * nor an error.
 */
package br.com.brisatia.ubookapp.systemservice

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import coil3.ImageLoader
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.request.error
import coil3.request.placeholder
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.helper.ProductHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ImageCacheSystemService {

    companion object {

        /**
         * Awaits the three requests one after another inside a single launched coroutine, so a
         * slow first download delays the other two.
         */
        fun addProductCache(product: Product) {
            CoroutineScope (Dispatchers.IO).launch {
                insertProductCoverImageOnCache(AppUtil.getProductUrl(product))

                val catalogId: Long = product.catalogId
                val size = product.catalogType

                // toInt truncates each float dimension, so a value of 120.7 becomes 120 in the
                // built URL.
                var imageUrl: String =
                    AppUtil.getImageUrlFromNameAndSize(
                        catalogId,
                        size,
                        product.coverImage,
                        Kite.dimension[R.dimen.player_cover_image_width].toInt(),
                        Kite.dimension[R.dimen.player_cover_image_height].toInt()
                    )

                insertProductCoverImageOnCache(imageUrl)

                // For a podcast both sides come from cover_square_image_size, giving a square URL.
                // Every other product uses the separate rectangular width and height dimensions.
                imageUrl = if (ProductHelper.isPodcastType(product)) {
                    AppUtil.getImageUrlFromNameAndSize(
                        catalogId,
                        size,
                        product.coverImage,
                        Kite.dimension[R.dimen.cover_square_image_size].toInt(),
                        Kite.dimension[R.dimen.cover_square_image_size].toInt()
                    )
                } else {
                    AppUtil.getImageUrlFromNameAndSize(
                        catalogId,
                        size,
                        product.coverImage,
                        Kite.dimension[R.dimen.cover_rectangular_image_width].toInt(),
                        Kite.dimension[R.dimen.cover_rectangular_image_height].toInt()
                    )
                }

                insertProductCoverImageOnCache(imageUrl)
            }
        }

        /**
         * Follows the same three-step order as addProductCache, but the first request goes through
         * the chapter helper using the chapter-specific URL.
         */
        fun addProductChapterCache(product: Product, chapter: ProductChapter) {
            CoroutineScope (Dispatchers.IO).launch {
                insertProductChapterCoverImageOnCache(AppUtil.getProductUrl(product, chapter))

                val catalogId: Long = product.catalogId
                val size = product.catalogType

                // Falls back to the product cover when the chapter has none.
                var imageUrl: String = AppUtil.getImageUrlFromNameAndSize(
                    catalogId,
                    size,
                    chapter.coverImage.ifEmpty { product.coverImage },
                    Kite.dimension[R.dimen.player_cover_image_width].toInt(),
                    Kite.dimension[R.dimen.player_cover_image_height].toInt()
                )

                insertProductCoverImageOnCache(imageUrl)

                // The list cover always uses product.coverImage, not the chapter's image, so it
                // matches the cover cached by addProductCache.
                imageUrl = if (ProductHelper.isPodcastType(product)) {
                    AppUtil.getImageUrlFromNameAndSize(
                        catalogId,
                        size,
                        product.coverImage,
                        Kite.dimension[R.dimen.cover_square_image_size].toInt(),
                        Kite.dimension[R.dimen.cover_square_image_size].toInt()
                    )
                } else {
                    AppUtil.getImageUrlFromNameAndSize(
                        catalogId,
                        size,
                        product.coverImage,
                        Kite.dimension[R.dimen.cover_rectangular_image_width].toInt(),
                        Kite.dimension[R.dimen.cover_rectangular_image_height].toInt()
                    )
                }

                insertProductCoverImageOnCache(imageUrl)
            }
        }

        /**
         * A new ImageLoader is built on every call, and the nullable url is passed to data
         * unchanged. The placeholder and error drawables are the same product placeholder.
         */
        private suspend fun insertProductCoverImageOnCache(url: String?) {
            val imageLoader = ImageLoader(Application.instance)
            val request = ImageRequest.Builder(Application.instance)
                .data(url)
                .allowHardware(false) // Disable hardware bitmaps.
                .error(R.drawable.ic_product_placeholder)
                .placeholder(R.drawable.ic_product_placeholder)
                .build()

            // Suspends until the request finishes. The returned result is discarded, so a failed
            // load goes unnoticed here.
            imageLoader.execute(request)
        }

        /**
         * Configured identically to insertProductCoverImageOnCache, and called only for the
         * chapter URL from addProductChapterCache.
         */
        private suspend fun insertProductChapterCoverImageOnCache(url: String?) {
            val imageLoader = ImageLoader(Application.instance)
            val request = ImageRequest.Builder(Application.instance)
                .data(url)
                .allowHardware(false) // Disable hardware bitmaps.
                .error(R.drawable.ic_product_placeholder)
                .placeholder(R.drawable.ic_product_placeholder)
                .build()

            imageLoader.execute(request)
        }
    }

}
