/*
 * Feeds a RecyclerView with banner tiles for a grid-like carousel. Each bound item is sized from
 * the screen width, a column count and the banner's own width and height, and its image is then
 * loaded through Coil's singleton loader. The column count comes from a resource, overridden by
 * the bannerGridType string, with separate values for tablets and phones. Clicks reach the
 * optional listener with the banner at the holder's current adapter position. Subclasses can swap
 * the item layout and the image loading by overriding getLayoutForItem and configureImageView.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil

import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target

import com.cioccarellia.kite.Kite
import com.brisatia.domain.FeaturedDataBanner

import java.util.ArrayList

import kotlin.math.ceil

open class BannerGridCarouselAdapter(
    protected val context: Context,
    protected val bannerList: ArrayList<FeaturedDataBanner>,
    private val bannerGridType: String
) :
    RecyclerView.Adapter<BannerGridCarouselAdapter.ViewHolder>() {
    open var listener: BannerGridCarouselListener? = null
    /**
     * Captured from the application's current theme when the adapter is constructed.
     */
    protected open val currentTheme: BaseTheme = Application.instance.appData.currentTheme

    protected open fun getLayoutForItem(): Int {
        return R.layout.list_item_banner_grid_carousel_item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(getLayoutForItem(), parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val banner = bannerList[position]
        val isTablet = Application.instance.appData.isTablet
        // Size the container so the banners fill the screen width in columns, keeping the banner's aspect ratio
        if (isTablet) {
            val bannerGridSpacingProportion: Int = Kite.integer.get(R.integer.banner_grid_carousel_spacing_proportion_tablet)
            val bannerGridSpacing: Float = Kite.dimension.get(R.dimen.banner_grid_carousel_spacing_value_tablet)
            var cols: Int = Kite.integer.get(R.integer.banner_cols)
            // The grid type overrides the resource column count: on tablets banner_small_model_1
            // gives 4 columns and banner_small_model_2 gives 5; any other type keeps banner_cols.
            if (bannerGridType == "banner_small_model_1") {
                cols = 4
            } else if (bannerGridType == "banner_small_model_2") {
                cols = 5
            }
            val aspectRatio = banner.width.toFloat() / banner.height
            // Width is the screen width minus spacing times its proportion, split across the
            // columns and truncated to whole pixels; for example a 1080 px screen, 16 px spacing,
            // proportion 3 and 2 columns give (1080 - 48) / 2 = 516.
            val bannerWidthProportion = ((UIUtil.getScreenWidth() - (bannerGridSpacing * bannerGridSpacingProportion)) / cols).toInt()
            // Height follows the banner's width-to-height ratio and rounds up: a 600x300 banner
            // (ratio 2.0) at width 516 gets height 258.
            val bannerHeightProportion = ceil(bannerWidthProportion / aspectRatio).toInt()
            // When the item layout has no container view, sizing is skipped and only the image is
            // loaded.
            val containerLayoutParams = holder.container?.layoutParams
            if (containerLayoutParams != null) {
                containerLayoutParams.width = bannerWidthProportion
            }
            if (containerLayoutParams != null) {
                containerLayoutParams.height = bannerHeightProportion
            }
        } else {
            val bannerGridSpacingProportion: Int = Kite.integer.get(R.integer.banner_grid_carousel_spacing_proportion)
            val bannerGridSpacing: Float = Kite.dimension.get(R.dimen.banner_grid_carousel_spacing_value)
            var cols: Int = Kite.integer.get(R.integer.banner_cols)
            // Phone values for the same grid types are 2 and 3 columns.
            if (bannerGridType == "banner_small_model_1") {
                cols = 2
            } else if (bannerGridType == "banner_small_model_2") {
                cols = 3
            }
            val aspectRatio = banner.width.toFloat() / banner.height
            val bannerWidthProportion = ((UIUtil.getScreenWidth() - (bannerGridSpacing * bannerGridSpacingProportion)) / cols).toInt()
            val bannerHeightProportion = ceil(bannerWidthProportion / aspectRatio).toInt()
            val containerLayoutParams = holder.container?.layoutParams
            if (containerLayoutParams != null) {
                containerLayoutParams.width = bannerWidthProportion
            }
            if (containerLayoutParams != null) {
                containerLayoutParams.height = bannerHeightProportion
            }
        }
        configureImageView(banner, holder)
        // The single-click listener replaces the one the ViewHolder set in init only if a listener
        // exists at bind time; otherwise the ViewHolder's own onClick stays in place.
        if (listener != null) {
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // The position is read at click time so the banner matches the item after
                    // insertions or moves; NO_POSITION means the holder is no longer bound, and
                    // the click is ignored.
                    val clickedPosition = holder.absoluteAdapterPosition
                    if (clickedPosition == RecyclerView.NO_POSITION) return
                    if (listener != null) (listener ?: return).onItemClick(holder.itemView, bannerList[clickedPosition])
                }
            })
        }
    }

    /**
     * Loads banner.image into ivBanner, showing the grey-tinted grid placeholder both while
     * loading and on failure; banner must be non-null whenever the layout has ivBanner.
     */
    protected open fun configureImageView(banner: FeaturedDataBanner?, holder: ViewHolder) {
        val ivBanner = holder.ivBanner
        if (ivBanner != null) {
            val url = banner!!.image
            val loader = SingletonImageLoader.get(ivBanner.context)
            val request = ImageRequest
                .Builder(ivBanner.context)
                .data(url)
                .target(ivBanner)
                .placeholder(
                    UIUtil.drawableColorChange(
                        R.drawable.ic_banner_grid_placeholder, R.color.grey_800
                    )
                )
                .error(
                    UIUtil.drawableColorChange(
                        R.drawable.ic_banner_grid_placeholder, R.color.grey_800
                    )
                )
                .build()
            loader.enqueue(request)
        }
    }

    override fun getItemCount(): Int {
        return bannerList.size
    }

    /**
     * Looks up the optional container and ivBanner views once; either stays null when the item
     * layout lacks that id.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal var container: View? = null
        internal var ivBanner: ImageView? = null

        init {
            container = (itemView.findViewById(R.id.container))
            ivBanner = (itemView.findViewById(R.id.ivBanner))
            itemView.setOnClickListener(this)
        }

        /**
         * Sends the banner at the holder's current absoluteAdapterPosition to the listener, if one
         * is set at click time.
         */
        override fun onClick(v: View) {
            val banner = bannerList
            if (listener != null) (listener ?: return).onItemClick(v, banner[absoluteAdapterPosition])
        }
    }

    interface BannerGridCarouselListener {
        fun onItemClick(view: View?, banner: FeaturedDataBanner?)
    }
}
