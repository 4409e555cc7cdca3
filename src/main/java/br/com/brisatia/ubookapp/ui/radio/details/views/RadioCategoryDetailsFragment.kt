/*
 * Shows a radio category's detail screen: a cover image header, a grid of the category's channels
 * and a tabbed pager of related products. The category id, title and image arrive through the
 * arguments bundle built by newInstance and read back in onGetArguments. onViewCreated hands the
 * id to the view model and starts collecting three flows: status goes to updateView, channels to
 * updateChannelList and products to updateProductList. The cover loads asynchronously through
 * Coil, and on success its measured size is stored and changeImageSize resizes it for tablet or
 * phone and orientation. Channel taps come back through the adapter listener and open the player,
 * the subscription page or an alert, depending on access.
 */
package br.com.brisatia.ubookapp.ui.radio.details.views

import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.extensions.setupBlur
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragmentInTab
import br.com.brisatia.ubookapp.ui.fragment.ImageAnimationFragment
import br.com.brisatia.ubookapp.ui.radio.details.adapters.RadioChannelListAdapter
import br.com.brisatia.ubookapp.ui.radio.details.adapters.RadioChannelListAdapterListener
import br.com.brisatia.ubookapp.ui.radio.details.adapters.RadioTabAdapter
import br.com.brisatia.ubookapp.ui.radio.details.viewmodels.RadioCategoryDetailsData
import br.com.brisatia.ubookapp.ui.radio.details.viewmodels.RadioCategoryDetailsViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.CustomTabLayout
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.SizeViewUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin

import coil3.SingletonImageLoader
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.placeholder
import coil3.request.target

import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brisatia.domain.Product
import com.brisatia.domain.RadioCategory
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Implements the channel adapter's listener so taps and per-item height requests from the grid are
 * handled here.
 */
open class RadioCategoryDetailsFragment : ImageAnimationFragment(), RadioChannelListAdapterListener {

	/**
	 * ViewModel
	 */
	private val viewModel by viewModels<RadioCategoryDetailsViewModel> { viewModelFactory }

	/**
	 * Components
	 */
	private var imMusicCover: ImageView? = null
	private var rvRadioChannel: RecyclerView? = null
	private var tabLayout: CustomTabLayout? = null
	private var viewPager: ViewPager2? = null
	private var tvCategoryTitle: TextView? = null
	private var tvSubTitle: TextView? = null
	private var shadowEffect: RelativeLayout? = null
	/**
	 * Holds this default until createAll's posted toolbar callback overwrites it with a value
	 * converted to pixels.
	 */
	private var constStartBlur = 1300

	/**
	 * Adapter
	 */
	private var adapter: RadioChannelListAdapter? = null

	/**
	 * Objects
	 */
	private var categoryId: Long = 0
	/**
	 * Raw image value from the arguments, turned into a cover URL with the "COVER" variant in
	 * createAll.
	 */
	private var image: String? = null
	/**
	 * Screen height in pixels, computed in createAll from screenHeightDp and the screen density.
	 */
	private var heightScreen: Int = 0

	/**
	 * Adapters
	 */
	private var tabAdapter: RadioTabAdapter? = null

	override fun getToolbarBackgroundColor(): Int = R.color.transparent

	override fun getFragmentLayout(): Int = R.layout.fragment_radio_category_details

	override fun onGetArguments(arguments: Bundle) {
		super.onGetArguments(arguments)
		categoryId = arguments.getLong("categoryId")
		// Requires a non-null "title" in the bundle, or this throws; newInstance stores
		// radioCategory.title under this key.
		title = arguments.getString("title")!!
		image = arguments.getString("image")
	}

	override fun getScreenNameForAnalytics(): String = "Music ($title)"

	override fun getScreenTypeForAnalytics(): String = "music-playlist"

	/**
	 * Column count shared by the grid span, the item height in onUpdateHeightRecyclerView and the
	 * blur offset in createAll.
	 */
	private val columns: Int
		get() {
			if (Application.instance.appData.isTablet) {
				return 4
			} else {
				return 2
			}
		}

