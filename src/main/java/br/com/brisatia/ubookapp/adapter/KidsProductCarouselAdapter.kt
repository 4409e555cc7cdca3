/*
 * Kids variant of the product carousel adapter. It supplies a kids item layout and icons, and
 * builds cover image URLs sized by product type. It also writes the given cell size into each
 * container and tints the progress bars white. Binding runs the base bind, then turns action views
 * the base left INVISIBLE into GONE so they take no space.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import coil3.load
import coil3.request.error
import coil3.request.placeholder
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper

class KidsProductCarouselAdapter(context: Context, productList: ArrayList<Product>) : ProductCarouselAdapter(context, productList, "default", false) {

    override fun getLayoutForItem(): Int = R.layout.kids_list_item_featured_product_carousel_item
    override val productDownloadUncheckedIconRes: Int = R.drawable.kids_ic_download
    override val productDownloadCheckedIconRes: Int = R.drawable.kids_ic_download_success
    override val productInMyProductListUncheckedIconRes: Int = R.drawable.kids_ic_remove_from_my_product_list
    override val productInMyProductListCheckedIconRes: Int = R.drawable.kids_ic_added_to_my_product_list
    /**
     * A fixed list id is supplied here instead of coming through the constructor.
     */
    override val listId: Long = -2

    /**
     * Does nothing when the item has no ivProduct view. Podcasts request a square image from one
     * dimension, and other products request a width-by-height image. toInt cuts each dimension to
     * whole pixels. The same grey-tinted placeholder shows while loading and when the load fails.
     */
    override fun configureImageView(product: Product, holder: ProductCarouselAdapter.ViewHolder) {
        holder.ivProduct?.let {
            // Podcasts use a square cover, other products a rectangular one
            val imageUrl = if (ProductHelper.isPodcastType(product)) {
                val imageSize = Kite.dimension[R.dimen.cover_square_image_size].toInt()
                AppUtil.getImageUrlFromNameAndSize(product.catalogId, product.catalogType, product.coverImage, imageSize)
            } else {
                val imageWidth = Kite.dimension[R.dimen.cover_rectangular_image_width].toInt()
                val imageHeight = Kite.dimension[R.dimen.cover_rectangular_image_height].toInt()
                AppUtil.getImageUrlFromNameAndSize(product.catalogId, product.catalogType, product.coverImage, imageWidth, imageHeight)
            }

            it.load(imageUrl) {
                placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                error(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
            }
        }
    }

    /**
     * Writes the cell size straight into the container's existing layout params without
     * recomputing it. If the container is missing, nothing changes.
     */
    override fun setupCarouselCover(holder: ViewHolder, cellWidth: Int, cellHeight: Int) {
        val layoutParams = holder.container?.layoutParams
        layoutParams?.width = cellWidth
        layoutParams?.height = cellHeight
    }

    override fun setupTheme(holder: ViewHolder, downloaded: Boolean) {
        // SRC_IN recolours both progress drawables white while keeping their shape.
        holder.pbDownloadProgress?.progressDrawable?.colorFilter = PorterDuffColorFilter(Kite.color[R.color.white], PorterDuff.Mode.SRC_IN)
        holder.pbProcess?.indeterminateDrawable?.colorFilter = PorterDuffColorFilter(Kite.color[R.color.white], PorterDuff.Mode.SRC_IN)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Must run first, because the checks below read visibilities that the base bind sets.
        super.onBindViewHolder(holder, position)

        // Hidden action views are collapsed so they take no space in the kids layout
        if (holder.btDownload?.visibility == View.INVISIBLE) {
            holder.btDownload?.visibility = View.GONE
        }

        if (holder.btCancel?.visibility == View.INVISIBLE) {
            holder.btCancel?.visibility = View.GONE
        }

        if (holder.pbProcess?.visibility == View.INVISIBLE) {
            holder.pbProcess?.visibility = View.GONE
        }

        if (holder.btDelete?.visibility == View.INVISIBLE) {
            holder.btDelete?.visibility = View.GONE
        }
    }

}
