/*
 * Shows banners as a grid of image cells. Each cell's width is a fraction of the screen width, and
 * its height follows the banner's aspect ratio. Binding sizes the cell container and loads the
 * banner image with Coil. If a listener is set, binding also routes clicks to it with the banner
 * at the clicked position.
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
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil
import coil3.load
import coil3.request.error
import coil3.request.placeholder
import com.cioccarellia.kite.Kite
import com.brisatia.domain.FeaturedDataBanner

class MenuListAdapter(protected val context: Context, protected val bannerList: ArrayList<FeaturedDataBanner>) : RecyclerView.Adapter<MenuListAdapter.ViewHolder>() {

    protected open val layoutForItem: Int = R.layout.list_item_menu_list_item

    /**
     * Checked at bind time. A listener set after a row is bound reaches that row only through the
     * ViewHolder's own onClick.
     */
    open var listener: MenuListListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutForItem, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val banner = bannerList[position]

        var layoutParams: ViewGroup.LayoutParams?

        // Four cells per screen width on tablets, two otherwise
        if (Application.instance.appData.isTablet) {
            holder.apply {
                val bannerListCarouselSpacingProportion = Kite.integer[R.integer.banner_grid_carousel_spacing_proportion_tablet]
                val bannerListCarouselSpacingValue = Kite.dimension[R.dimen.banner_grid_carousel_spacing_value_tablet]
                // If height is 0, the ratio is infinite or NaN, and cellHeight then comes out as
                // 0.
                val ratio = banner.width / banner.height.toFloat()

                // Example: screen width 1080, spacing 8 and proportion 5 give (1080 - 40) / 4 =
                // 260 px; toInt drops any fraction.
                val cellWidth = ((UIUtil.getScreenWidth() - (bannerListCarouselSpacingValue * bannerListCarouselSpacingProportion)) / 4).toInt()
                // Rounding up keeps the cell from being shorter than the ratio needs: a cell 260
                // wide at ratio 1.5 gets ceil(173.33) = 174.
                val cellHeight = Math.ceil((cellWidth / ratio).toDouble()).toFloat().toInt()

                layoutParams = container?.layoutParams
                layoutParams?.let {
                    it.width = cellWidth
                    it.height = cellHeight
                }
            }
        }
        else {
            holder.apply {
                val bannerListCarouselSpacingProportion = Kite.integer[R.integer.banner_grid_carousel_spacing_proportion]
                val bannerListCarouselSpacingValue = Kite.dimension[R.dimen.banner_grid_carousel_spacing_value]
                val ratio = banner.width / banner.height.toFloat()

                // Example: screen width 720, spacing 10 and proportion 3 give (720 - 30) / 2 = 345
                // px. A 600 by 300 banner then gets height ceil(172.5) = 173.
                val cellWidth = ((UIUtil.getScreenWidth() - (bannerListCarouselSpacingValue * bannerListCarouselSpacingProportion)) / 2).toInt()
                val cellHeight = Math.ceil((cellWidth / ratio).toDouble()).toFloat().toInt()

                layoutParams = container?.layoutParams
                layoutParams?.let {
                    it.width = cellWidth
                    it.height = cellHeight
                }
            }
        }

        configureImageView(banner, holder)

        if (listener != null) {
            // Replaces the click listener the ViewHolder set in init, so rows bound while a
            // listener exists use this one instead.
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // The position is read at click time. getOrNull with return drops the click
                    // when the position is NO_POSITION or past the end of the list.
                    listener?.onItemClick(holder.itemView, bannerList.getOrNull(holder.absoluteAdapterPosition) ?: return)
                }
            })
        }
    }

    /**
     * Skipped when the item has no ivBanner view; otherwise a null banner throws at the !! before
     * loading. The placeholder and the error image show the same grey-tinted drawable.
     */
    protected open fun configureImageView(banner: FeaturedDataBanner?, holder: ViewHolder) {
        holder.ivBanner?.let {
            val imageUrl: String = banner!!.image

            it.load(imageUrl) {
                placeholder(UIUtil.drawableColorChange(R.drawable.ic_banner_grid_placeholder, R.color.grey_800))
                error(UIUtil.drawableColorChange(R.drawable.ic_banner_grid_placeholder, R.color.grey_800))
            }
        }
    }

    override fun getItemCount(): Int = bannerList.size



    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        internal var container    : View?      = itemView.findViewById(R.id.container)
        internal var ivBanner     : ImageView? = itemView.findViewById(R.id.ivBanner)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            listener?.onItemClick(v, bannerList.getOrNull(absoluteAdapterPosition) ?: return)
        }

    }

    interface MenuListListener {
        fun onItemClick(view: View, banner: FeaturedDataBanner)
    }

}
