/*
 * Feeds a ViewPager carousel of exchangeable products, building each page in instantiateItem. That
 * method inflates the page, attaches it to the pager, and sizes it and sets its margins by device
 * type and position. It then fills the title, author, expiry text and a cover loaded
 * asynchronously with Coil, and wires taps to listener. The page view itself is the key object
 * returned to the pager, so isViewFromObject compares by identity. getPageWidth lets several pages
 * share the pager's width according to the banner column count.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target
import coil3.request.transformations
import coil3.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.EnvironmentHelper

import java.util.ArrayList

open class ExchangeProductCarouselAdapter(protected val context: Context,
                                          protected val productList: ArrayList<Product>) : PagerAdapter() {
    /**
     * onItemClick comes from the details area and onItemExchangeClick from the translucent bar.
     */
    interface ExchangeProductCarouselListener {
        fun onItemClick(view: View, product: Product)
        fun onItemExchangeClick(view: View, product: Product)
    }

    /**
     * Pages instantiated while this is null get no click handlers, even if it is set later.
     */
    open var listener: ExchangeProductCarouselListener? = null

    private val layoutForExchangeProductBannerLoadableImage: Int
        get() = R.layout.list_item_featured_exchangeable_product

    override fun getCount(): Int {
        return productList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val exchangeProductView: View
        val product: Product
        val productCover: ImageView?
        val titleTV: TextView?
        val timeToExpireTV: TextView?
        val buttonDescriptionTV: TextView?
        val authorTV: TextView?
        var exchangeProductItemLayout: ConstraintLayout?
        val exchangeProductTouchView: ConstraintLayout?
        val exchangeProductLayout: ConstraintLayout?
        val viewShadowOutline: View?
        val inflater = LayoutInflater.from(Application.getInstance())
                .inflate(layoutForExchangeProductBannerLoadableImage, null)

        exchangeProductView = inflater
        // The page is inflated with no parent, so its layout params come from the pager when it is
        // added here.
        container.addView(exchangeProductView)
        productCover = exchangeProductView.findViewById(R.id.imProductCover)
        titleTV = exchangeProductView.findViewById(R.id.exchangeProductTitle)
        timeToExpireTV = exchangeProductView.findViewById(R.id.exchangeProductTime)
        buttonDescriptionTV = exchangeProductView.findViewById(R.id.exchangeableProductButtonDescription)
        authorTV = exchangeProductView.findViewById(R.id.exchangeProductAuthor)
        exchangeProductItemLayout = exchangeProductView.findViewById(R.id.featuredExchangeableProductDetails)
        exchangeProductTouchView = exchangeProductView.findViewById(R.id.translucentBar)
        exchangeProductLayout = exchangeProductView.findViewById(R.id.featuredExchangeableProduct)

        val exchangeProductViewContainer = exchangeProductView.findViewById<ConstraintLayout>(R.id.featuredExchangeableProductLayout)!!

        viewShadowOutline = exchangeProductView.findViewById(R.id.imProductCoverShadowOutline)

        // Tablets scale the page from the screen size. A 1200 x 1600 screen gives a 1000 x 800
        // page and a 256 x 320 shadow outline (1000 / 3.9 and 800 / 2.5, truncated).
        if (Application.getInstance().appData.isTablet) {

            val screenWidth = UIUtil.getScreenWidth()
            val screenHeight = UIUtil.getScreenHeight()
            val size4Width = (screenWidth.toDouble() / 1.2).toInt()
            val size4Height = (screenHeight.toDouble() / 2).toInt()
            val size4TextViewWidth = (size4Width.toDouble() / 3.9).toInt()
            val size4TextViewHeight = (size4Height.toDouble() / 2.5).toInt()
            val size4PaddingRight = 22
            val size4PaddingLeft = 15

            // The cast throws unless this view's params are ViewPager.LayoutParams.
            var params = exchangeProductLayout!!.layoutParams
            params = params as ViewPager.LayoutParams
            params.width = size4Width
            params.height = size4Height

            exchangeProductLayout.layoutParams = params

            // The outline's existing params object is resized in place. The 22 and 15 values
            // become horizontal margins below, in pixels.
            var lp: ViewGroup.LayoutParams? = viewShadowOutline?.layoutParams
            lp?.width = size4TextViewWidth
            lp = viewShadowOutline?.layoutParams
            lp?.height = size4TextViewHeight

            var layoutParams = exchangeProductViewContainer.layoutParams
            layoutParams = layoutParams as ConstraintLayout.LayoutParams

            // setMargins takes left, top, right, bottom, so the first page has the small margin on
            // its left and the last page has it on its right. With one product, position 0 is also
            // lastIndex, and the last-page branch wins.
            if (position == productList.lastIndex){
                layoutParams.setMargins(size4PaddingRight, 10, size4PaddingLeft, 0)
            } else if (position == 0){
                layoutParams.setMargins(size4PaddingLeft, 10, size4PaddingRight, 0)
            } else {
                layoutParams.setMargins(size4PaddingRight, 10, size4PaddingRight, 0)
            }

            exchangeProductViewContainer.layoutParams = layoutParams

        } else {
            var layoutParams = exchangeProductViewContainer.layoutParams
            layoutParams = layoutParams as ConstraintLayout.LayoutParams

            // Phones use fixed margins in the same pattern: the first page gets 10 left and 18
            // right, the last page the reverse, and middle pages 18 on both sides.
            if (position == productList.lastIndex){
                layoutParams.setMargins(18, 10, 10, 0)
            } else if (position == 0){
                layoutParams.setMargins(10, 10, 18, 0)
            } else {
                layoutParams.setMargins(18, 10, 18, 0)
            }

            exchangeProductViewContainer.layoutParams = layoutParams
        }

        // Under the brisatia environment the page gets a black background. Otherwise both the
        // container and the page are transparent.
        if (EnvironmentHelper.isBrisatia()) {
            exchangeProductLayout?.setBackgroundColor(Kite.color.get(R.color.black))
        } else {
            exchangeProductViewContainer?.setBackgroundColor(Color.TRANSPARENT)
            exchangeProductLayout?.setBackgroundColor(Color.TRANSPARENT)
        }


        // The spoken description is the title and author on separate lines.
        exchangeProductView.setContentDescription(productList[position].title + ".\n" + productList[position].author)

        product = productList[position]
        configureImageView(product, productCover, exchangeProductView)

        // Shown as the availability text, a space, the formatted expiry and a period.
        val availabilityText = Kite.string.get(R.string.product_exchange_availability) + " "
        val expireTime =  AppUtil.getExpireDateFromExchangeableProduct(productList[position], false)
        val expireTimeText = availabilityText + expireTime + "."


        titleTV?.setText(productList[position].title)
        // The button label is upper-cased from the string resource.
        buttonDescriptionTV?.setText(Kite.string.get(R.string.exchange_product_button_title).uppercase())
        authorTV?.setText(productList[position].author)
        timeToExpireTV?.setText(expireTimeText)

        timeToExpireTV?.setTextColor(Kite.color.get(R.color.white_translucent_2).toInt())


        exchangeProductItemLayout?.background = AppCompatResources.getDrawable(this.context, R.drawable.exchange_product_layout_background)

        // Each handler captures this page's position and reads listener again when tapped.
        if (this.listener != null) {
            exchangeProductItemLayout?.setOnClickListener {
                listener?.onItemClick(exchangeProductView, productList[position])

            }

            exchangeProductTouchView?.setOnClickListener {
                listener?.onItemExchangeClick(exchangeProductView, productList[position])

            }
        }

        return exchangeProductView

    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is the page view that instantiateItem returned, so the cast to View holds.
        container.removeView(obj as View)
    }

    override fun getPageWidth(position: Int): Float {
        // Each page takes 1 / banner_cols of the pager width; with 2 columns a page is 0.5 wide,
        // so two pages show at once.
        val columns = Application.getInstance().getResources().getInteger(R.integer.banner_cols)

        return 1 / columns.toFloat()
    }

    /**
     * Open so subclasses can change how the cover loads; it does nothing when the layout has no
     * cover view.
     */
    protected open fun configureImageView(product: Product, productCover: ImageView?, exchangeProductView: View) {
        if (productCover != null) {
            val placeholder = R.drawable.ic_product_placeholder

            val width = Kite.dimension.get(R.dimen.cover_rectangular_image_width)
            val height = Kite.dimension.get(R.dimen.cover_rectangular_image_height)
            // The URL is built for the rectangular cover dimensions, truncated to whole pixels by
            // toInt.
            val imageURL = AppUtil.getImageUrlFromNameAndSize(product.catalogId,
                    product.catalogType, product.coverImage, width.toInt(), height.toInt())
            val radius: Int = exchangeProductView.getResources().getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
            // The request is enqueued on the shared loader and completes asynchronously. The
            // grey-tinted placeholder shows meanwhile and is reused on failure, and corners are
            // rounded to the resource radius.
            val loader = SingletonImageLoader.get(productCover.context)
            val request = ImageRequest.Builder(productCover.context)
                .data(imageURL)
                .target(productCover)
                .apply {
                    placeholder(UIUtil.drawableColorChange(placeholder, R.color.grey_800))
                    error(UIUtil.drawableColorChange(placeholder, R.color.grey_800))
                    transformations(RoundedCornersTransformation(radius.toFloat()))
                }
                .build()
            loader.enqueue(request)
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
