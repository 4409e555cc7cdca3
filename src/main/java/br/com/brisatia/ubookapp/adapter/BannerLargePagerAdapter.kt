/*
 * Supplies ViewPager pages for large banners. Each page inflates a loadable-image layout, shows a
 * themed progress bar while Coil loads the banner image, and forwards single clicks to the
 * optional listener. Pages are keyed by their root view, added to the container in instantiateItem
 * and removed in destroyItem. Page width is a fraction set by the banner_cols resource, so several
 * banners can share the pager's width.
 */
package br.com.brisatia.ubookapp.adapter

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.viewpager.widget.PagerAdapter

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.OnSingleClickListener

import coil3.SingletonImageLoader
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.error
import coil3.request.target

import com.cioccarellia.kite.Kite
import com.brisatia.domain.FeaturedDataBanner

import java.util.ArrayList

open class BannerLargePagerAdapter(private val featuredDataObjects: ArrayList<FeaturedDataBanner>?) :
    PagerAdapter() {
    var listener: BannerPagerAdapterListener? = null
    /**
     * Holds a color resource id that Kite resolves when each page is created, so
     * setProgressBarColor affects only pages instantiated after the call.
     */
    private var progressBarColor =
        Application.instance.appData.currentTheme.loadingAnimationColor

    private val layoutForBannerLoadableImage: Int
        get() = R.layout.banner_large_loadable_image

    protected val drawableForHighlightBannerImage: Int
        get() = R.drawable.touch_highlight

    fun setProgressBarColor(progressBarColor: Int) {
        this.progressBarColor = progressBarColor
    }

    override fun getCount(): Int {
        return featuredDataObjects?.size ?: 0
    }

    /**
     * The list is asserted non-null here; getCount reports 0 for a null list, so the pager
     * requests no pages in that case.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = LayoutInflater.from(Application.instance)
            .inflate(this.layoutForBannerLoadableImage, null)
        // The layout root must be a FrameLayout, or this cast throws.
        val itemLayout = itemView as FrameLayout
        container.addView(itemLayout)
        // The layout must contain both the image and imageProgress ids; the !! asserts make a
        // missing view fail at page creation.
        val ivImage = itemLayout.findViewById<ImageView>(R.id.image)!!
        ivImage.contentDescription = featuredDataObjects!![position].product.title
        ivImage.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The position is captured when the page is created, so a click sends the banner
                // that was at that index at that time.
                onBannerItemClick(featuredDataObjects[position])
            }
        })
        val progressBar = itemLayout.findViewById<ProgressBar>(R.id.imageProgress)!!
        progressBar.contentDescription =
            Kite.string.get(R.string.accessibility_loading)
        // MULTIPLY tints the indeterminate spinner with the progress color.
        progressBar.indeterminateDrawable.colorFilter =
            PorterDuffColorFilter(Kite.color.get(progressBarColor), PorterDuff.Mode.MULTIPLY)
        val chaveUrlBanner = featuredDataObjects[position].image
        if (ivImage != null) {
            val loader = SingletonImageLoader.get(ivImage.context)
            val request = ImageRequest
                .Builder(ivImage.context)
                .data(chaveUrlBanner)
                .target(ivImage)
                .listener(object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) {

                    }

                    // Success and failure both reveal the image and hide the spinner; on failure
                    // the image shows ic_product_placeholder.
                    override fun onSuccess(
                        request: ImageRequest,
                        result: SuccessResult
                    ) {
                        ivImage.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                    }

                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        ivImage.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                    }

                    override fun onCancel(request: ImageRequest) {

                    }
                })
                .error(R.drawable.ic_product_placeholder)
                .build()
            loader.enqueue(request)
        }
        return itemLayout
    }

    protected fun onBannerItemClick(featuredDataObject: FeaturedDataBanner?) {
        if (featuredDataObject != null && listener != null) {
            (listener ?: return).onBannerPagerItemClick(featuredDataObject)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // A page's key object is its own root view, so an identity check is enough.
        return view === `object`
    }

    override fun getPageWidth(position: Int): Float {
        // Each page takes 1/banner_cols of the pager width; for example banner_cols 2 gives 0.5,
        // so two banners appear side by side.
        return 1f / Application.instance.resources.getInteger(R.integer.banner_cols)
    }

    interface BannerPagerAdapterListener {
        fun onBannerPagerItemClick(featuredDataObject: FeaturedDataBanner?)
    }
}