	override fun hasToolbarLogo(): Boolean = false

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Passes the id read from the arguments to the view model before initObservers starts
		// collecting its flows.
		viewModel.categoryId = categoryId
		initObservers()
		rvRadioChannel = view.findViewById(R.id.recyclerView)
		tabLayout = view.findViewById(R.id.tabs)
		viewPager = view.findViewById(R.id.viewPager)
		tvTitle = view.findViewById(R.id.tvTitle)
		tvSubTitle = view.findViewById(R.id.tvSubTitle)
		collapsingToolbarLayout = view.findViewById(R.id.collapsingToolbarLayout)
		blurView = view.findViewById(R.id.blurLayout)
		blurView?.setupBlur(view as ViewGroup)
		shadowEffectLayout = view.findViewById(R.id.shadowEffectLayout)
		// getDimension returns pixels, so the text size is set with COMPLEX_UNIT_PX rather than
		// sp.
		if (Application.instance.appData.isTablet) {
			tvCategoryTitle?.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				(context?.resources!!.getDimension(R.dimen.title_radio_tablet))
			)
		}
		if (Application.instance.appData.isTablet) {
			tvSubTitle?.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				(context?.resources!!.getDimension(R.dimen.title_radio_category_tablet))
			)
		}
		setupToolbar(title)
		setupToolbarTouch()
		setHasOptionsMenu(true)
		showToolbarBackButton(true)
		showContentView()
	}

	/**
	 * Collection is tied to viewLifecycleOwner, so this must run once the view exists, as it does
	 * from onViewCreated; subclasses may override it.
	 */
	open fun initObservers() {
		// Null emissions are skipped; collection follows the fragment view's lifecycleScope.
		viewModel?.data?.onEach { data ->
			data?.let { updateView(it) }
		}?.launchIn(viewLifecycleOwner.lifecycleScope)
		viewModel?.channelList?.onEach { data ->
			data?.let { updateChannelList(it) }
		}?.launchIn(viewLifecycleOwner.lifecycleScope)
		viewModel?.productList?.onEach { data ->
			data?.let { updateProductList(it) }
		}?.launchIn(viewLifecycleOwner.lifecycleScope)
	}

	override fun createAll(view: View) {
		super.createAll(view)
		appBarLayout = view.findViewById(R.id.appBarLayout)
		nestedScrollView = view.findViewById(R.id.nestedScrollView)
		imMusicCover = view.findViewById(R.id.imMusicCover)
		tvCategoryTitle = view.findViewById(R.id.tvCategoryTitle)
		densityDpiScreen = UIUtil.getScreenDensityDpi(requireContext())
		heightScreen = UtilKotlin.convertDpToPixel(densityDpiScreen, this.resources.configuration.screenHeightDp.toFloat()).toInt()
		// Posting waits until the toolbar is laid out, so its height is measured rather than zero.
		toolbar?.post {
			// Example on a phone (2 columns): an 800 screenHeightDp with a 56-pixel toolbar gives
			// 800 - 112 = 688, which is then converted as dp into pixels for constStartBlur.
			val blurViewHeight: Int = resources.configuration.screenHeightDp - (toolbar!!.height * columns)
			constStartBlur = UtilKotlin.convertDpToPixel(densityDpiScreen, blurViewHeight.toFloat()).toInt()
		}
		nestedScrollView?.let {
			// Recomputes the inherited startTranslationY from the screen-height percentage, the
			// current measured image height and the density.
			startTranslationY = SizeViewUtil.putNewValueHeight(heightScreenPercent, measuredHeightImage, densityDpiScreen, startTranslationY, it)
		}
		val urlImage = UtilKotlin.getRadioImageUrl(image, "COVER", context)
		imMusicCover?.let { imageView ->
			val imageLoader = SingletonImageLoader.get(imageView.context)
			val imageRequest = ImageRequest.Builder(imageView.context)
				.data(urlImage)
				.target(imageView)
				.apply {
					// While loading, the view shows the radio placeholder drawable tinted
					// grey_800.
					placeholder(
						UIUtil.drawableColorChange(
							R.drawable.ic_radio_details_placeholder,
							R.color.grey_800
						)
					)
					listener(object : ImageRequest.Listener {
						override fun onStart(request: ImageRequest) {}
						// Posting lets the image view finish layout first; its measured width,
						// converted to dp, is passed on as the image height, and a missing view
						// yields 0.
						override fun onSuccess(request: ImageRequest, result: SuccessResult) {
							imMusicCover?.post {
								onUpdateSizeImage(UtilKotlin.convertPixelsToDp(densityDpiScreen, (imMusicCover?.measuredWidth?.toFloat() ?: 0f)))
							}
						}
						override fun onCancel(request: ImageRequest) {}
						override fun onError(request: ImageRequest, result: ErrorResult) {}
					})
				}
				.build()
			// Runs asynchronously; the listener above fires after this method has returned.
			imageLoader.enqueue(imageRequest)
		}
		tvTitle?.text = title
		tvCategoryTitle?.text = title
	}

	/**
	 * Maps each load status to the matching base-class view; any other status is only logged under
	 * CLASS_NAME.
	 */
	protected fun updateView(data: RadioCategoryDetailsData) {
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
					"Status is not implemented: ${data.status}"
				)
			}
		}
	}

	/**
	 * Each emission builds a new adapter and grid layout, replacing the previous list rather than
	 * updating it.
	 */
	protected fun updateChannelList(data: ArrayList<RadioChannel>) {
		val context = requireContext()
		adapter = RadioChannelListAdapter(context, data)
		adapter?.listener = this
		rvRadioChannel?.layoutManager = GridLayoutManager(context, columns)
		rvRadioChannel?.itemAnimator = DefaultItemAnimator()
		// A zero change duration removes the cross-fade on item updates.
		rvRadioChannel?.itemAnimator?.changeDuration = 0
		rvRadioChannel?.setHasFixedSize(true)
		rvRadioChannel?.adapter = adapter
	}

	/**
	 * Tabs are built only while the fragment has a view; a related-content page is added at index
	 * 0 only when the product list is non-empty.
	 */
	private fun updateProductList(data: ArrayList<Product>) {
		if (view != null) {
			val background = shadowEffect?.background
			background?.colorFilter = PorterDuffColorFilter(
				Kite.color[Application.instance.appData.currentTheme.myProductsShadowEffectColorBlack],
				PorterDuff.Mode.SRC_IN
			)
			tabAdapter = RadioTabAdapter(this)
			if (data.size > 0 && tabAdapter != null) {
				tabAdapter?.add(
					RadioRecommendationFragment.newInstance(
						data,
						ReferenceAction("related-content", title),
						ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
					), Kite.string[R.string.product_details_tab_related_content], 0
				)
			}
		}
		tabLayout?.let {
			it.setSelectedTabIndicatorColor(Kite.color[Application.instance.appData.currentTheme.tabIndicatorColor])
			it.setBackgroundColor(Kite.color[Application.instance.appData.currentTheme.tabDetailBackgroundColor])
			// Selected and unselected tabs get the same text color, so selection is shown only by
			// the indicator.
			it.setTabTextColors(
				Kite.color[Application.instance.appData.currentTheme.tabTextEnableColor],
				Kite.color[Application.instance.appData.currentTheme.tabTextEnableColor]
			)
		}
		if (tabAdapter != null) {
			viewPager?.let {
				// The pager adapter and TabLayoutMediator are attached only when the pager has no
				// adapter yet; later calls keep that first setup.
				if (it.adapter == null) {
					it.adapter = tabAdapter
					// Sets the page limit from the adapter's item count via UIUtil, so every tab
					// page can stay alive off screen.
					it.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(
						tabAdapter,
						false
					)
					tabLayout?.let { tabLayout ->
						TabLayoutMediator(tabLayout, it) { tab, position ->
							tabAdapter?.let { adapter ->
								tab.text = adapter.getTitle(position)
								// Uses the accessibility label mapped from the tab title as the
								// content description.
								tab.contentDescription =
									setupTabLayoutAccessibility(adapter.getTitle(position)).toString()
							}
						}.attach()
					}
				}
				tabLayout?.let {
					it.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
						override fun onTabSelected(tab: TabLayout.Tab) {
							// On selection, the chosen page wraps its content and the others do
							// not, so the pager height follows the visible tab.
							updateHeightViewPager(tab.position, view!!)
						}

						override fun onTabUnselected(tab: TabLayout.Tab) {}
						override fun onTabReselected(tab: TabLayout.Tab) {}
					})
				}
			}
		}
	}

	/**
	 * Stores the measured size in the inherited field before resizing, because changeImageSize
	 * reads layout state derived from it.
	 */
	private fun onUpdateSizeImage(heightImage: Float) {
		measuredHeightImage = heightImage
		changeImageSize()
	}

	/**
	 * Forwards visibility changes to the view model after the base class has handled them.
	 */
	override fun onFragmentVisible() {
		super.onFragmentVisible()
		viewModel.onFragmentVisible()
	}

	override fun onFragmentNotVisible() {
		super.onFragmentNotVisible()
		viewModel.onFragmentNotVisible()
	}

	/**
	 * Each tab page must be a BaseFragmentInTab or the cast throws; the pager's layout params are
	 * reassigned to request a new layout at wrap_content height.
	 */
	private fun updateHeightViewPager(position: Int, view: View) {
		val adapter = tabAdapter ?: return
		for (i in 0 until adapter.itemCount) {
			if (position == i) {
				(tabAdapter?.getItem(i) as BaseFragmentInTab).putWrapContentHeight(true, view)
			} else {
				(tabAdapter?.getItem(i) as BaseFragmentInTab).putWrapContentHeight(false, view)
			}
		}
		viewPager?.layoutParams?.let {
			it.height = RelativeLayout.LayoutParams.WRAP_CONTENT
			viewPager?.layoutParams = it
		}
	}

	/**
	 * Known tab titles map to their accessibility labels; any other title, including the
	 * related-content tab added here, and null pass through unchanged.
	 */
	private fun setupTabLayoutAccessibility(tabTitle: String?): String? {
		return when (tabTitle) {
			Kite.string[R.string.product_details_tab_chapters] ->
				Kite.string[R.string.accessibility_product_detail_fragment_tab_label_chapter_view]
			Kite.string[R.string.product_details_tab_recommended] ->
				Kite.string[R.string.accessibility_product_detail_fragment_tab_label_recommended_view]
			Kite.string[R.string.product_details_tab_more_info] ->
				Kite.string[R.string.accessibility_product_detail_fragment_tab_label_more_info_view]
			else -> tabTitle
		}
	}

	override fun onOpenRadioChannelDetails(view: View, position: Int) {
		// Looks up the channel by the adapter position in the view model's current list; nothing
		// happens if the list is null.
		val radioChannel = viewModel.channelList.value?.get(position)
		if (radioChannel != null) {
			// Channels the customer can access open the player; otherwise the subscription page or
			// a no-access alert is shown, depending on the environment.
			if (CustomerHelper.canAccessRadioChannel(radioChannel))
				viewModel.openPlayer(requireContext(), position)
			else {
				if (EnvironmentUtil.showSubscriptionPopup())
					AppUtil.goToSubscription(
						context,
						null,
						null,
						ReferenceAction("music-block", "pricing-page"),
						ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
					)
				else
					UIUtil.showSingleChoiceAlert(
						context,
						Kite.string[R.string.dialog_dont_have_access_to_content],
						Kite.string[R.string.dialog_title],
						Kite.string[R.string.dialog_ok_button]
					)
			}
		}
	}

	override fun onUpdateHeightRecyclerView(view: View, position: Int) {
		if (context != null) {
			val layoutParams = view.layoutParams
			// screenWidthDp / columns is integer division, applied before the 0.57 factor: 400 dp
			// on a phone gives 200 * 0.57 = 114 dp, and 1000 dp on a tablet gives 250 * 0.57 =
			// 142.5 dp, each converted to pixels.
			layoutParams.height = UtilKotlin.convertDpToPixel(
				densityDpiScreen,
				(this.resources.configuration.screenWidthDp / columns * 0.57).toFloat()
			).toInt()
			view.layoutParams = layoutParams
		}
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		// Resizes the cover from the current configuration before the base class handles the
		// change.
		changeImageSize()
		super.onConfigurationChanged(newConfig)
	}

	/**
	 * Tablet landscape gives the cover a fixed size at a 1.25 width-to-height ratio, e.g. 600 dp
	 * screen height gives 300 dp high by 375 dp wide in pixels; all other cases wrap height and
	 * fill the width.
	 */
	private fun changeImageSize() {
		if (Application.instance.appData.isTablet) {
			if (Application.instance.appData.isLandscapeOrientation) {
				// Unlike the other branches, this dereferences imMusicCover directly, so it
				// requires createAll to have bound the view.
				val layoutParams = imMusicCover!!.layoutParams
				layoutParams.height = UtilKotlin.convertDpToPixel(
					densityDpiScreen, (this.resources.configuration.screenHeightDp).toFloat()
				).toInt() / 2
				layoutParams.width = UtilKotlin.convertDpToPixel(
					densityDpiScreen,
					(this.resources.configuration.screenHeightDp * 1.25f)
				).toInt() / 2
				imMusicCover?.layoutParams = layoutParams
			} else {
				imMusicCover?.layoutParams?.let { layoutParams ->
					layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
					layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
					imMusicCover?.layoutParams = layoutParams
				}
			}
		} else {
			imMusicCover?.layoutParams?.let { layoutParams ->
				layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
				layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
				imMusicCover?.layoutParams = layoutParams
			}
		}
	}

	override fun registerForEventBus(): Boolean = true

	companion object {
		/**
		 * Create new instance
		 *
		 * @return RadioCategoryDetailsFragment
		 */
		@JvmStatic
		fun newInstance(radioCategory: RadioCategory): RadioCategoryDetailsFragment {
			// The bundle keys must match those read in onGetArguments.
			val fragment = RadioCategoryDetailsFragment()
			val args = Bundle()
			args.putLong("categoryId", radioCategory.id)
			args.putString("title", radioCategory.title)
			args.putString("image", radioCategory.image)
			fragment.arguments = args
			return fragment
		}
	}
}
