/*
 * Shows one radio category: a cover image at the top, a grid of its channels and a pager of
 * related-product tabs, all driven by RadioCategoryDetailViewModel. The fragment is built through
 * newInstance, reads its arguments back in onGetArguments, and in onViewCreated gives the view
 * model the category id and starts collecting its three flows. Each flow has its own handler: load
 * status swaps the loading, content or network views; the channel list rebuilds the grid adapter;
 * the product list rebuilds the tab adapter and pager. Cover sizing is shared state: createAll
 * loads the image, the load callback records its measured size, and changeSizeImageTablet resizes
 * it again on configuration changes.
 */
package br.com.brisatia.ubookapp.ui.radio.detail.views

import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Bundle
import android.renderscript.RenderScript
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.RadioImageTypeEnum
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragmentInTab
import br.com.brisatia.ubookapp.ui.fragment.ImageAnimationFragment
import br.com.brisatia.ubookapp.ui.product.detail.adapters.ProductDetailTabAdapter
import br.com.brisatia.ubookapp.ui.product.detail.views.ProductDetailsRecommendationFragment
import br.com.brisatia.ubookapp.ui.radio.detail.adapters.RadioChannelListAdapter
import br.com.brisatia.ubookapp.ui.radio.detail.adapters.RadioChannelListAdapterListener
import br.com.brisatia.ubookapp.ui.radio.detail.viewmodels.RadioCategoryDetailData
import br.com.brisatia.ubookapp.ui.radio.detail.viewmodels.RadioCategoryDetailViewModel
import br.com.brisatia.ubookapp.utils.CustomTabLayout
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.SizeViewUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import coil.load
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.request.ImageResult
import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brisatia.domain.Product
import com.brisatia.domain.RadioCategory
import com.brisatia.domain.RadioChannel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Registered as the channel adapter's listener, so grid clicks and item sizing calls come back
 * into this fragment.
 */
class RadioCategoryDetailFragment : ImageAnimationFragment(), RadioChannelListAdapterListener {
    private var image: String? = null
    private var categoryId: Long = 0

    private var tabLayout: CustomTabLayout? = null
    private var viewPager: ViewPager2? = null
    private var rvRadioChannel: RecyclerView? = null
    private var imMusicCover: ImageView? = null
    private var tvSubTitle: TextView? = null
    private var tvCategoryTitle: TextView? = null
    private var tabAdapter: ProductDetailTabAdapter? = null
    private var tabLayoutMediator: TabLayoutMediator? = null
    /**
     * Collector jobs started by initObservers, kept so a later call can cancel them before
     * starting new ones.
     */
    private val observerJobs = mutableListOf<Job>()
    private var adapter: RadioChannelListAdapter? = null
    /**
     * Screen height in pixels, derived in createAll from screenHeightDp and the density factor.
     */
    private var heightScreen: Int = 0
    /**
     * Holds 1300 only until the toolbar's posted runnable in createAll replaces it.
     */
    private var constStartBlur = 1300

    /**
     * Created in onViewCreated and destroyed in onDestroyView.
     */
    private var rs: RenderScript? = null

    private val viewModel: RadioCategoryDetailViewModel by viewModels { viewModelFactory }

    private var shadowEffect: RelativeLayout? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_radio_category_detail

    override fun hasToolbarLogo(): Boolean {
        return false
    }

