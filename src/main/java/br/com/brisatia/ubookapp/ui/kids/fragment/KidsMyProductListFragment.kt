/*
 * Shows a kids-themed grid of MyProduct items on top of MyProductListFragment, which supplies the
 * loading, syncing and list handling, while this class overrides layouts, colors, analytics names
 * and a few behaviors. The sync load state is read from and written to the application-wide
 * appData, so it does not depend on this fragment instance. Swipe-to-refresh calls back into
 * onRefresh, which reruns refresh. Tapping an item opens the product through AppUtil.openProduct,
 * whose listener builds a KidsPlayerActivity intent, so playback stays in the kids player.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.KidsMyProductListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.listener.OpenProductListener
import br.com.brisatia.ubookapp.ui.activity.KidsPlayerActivity
import br.com.brisatia.ubookapp.ui.fragment.MyProductListFragment
import br.com.brisatia.ubookapp.ui.recyclerview.EqualSpacingItemDecoration
import br.com.brisatia.ubookapp.utils.AppUtil

import com.brisatia.domain.MyProduct
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.util.Logger

class KidsMyProductListFragment : MyProductListFragment(), KidsDialogFragment.KidsDialogListener {

    override fun getScreenNameForAnalytics() = "Kids (${getTabName()})"
    override fun getScreenTypeForAnalytics() = "kids-list"
    override fun getFragmentLayout() = R.layout.kids_fragment_my_product_list
    override fun getLayoutForAdapter() = R.layout.kids_list_item_my_product
    /**
     * Returns null while the fragment has no context; columns sets the grid's span count.
     */
    override fun getLayoutManager() = context?.let { GridLayoutManager(it, columns) }
    override fun getViewBackgroundColor() = R.color.kidsBackground
    override fun getMyProductAccessSource() = "FavoriteKids"
    override fun getLoadingViewProgressBarColor() = R.color.white
    override fun getToolbarBackgroundColor() = R.color.kidsBackground
    override fun getToolbarTextColor() = R.color.white
    override fun getCanShowSticker() = false

    /**
     * The same -2L list id is given to the adapter and to the player intent in onItemClick, so
     * changing it here alone leaves the two out of step.
     */
    override fun getMyProductListId() = -2L
    override fun getSearchTerms() = ""

    /**
     * Kept on Application.instance.appData rather than in the fragment, so every instance of this
     * screen shares the state and it outlives recreation of the fragment.
     */
    override fun getSyncRemoteDataLoadState(): LoadStateEnum {
        return Application.instance.appData.kidsMyProductListRemoteDataLoadState
    }

    override fun setSyncRemoteDataLoadState(loadState: LoadStateEnum) {
        Application.instance.appData.kidsMyProductListRemoteDataLoadState = loadState
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this registration, pulling down the list would not reach onRefresh.
        swipeRefreshLayout?.setOnRefreshListener(this)
        swipeRefreshLayout?.setColorSchemeResources(R.color.kidsThemePrimary, R.color.kidsThemeSecondary)
    }

    override fun createAdapter() {
        // listData must already be non-null here or the !! throws; the fragment itself receives
        // the adapter's item clicks.
        adapter = KidsMyProductListAdapter(requireContext(), listData!!, getLayoutForAdapter(), getMyProductListId(), getCanShowSticker())
        adapter?.setListener(this)
        adapter?.setHasStableIds(true)
    }

    /**
     * Attaches whatever adapter is current, so createAdapter has to run before this or the list
     * starts with no adapter.
     */
    override fun createList(view: View) {
        list = view.findViewById(R.id.rvMyProductList)
        list?.let {
            it.layoutManager = getLayoutManager()
            it.itemAnimator = DefaultItemAnimator()
            it.addItemDecoration(EqualSpacingItemDecoration(16, 2))
            it.adapter = adapter
        }
    }

    override fun onRefresh() {
        Logger.d("[KidsMyProductListFragment : onRefresh]")
        refresh()
    }

    override fun hideExtraLoadingControls() {
        super.hideExtraLoadingControls()
        // Also stops the swipe spinner whenever the base hides its loading controls.
        swipeRefreshLayout?.isRefreshing = false
    }

    override fun onItemClick(view: View, myProduct: MyProduct) {
        // The preview decision is made from the product alone, with null as the second argument.
        val needUsePreview = CustomerHelper.needUsePreview(myProduct.product, null)
        AppUtil.openProduct(
            requireContext(),
            myProduct.product,
            -1,
            null,
            -1,
            needUsePreview,
            null,
            -2L,
            true,
            "FeaturedKids",
            ReferenceAction("my-list", "minha lista"),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
            null,
            ReferenceAction("my-list", "pricing-page"),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
            object : OpenProductListener {
                // Ignores the listId passed in and always uses -2L, and takes the product from the
                // clicked item rather than from the product parameter.
                override fun getPlayerIntent(
                    context: Context?,
                    product: Product?,
                    chapterIndex: Int,
                    time: Int,
                    listId: Long
                ): Intent {
                    return KidsPlayerActivity.newIntent(context!!, myProduct.product, chapterIndex, time, -2L)
                }
            })
    }

    override fun onItemLongClick(view: View, position: Int): Boolean {
        // Long presses are reported as not handled, so no action is attached to them.
        return false
    }

    override fun onCloseKidsDialogFragment(success: Boolean, source: Int) {
    }

    companion object {
        /**
         * The content type is only placed in the arguments under "contentType"; this class does
         * not read it itself.
         */
        fun newInstance(contentType: String): KidsMyProductListFragment {
            val bundle = Bundle()
            bundle.putString("contentType", contentType)
            val fragment = KidsMyProductListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
