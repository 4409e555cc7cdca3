/*
 * Shows a grid of radio categories and an optional featured-channel image, both fed by
 * RadioCategoryListViewModel. The view model exposes three flows, which are collected on the
 * view's lifecycle scope. The load status switches between the loading, content and network-error
 * views. The featured channel is loaded with Coil or hidden. Each category list builds a fresh
 * adapter whose item clicks come back to this fragment. Taps on the featured image or on a
 * category are passed back to the view model, as are visibility changes. A tab double-click clears
 * the parent back stack unless loading is in progress.
 */
package br.com.brisatia.ubookapp.ui.radio.categorylist.views

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import br.com.brisatia.ubookapp.ui.radio.categorylist.adapters.RadioCategoryListAdapter
import br.com.brisatia.ubookapp.ui.radio.categorylist.adapters.RadioCategoryListAdapterListener
import br.com.brisatia.ubookapp.ui.radio.categorylist.viewmodels.RadioCategoryListData
import br.com.brisatia.ubookapp.ui.radio.categorylist.viewmodels.RadioCategoryListViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target
import coil3.request.transformations
import coil3.transform.RoundedCornersTransformation
import com.brisatia.domain.RadioCategory
import com.brisatia.domain.RadioChannel
import com.brisatia.helper.EnvironmentHelper
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

open class RadioCategoryListFragment : BackStackFragment(), RadioCategoryListAdapterListener, FragmentTabDoubleClick {

    /**
     * Scoped to this fragment rather than its view, so the view model and its flows outlive a
     * destroyed view and replay their last values when the view is created again.
     */
    private val viewModel: RadioCategoryListViewModel by viewModels {
        viewModelFactory
    }

    /**
     * Nullable because the views only exist after onViewCreated; the safe calls below make updates
     * do nothing when the views are absent.
     */
    private var rvRadioCategory: RecyclerView? = null
    private var ivFeaturedChannel: ImageView? = null
    private var adapter: RadioCategoryListAdapter? = null
    /**
     * Protected so subclasses of this open class can reach the toolbar logo view.
     */
    protected var ivLogo: ImageView? = null

    /**
     * Analytics
     */
    override fun getScreenTypeForAnalytics(): String {
        return "music"
    }

    override fun getScreenNameForAnalytics(): String {
        return "Music"
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_radio_category_list
    }

    /**
     * onViewCreated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvRadioCategory = view.findViewById(R.id.rvRadioCategory)
        ivLogo = view.findViewById(R.id.ivLogo)
        ivFeaturedChannel = view.findViewById(R.id.ivFeaturedChannel)
        ivFeaturedChannel?.setOnClickListener {
            viewModel.openFeaturedChannel(requireContext())
        }

        setupToolbar(R.string.title_radio)
        showCompanyLogoOnToolbar()
        if (EnvironmentUtil.showBackButtonOnRadio())
            showToolbarBackButton(true)

        showLoadingView()
        // Observers are attached last: a flow that already holds data (a view created again)
        // replays it at once, onto the views looked up above and over the loading view.
        initObservers()
    }

    private fun initObservers() {
        // Each collector runs in viewLifecycleOwner.lifecycleScope, so it is cancelled when the
        // view is destroyed. A null emission is skipped, leaving the screen as it was.
        viewModel.data.onEach { data ->
            data?.let {
                updateView(it)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.featuredChannel.onEach { featureChannel ->
            featureChannel?.let {
                updateFeaturedChannel(it)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.categoryList.onEach { categoryList ->
            categoryList?.let {
                updateCategoryList(it)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun showFeaturedChannel(show: Boolean) {
        ivFeaturedChannel?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The position indexes into the view model's current category list. The analytics event is
     * sent only when that list is non-null, but openSubcategory is called either way.
     */
    override fun onOpenSubcategory(view: View, position: Int) {
        viewModel.categoryList.value?.let {
            AppEvents.onRadioCategoryView(it[position].title)
        }
        viewModel.openSubcategory(requireContext(), position)
    }