    override fun getToolbarBackgroundColor(): Int {
        return R.color.transparent
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    /**
     * Keys match those written by newInstance; a missing title makes the !! throw, and a missing
     * categoryId reads as 0 under Bundle's default.
     */
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        categoryId = arguments.getLong("categoryId")
        title = arguments.getString("title")!!
        image = arguments.getString("image")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before initObservers so the view model already knows which category to load when its
        // flows are first collected.
        viewModel.categoryId = categoryId
        initObservers()

        rvRadioChannel = view.findViewById(R.id.recyclerView)
        tabLayout = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.viewPager)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)
        collapsingToolbarLayout = view.findViewById(R.id.collapsingToolbarLayout)
        blurView = view.findViewById(R.id.blurLayout)
        shadowEffectLayout = view.findViewById(R.id.shadowEffectLayout)

        if(Application.instance.appData.isTablet)
            // A dimension returned in pixels is passed as a size in pixels, so density is applied
            // only once.
            this.tvCategoryTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX, context?.resources!!.getDimension(R.dimen.title_radio_tablet))
        if (Application.instance.appData.isTablet)
            this.tvSubTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX, context?.resources!!.getDimension(R.dimen.title_radio_category_tablet))
        setupToolbar("")
        setupToolbarTouch()
        setHasOptionsMenu(true)
        showToolbarBackButton(true)

        // RenderScript context tied to this view; onDestroyView releases it.
        rs = RenderScript.create(context)

        showContentView()
    }

    /**
     * Cancelling and clearing first makes this safe to call more than once without stacking
     * duplicate collectors.
     */
    private fun initObservers() {
        observerJobs.forEach { it.cancel() }
        observerJobs.clear()

        // Null emissions are skipped, so a flow's empty starting value changes nothing on screen.
        observerJobs += viewModel.data.onEach { data ->
            data?.let { updateView(it) }
        }.launchIn(lifecycleScope)

        observerJobs += viewModel.channelList.onEach {
            it?.let { it -> updateChannelList(it) }
        }.launchIn(lifecycleScope)

        observerJobs += viewModel.productList.onEach {
            it?.let { it -> updateProductList(it) }
        }.launchIn(lifecycleScope)
    }

    /**
     * Used both for the grid span count and for the per-item height in onUpdateHeightRecyclerView.
     */
    private fun getColumns(): Int {
        return if (Application.instance.appData.isTablet) 4 else 2
    }

    override fun createAll(view: View) {
        super.createAll(view)

        appBarLayout = view.findViewById(R.id.appBarLayout)
        nestedScrollView = view.findViewById(R.id.nestedScrollView)
        imMusicCover = view.findViewById(R.id.imMusicCover)
        tvCategoryTitle = view.findViewById(R.id.tvCategoryTitle)

        context?.let {
            // Standard density factor: densityDpi over the 160 dpi baseline, e.g. 480 dpi gives
            // 3.0.
            densityDpiScreen = it.resources.displayMetrics.densityDpi / 160f
        }

        heightScreen = (UtilKotlin.convertDpToPixel(densityDpiScreen, resources.configuration.screenHeightDp.toFloat())).toInt()

        val toolbar = toolbar
        // Posted so the toolbar has been laid out and its height is real; for example 800 screen
        // dp minus a toolbar height of 150 times 2 columns gives 500 before conversion.
        toolbar?.post {
            val matchHeight = (resources.configuration.screenHeightDp - (toolbar.height * getColumns())).toFloat()
            constStartBlur = (UtilKotlin.convertDpToPixel(densityDpiScreen, matchHeight)).toInt()
        }

        // startTranslationY is recomputed from the screen percentage and the last measured image
        // height and stored for the base class.
        nestedScrollView?.let {
            startTranslationY = SizeViewUtil.putNewValueHeight(
                heightScreenPercent,
                measuredHeightImage,
                densityDpiScreen,
                startTranslationY,
                it
            )
        }

        // Resolves the cover variant of the category image passed in the arguments.
        val radioImageUrl = UtilKotlin.getRadioImageUrl(image, RadioImageTypeEnum.COVER.name, context)

        imMusicCover?.let {
            imMusicCover?.load(radioImageUrl) {
                placeholder(UIUtil.drawableColorChange(R.drawable.ic_radio_details_placeholder, R.color.grey_800))
                listener(object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) {
                    }

                    override fun onCancel(request: ImageRequest) {
                    }

                    override fun onError(request: ImageRequest, result: ErrorResult) {
                    }

                    // Only a successful load triggers resizing; start, cancel and error leave the
                    // view as it is.
                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        // Posted so measuredWidth is read after layout; the width in pixels is
                        // turned back into dp and passed on as the image height.
                        imMusicCover?.post {
                            onUpdateSizeImage(
                                UtilKotlin.convertPixelsToDp(densityDpiScreen, imMusicCover?.measuredWidth?.toFloat() ?: 0f)
                            )
                        }
                    }
                })
            }
        }

        // Both the toolbar title and the large category heading show the same argument title.
        this.tvTitle?.text = title
        this.tvCategoryTitle?.text = title
    }

    /**
     * Maps the view model status onto the base fragment's views; statuses outside the three
     * handled ones are only logged.
     */
    private fun updateView(data: RadioCategoryDetailData) {
        when (data.status) {
            ViewModelDataStatusEnum.LOAD_START -> showLoadingView()
            ViewModelDataStatusEnum.LOAD_SUCCESS -> showContentView()
            ViewModelDataStatusEnum.LOAD_ERROR -> showNetworkView(ResponseUtils.getResponseMessage(data.response))
            else -> LoggerUtil.errorFromClass(CLASS_NAME, "updateView", "Status is not implemented: " + data.status)
        }
    }

    /**
     * A new adapter and layout manager are created for every emission, so the grid always reflects
     * the latest list in full.
     */
    private fun updateChannelList(data: ArrayList<RadioChannel>) {
        adapter = RadioChannelListAdapter(requireContext(), data)
        adapter?.listener = this

        rvRadioChannel?.layoutManager = GridLayoutManager(context, getColumns(), LinearLayout.VERTICAL, false)
        rvRadioChannel?.itemAnimator = DefaultItemAnimator()
        // Zero change duration keeps item updates from cross-fading.
        rvRadioChannel?.itemAnimator?.changeDuration = 0
        rvRadioChannel?.setHasFixedSize(true)
        rvRadioChannel?.adapter = adapter
    }

    /**
     * A new tab adapter is built only while the view exists; when it is not, the existing
     * tabAdapter is reused below.
     */
    private fun updateProductList(data: ArrayList<Product>) {
        if (view != null) {
            shadowEffect?.background?.setColorFilter(
                Kite.color[Application.instance.appData.currentTheme.myProductsShadowEffectColorBlack], PorterDuff.Mode.SRC_IN
            )

            tabAdapter = ProductDetailTabAdapter(this)

            // The related-content tab is added only for a non-empty list, so an empty list leaves
            // an adapter with no tabs.
            if (data.size > 0) {
                tabAdapter?.add(
                    ProductDetailsRecommendationFragment.newInstance(data),
                    Kite.string[R.string.product_detail_fragment_tab_label_related_content_view],
                    0
                )
            }
        }

        tabLayout?.let {
            // Tab theming block; it is only built here, never run
            val updateColors = {
                it.setSelectedTabIndicatorColor(Kite.color[Application.instance.appData.currentTheme.tabIndicatorColor])
                it.setBackgroundColor(Kite.color[Application.instance.appData.currentTheme.tabDetailBackgroundColor])
                it.setTabTextColors(Kite.color[Application.instance.appData.currentTheme.tabTextEnableColor], Kite.color[Application.instance.appData.currentTheme.tabTextEnableColor])
            }
        }

        if (tabAdapter != null && viewPager != null) {
            // The adapter and the TabLayoutMediator are attached again whenever a new tabAdapter
            // is built, so titles and heights come from the adapter the pager shows.
            if (viewPager!!.adapter !== tabAdapter) {
                // The old mediator is detached before the pager gets a new adapter.
                tabLayoutMediator?.detach()
                viewPager!!.adapter = tabAdapter
                // Offscreen limit comes from the adapter's item count, adjusted for low-RAM
                // devices.
                viewPager!!.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(tabAdapter, isLowRamDevice())

                // Each tab gets its visible title and a spoken description mapped by
                // setupTabLayoutAccessibility.
                tabLayoutMediator = TabLayoutMediator(tabLayout!!, viewPager!!) { tab, position ->
                    tab.text = tabAdapter?.getTitle(position).toString()
                    tab.contentDescription = setupTabLayoutAccessibility(tabAdapter!!.getTitle(position)).toString()
                }.apply { attach() }
            }

            // Selecting a tab recomputes which page wraps its content, so the pager's height
            // follows the chosen page.
            tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    updateHeightViewPager(tab.position, view!!)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabReselected(tab: TabLayout.Tab) {

                }
            })
        }
    }

    /**
     * Receives the value passed from the cover load callback and stores it before resizing the
     * cover.
     */
    fun onUpdateSizeImage(heightImage: Float) {
        measuredHeightImage = heightImage

        changeSizeImageTablet()
    }

    /**
     * Lets the view model resume its work whenever this tab becomes visible.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()

        viewModel.onFragmentVisible()

        // Called on every visibility change; initObservers cancels the earlier collectors before
        // starting the same three flows again, so each handler runs once per emission.
        initObservers()
    }

    /**
     * Mirrors onFragmentVisible so the view model can pause when the fragment is hidden.
     */
    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()

        viewModel.onFragmentNotVisible()
    }

    /**
     * The RenderScript context is released and cleared before the base class tears the view down.
     */
    override fun onDestroyView() {
        rs?.destroy()
        rs = null
        super.onDestroyView()
    }

    /**
     * Only the selected page is told to wrap its content and every other page is not, then the
     * pager itself is set to WRAP_CONTENT so it takes that page's height.
     */
    private fun updateHeightViewPager(position: Int, view: View) {
        // Throws if no tab adapter has been built yet, because of the !! on itemCount.
        for (i in 0 until tabAdapter?.itemCount!!) {
            if (position == i) {
                (tabAdapter?.getItem(i) as BaseFragmentInTab).putWrapContentHeight(true, view)
            } else {
                (tabAdapter?.getItem(i) as BaseFragmentInTab).putWrapContentHeight(false, view)
            }
        }

        val matchParent: ViewGroup.LayoutParams? = viewPager?.layoutParams
        matchParent!!.height = LinearLayout.LayoutParams.WRAP_CONTENT
        viewPager?.layoutParams = matchParent
    }

    /**
     * Compares the title with localized tab labels; both chapter labels share one spoken text, and
     * any other title, null included, is returned unchanged.
     */
    private fun setupTabLayoutAccessibility(tabTitle: String?): String? {
        when (tabTitle) {
            Kite.string[R.string.product_detail_fragment_tab_label_chapter_view] ->
                return Kite.string[R.string.accessibility_product_detail_fragment_tab_label_chapter_view]
            Kite.string[R.string.title_detail_chapter_episode] ->
                return Kite.string[R.string.accessibility_product_detail_fragment_tab_label_chapter_view]
            Kite.string[R.string.product_detail_fragment_tab_label_recommended_view] ->
                return Kite.string[R.string.accessibility_product_detail_fragment_tab_label_recommended_view]
            Kite.string[R.string.product_detail_fragment_tab_label_more_info_view] ->
                return Kite.string[R.string.accessibility_product_detail_fragment_tab_label_more_info_view]
            else ->
                return tabTitle
        }
    }

    /**
     * Only the position is forwarded; the view model opens the player for that channel.
     */
    override fun onOpenRadioChannelDetail(view: View, position: Int) {
        viewModel.openPlayer(requireContext(), position)
    }

    /**
     * Sizes each grid cell from the screen width, skipped when the fragment is detached from its
     * context.
     */
    override fun onUpdateHeightRecyclerView(view: View, position: Int) {
        if (context != null) {
            val params = view.layoutParams

            // The dp width is divided by the columns as an Int before scaling, e.g. 411 dp on a
            // phone gives 411 / 2 = 205, times 0.57 = 116.85 dp.
            params.height = UtilKotlin.convertDpToPixel(
                densityDpiScreen,
                (resources.configuration.screenWidthDp / getColumns() * 0.57).toFloat()
            ).toInt()

            view.layoutParams = params
        }
    }

    /**
     * The cover is resized for the new configuration before the base class handles the change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        changeSizeImageTablet()

        super.onConfigurationChanged(newConfig)
    }

    /**
     * Landscape tablets get a fixed-size cover; every other case falls back to full width with
     * wrapped height.
     */
    private fun changeSizeImageTablet() {
        if (Application.instance.appData.isTablet) {
            // Landscape size is half the converted screen height for height and half of 1.25 times
            // it for width, e.g. 800 dp gives 400 dp by 500 dp, a 5:4 cover.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val params = imMusicCover!!.layoutParams
                params.height = UtilKotlin.convertDpToPixel(
                    densityDpiScreen,
                    resources.configuration.screenHeightDp.toFloat()
                ).toInt() / 2
                params.width =
                    UtilKotlin.convertDpToPixel(densityDpiScreen, resources.configuration.screenHeightDp * 1.25f).toInt() / 2

                imMusicCover!!.layoutParams = params
            } else {
                val params = imMusicCover!!.layoutParams
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                params.width = ViewGroup.LayoutParams.MATCH_PARENT

                imMusicCover!!.layoutParams = params
            }
        } else {
            // Phones use the same full-width, wrap-height layout as portrait tablets.
            val params = imMusicCover!!.layoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.width = ViewGroup.LayoutParams.MATCH_PARENT

            imMusicCover!!.layoutParams = params
        }
    }

    companion object {

        /**
         * Writes the three argument keys that onGetArguments reads back.
         */
        @JvmStatic
        fun newInstance(radioCategory: RadioCategory): RadioCategoryDetailFragment {
            val fragment = RadioCategoryDetailFragment()
            val args = Bundle()
            args.putLong("categoryId", radioCategory.id)
            args.putString("title", radioCategory.title)
            args.putString("image", radioCategory.image)
            fragment.arguments = args
            return fragment
        }
    }
}
