/*
 * Featured content list for kids screens built on FeaturedDataAdapter, always passing false as the
 * base's third argument. The overridden factory methods swap in kids pieces: the kids carousel
 * layout, KidsProductCarouselAdapter, KidsBannerPagerAdapter and a carousel view holder that lays
 * products out as a vertical grid.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.FeaturedDataItem
import br.com.brisatia.ubookapp.ui.recyclerview.EqualSpacingItemDecoration

import com.brisatia.domain.FeaturedDataBanner
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceScreen

class KidsFeaturedDataAdapter(context: Context,
	listData: ArrayList<FeaturedDataItem>?,
	refScreen: ReferenceScreen?,
	refScreenForSubscription: ReferenceScreen?) : FeaturedDataAdapter(context,
	listData,
	false,
	refScreen,
	refScreenForSubscription) {

	override fun getLayoutForCarousel(): Int {
		return R.layout.kids_list_item_featured_product_carousel
	}

	/**
	 * productListAppTemplate and canShowSticker are ignored here; the kids carousel adapter takes
	 * only the context and the products.
	 */
	override fun createProductCarouselAdapter(context: Context,
		productList: ArrayList<Product>,
		productListAppTemplate: String,
		canShowSticker: Boolean): ProductCarouselAdapter {
		return KidsProductCarouselAdapter(context, productList)
	}

	override fun createBannerPagerAdapter(context: Context,
		featuredDataBannerList: ArrayList<FeaturedDataBanner>): BannerPagerAdapter {
		return KidsBannerPagerAdapter(featuredDataBannerList)
	}

	override fun createProductCarouselViewHolder(productCarouselView: View): RecyclerView.ViewHolder {
		return KidsProductCarouselViewHolder(productCarouselView)
	}

	/*** ViewHolder do carousel de products */
	inner class KidsProductCarouselViewHolder(itemView: View) : ProductCarouselViewHolder(itemView) {
		init {
			// Four columns when the app data reports a tablet, two otherwise.
			val productCarouselGridColumns =
				if (Application.instance.appData.isTablet) 4 else 2
			val gridMargin = 16

			rvCarousel.layoutManager =
				GridLayoutManager(context, productCarouselGridColumns, RecyclerView.VERTICAL, false)
			rvCarousel.itemAnimator = DefaultItemAnimator()
			rvCarousel.addItemDecoration(EqualSpacingItemDecoration(gridMargin,
				2))
			// Tells the RecyclerView that content changes do not alter its own size, so it can
			// skip a full relayout when items change.
			rvCarousel.setHasFixedSize(true)
		}
	}
}
