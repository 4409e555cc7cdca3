/*
 * Builds ViewPager pages from the banner_loadable_image layout, one per banner. Each page shows a
 * progress bar tinted with the theme's loading color until Coil finishes loading the image, and it
 * forwards single clicks to the optional listener. The root view inflated in instantiateItem
 * serves as the page's key: isViewFromObject matches it by identity, and destroyItem removes it.
 * Page width is a fraction of the pager set by the banner_cols resource.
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

open class BannerPagerAdapter(private val featuredDataObjects: ArrayList<FeaturedDataBanner>?) :
    PagerAdapter() {
    var listener: BannerPagerAdapterListener? = null
    /**
     * Holds a color resource id, not a resolved color; it is read only in instantiateItem, so
     * later setProgressBarColor calls leave existing pages unchanged.
     */
    private var progressBarColor = Application.instance.appData.currentTheme.loadingAnimationColor

    protected val layoutForBannerLoadableImage: Int
        get() = R.layout.banner_loadable_image

    protected val drawableForHighlightBannerImage: Int
        get() = R.drawable.touch_highlight

    fun setProgressBarColor(progressBarColor: Int) {
        this.progressBarColor = progressBarColor
    }

    override fun getCount(): Int {
        return featuredDataObjects?.size ?: 0
    }

    /**
     * A null list never reaches this point, because getCount returns 0 for it; the !! below relies
     * on that.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = LayoutInflater.from(Application.instance)
            .inflate(this.layoutForBannerLoadableImage, null)
        // The cast requires a FrameLayout root in banner_loadable_image.
        val itemLayout = itemView as FrameLayout
        container.addView(itemLayout)
        // A missing image or imageProgress id fails here through the !! assert.
        val ivImage = itemLayout.findViewById<ImageView>(R.id.image)!!
        ivImage.contentDescription = featuredDataObjects!![position].product.title
        ivImage.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Uses the position fixed at page creation to pick the banner that is sent.
                onBannerItemClick(featuredDataObjects[position])
            }
        })
        val progressBar = itemLayout.findViewById<ProgressBar>(R.id.imageProgress)!!
        progressBar.contentDescription =
            Kite.string.get(R.string.accessibility_loading)
        // The spinner drawable is tinted by multiplying its pixels with the resolved progress
        // color.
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

                    // Whether the load succeeds or fails, the image becomes visible and the
                    // spinner is removed from layout; on failure ic_product_placeholder is shown.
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
        // A click reaches the listener only when both the banner and the listener are non-null.
        if (featuredDataObject != null && listener != null) {
            (listener ?: return).onBannerPagerItemClick(featuredDataObject)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun getPageWidth(position: Int): Float {
        // With banner_cols 3, for example, each page is one third of the pager width.
        return 1f / Application.instance.resources.getInteger(R.integer.banner_cols)
    }

    interface BannerPagerAdapterListener {
        fun onBannerPagerItemClick(featuredDataObject: FeaturedDataBanner?)
    }
}
