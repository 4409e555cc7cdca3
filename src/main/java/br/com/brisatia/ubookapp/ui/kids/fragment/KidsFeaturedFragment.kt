/*
 * Kids-mode version of the featured screen, built on BaseFeaturedFragment. It supplies the kids
 * layout, white-on-kidsBackground colours and kids analytics names, and it turns off ads and
 * stickers. It also swaps in KidsFeaturedDataAdapter. Banner taps and item taps both end in
 * AppUtil.openProduct with the fixed source "FeaturedKids" and list id -2L. Each call passes a
 * listener that builds KidsPlayerActivity intents, so playback opens in the kids player.
 * Subclasses only preset screenName, featuredTab or the screen type.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.FeaturedDataAdapter
import br.com.brisatia.ubookapp.adapter.KidsFeaturedDataAdapter
import br.com.brisatia.ubookapp.listener.OpenProductListener
import br.com.brisatia.ubookapp.model.FeaturedDataItem
import br.com.brisatia.ubookapp.ui.activity.KidsPlayerActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFeaturedFragment
import br.com.brisatia.ubookapp.utils.AppUtil

import com.brisatia.domain.FeaturedData
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.MyProductSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class KidsFeaturedFragment : BaseFeaturedFragment() {
    companion object {
        /**
         * Stores the name in the arguments bundle under the "screenName" key. The subclasses below
         * use their own no-argument factories and override screenName instead.
         */
        fun newInstance(screenName: String): KidsFeaturedFragment {
            val fragment = KidsFeaturedFragment()
            val args = Bundle()
            args.putString("screenName", screenName)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.kids_fragment_featured
    }

    /**
     * Wraps screenName, so "kids-ebooks" gives "Kids (kids-ebooks)". Kotlin string templates
     * render a null screenName as "null".
     */
    override fun getScreenNameForAnalytics() = "Kids (${screenName})"
    override fun getScreenTypeForAnalytics() = "kids"
    override fun getLoadingViewProgressBarColor() = R.color.white
    override fun getToolbarBackgroundColor() = R.color.kidsBackground
    override fun getToolbarTextColor() = R.color.white
    override fun getViewBackgroundColor() = R.color.kidsBackground
    override fun hasAds() = false
    /**
     * Matches the "FeaturedKids" source string that both openProduct calls pass.
     */
    override val productAccessSource: String? = "FeaturedKids"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base setup must run first; only then are the list layout manager and the toolbar
        // adjusted.
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, including after a configuration change.
        SharedDataHelper.setStartOnKidsMode(true)
        // The list is nullable, so the safe call leaves the layout manager unset when the base has
        // no list bound.
        list?.layoutManager = LinearLayoutManager(activity)
        setupToolbar("")
    }

    override fun createFeaturedFragmentAdapter(
        context: Context,
        listData: ArrayList<FeaturedDataItem>?,
        canShowSticker: Boolean,
    ): FeaturedDataAdapter {
        // Builds the same ReferenceScreen (analytics type and name) twice and passes it in both
        // screen slots. The canShowSticker argument is not forwarded.
        return KidsFeaturedDataAdapter(context, listData,
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
    }

    override fun doBannerTypeBookAction(product: Product?, refAction: ReferenceAction?) {
        // A null product makes the tap a no-op.
        product?.let { item ->
            val needUsePreview = CustomerHelper.needUsePreview(item, null)

            // The screen reference is rebuilt from this fragment's analytics values, whereas the
            // item-click path forwards the caller's refScreen.
            AppUtil.openProduct(
                requireContext(),
                item,
                -1,
                null,
                -1,
                needUsePreview,
                null,
                -2L,
                true,
                "FeaturedKids",
                refAction,
                ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
                null,
                ReferenceAction("kids-home", "pricing-page"),
                ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
                object : OpenProductListener {
                    override fun getPlayerIntent(
                        context: Context?,
                        product: Product?,
                        chapterIndex: Int,
                        time: Int,
                        listId: Long
                    ): Intent {
                        // The listId parameter is ignored. The player gets the same -2L list id
                        // passed to openProduct.
                        return KidsPlayerActivity.newIntent(context!!, product!!, chapterIndex, time, -2L)
                    }
                }
            )
        }
    }

    override fun doProductItemClickAction(
        view: View,
        product: Product,
        featuredData: FeaturedData,
        currentItem: Int,
        position: Int,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?
    ) {
        // Recording the product on the IO dispatcher is not awaited, so openProduct below runs
        // without waiting for it.
        launch(Dispatchers.IO) {
            MyProductSystemService.add(product.catalogId, 0L, -2L, false)
        }

        val needUsePreview = CustomerHelper.needUsePreview(product, null)

        AppUtil.openProduct(
            requireContext(),
            product,
            -1,
            null,
            -1,
            needUsePreview,
            null,
            -2L,
            true,
            "FeaturedKids",
            refAction,
            refScreen,
            null,
            ReferenceAction("kids-home", "pricing-page"),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
            object : OpenProductListener {
                override fun getPlayerIntent(
                    context: Context?,
                    product: Product?,
                    chapterIndex: Int,
                    time: Int,
                    listId: Long
                ): Intent {
                    return KidsPlayerActivity.newIntent(context!!, product!!, chapterIndex, time, -2L)
                }
            }
        )
    }

    /**
     * Stickers are always off for kids screens.
     */
    override fun getCanShowSticker(): Boolean {
        return false
    }
}