    /**
     * Maps the load status onto the base fragment's state views, for example LOAD_ERROR shows the
     * network view with the message read from data.response. Any other status only logs an error
     * and leaves the current view in place.
     */
    private fun updateView(data: RadioCategoryListData) {
        when (data.status) {
            ViewModelDataStatusEnum.LOAD_START -> {
                showLoadingView()
            }

            ViewModelDataStatusEnum.LOAD_SUCCESS -> {
                showContentView()
            }

            ViewModelDataStatusEnum.LOAD_ERROR -> {
                showNetworkView(ResponseUtils.getResponseMessage(data.response))
            }

            else -> {
                LoggerUtil.errorFromClass(
                    CLASS_NAME,
                    "updateView",
                    "Status is not implemented: " + data.status
                )
            }
        }
    }

    private fun updateFeaturedChannel(data: RadioChannel) {
        // An id of zero or below means there is no featured channel; for example, id 0 sets the
        // image to GONE.
        if (data.id > 0) {
            val imgUrl = UtilKotlin.getRadioImageUrl(
                data.featuredThumbnail,
                "FEATURED_THUMBNAIL",
                context
            )
            ivFeaturedChannel?.let {
                // Uses Coil's shared loader with the ImageView as the direct target. The
                // placeholder shows while loading and on failure, and corners are rounded with a
                // radius of 25.
                val imageLoader: ImageLoader = SingletonImageLoader.get(it.context)
                val request = ImageRequest.Builder(it.context)
                    .data(imgUrl)
                    .target(it)
                    .placeholder(R.drawable.ic_radio_placeholder)
                    .error(R.drawable.ic_radio_placeholder)
                    .transformations(RoundedCornersTransformation(25f))
                    .build()
                imageLoader.enqueue(request)
            }
            // Shown right after enqueuing, so the placeholder is visible until the image arrives.
            showFeaturedChannel(true)
        } else {
            showFeaturedChannel(false)
        }
    }

    /**************************************************************************************************
     * Categories list
     */
    private fun updateCategoryList(data: List<RadioCategory>) {
        // Every emission replaces the adapter and layout manager instead of updating the existing
        // ones. Setting the listener routes item clicks to onOpenSubcategory.
        adapter = RadioCategoryListAdapter(requireContext(), data).also {
            it.listener = this
        }
        rvRadioCategory?.layoutManager = GridLayoutManager(context, getColumns())
        rvRadioCategory?.setHasFixedSize(true)

        if (EnvironmentHelper.isMusicApp()) {
            // The cast requires the RecyclerView's layout params to be LinearLayout.LayoutParams.
            // The bottom margin is set to the navigation bar height only in the music app.
            val params = rvRadioCategory?.layoutParams as LinearLayout.LayoutParams
            params.bottomMargin = UIUtil.getNavigationBarHeight(requireActivity())
            rvRadioCategory?.layoutParams = params
        }

        rvRadioCategory?.adapter = adapter
    }

    /**
     * Four columns on tablets and two otherwise, so a phone with 6 categories shows 3 rows.
     */
    private fun getColumns(): Int {
        return if (Application.getInstance().appData.isTablet) {
            4
        } else {
            2
        }
    }

    override fun hasToolbarLogo(): Boolean {
        // The toolbar logo is shown in every environment except Brisatia.
        return !EnvironmentHelper.isBrisatia()
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    /**
     * Fragment Visibility Changes
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        viewModel.onFragmentVisible()
        AppEvents.onRadioViewUnique()
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        viewModel.onFragmentNotVisible()
    }

    /**************************************************************************************************
     * Init
     */
    companion object {

        /**
         * New Instance
         */
        fun newInstance(): RadioCategoryListFragment {
            return RadioCategoryListFragment()
        }
    }

    /**************************************************************************************************
     * onTabDoubleClick
     */
    override fun onTabDoubleClick() {
        // Ignored while the loading view is showing. Otherwise one pop is requested per entry
        // counted when the loop starts, for example 3 entries give three popBackStack calls.
        // popBackStack is asynchronous, so the count does not shrink during the loop.
        if (isLoading()) {
            return
        }
        // Pops every entry of the parent back stack
        for (i in 0 until parentFragmentManager.backStackEntryCount) {
            parentFragmentManager.popBackStack()
        }
    }
}
