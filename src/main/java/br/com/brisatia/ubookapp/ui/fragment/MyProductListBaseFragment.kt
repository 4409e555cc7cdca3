/*
 * Shows the user's saved products as a grid and keeps it in step with a remote sync and the
 * download queue. The filter and sort state lives in protected fields. loadDataFromLocalDatabase
 * runs a repository search with those fields on the calling background thread, then hands the
 * result to the adapter on the main thread and picks the content, empty or loading view.
 * onLoadNewData runs loadNewDataInBackground, which may set the app-wide sync state to LOADING,
 * call the remote list update and set the state to LOADED. Meanwhile
 * startBackgroundProductListUpdate re-reads the local database every two seconds until that state
 * leaves LOADING. The fragment's own remoteDataLoadState only stops local reloads from
 * overlapping, while adapter callbacks do the service work on IO and refresh on Main.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.MyProductListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.dialog.FilterMyProductDialogFragment
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.enums.ScreenTypeEnum
import br.com.brisatia.ubookapp.event.EventChangeFeaturedTab
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.ui.dialog.GenericDialogFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.domain.MyProduct
import com.brisatia.domain.MyProductSearchOptions
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.enumerator.SearchParamDownloadedTypeEnum
import com.brisatia.enumerator.SearchParamOrderAscendingTypeEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.DownloadQueueSystemService

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.brisatia.systemservice.MyProductSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.enumerator.DownloadStateEnum
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.utils.AppEvents
import com.brisatia.domain.ReferenceProduct

/**
 * Subclasses narrow the list by overriding getMyProductListId, getSearchTerms, getTabName and the
 * layout and state hooks. The defaults use list id -1, no search terms and the access source
 * "Favorite".
 */
@Suppress("DEPRECATION")
open class MyProductListBaseFragment : BaseFragment(), MyProductListAdapter.MyProductListListener {

	/**
	 * Built in createAdapter, which must run before createList attaches it to the RecyclerView. It
	 * stays null until onViewCreated.
	 */
	var adapter: MyProductListAdapter? = null
	/**
	 * Found by the id rvMyProductList in createList.
	 */
	var list: RecyclerView? = null
	/**
	 * Reset to an empty list in createAll and replaced by each non-null search result. The adapter
	 * only receives it through updateItems on the main thread.
	 */
	var listData: ArrayList<MyProduct>? = null

	/**
	 * True while the polling coroutine runs, so a second call to startBackgroundProductListUpdate
	 * returns at once instead of starting another loop.
	 */
	private var backgroundProductListUpdateStarted: Boolean = false
	/**
	 * Filter and sort state read by loadDataFromLocalDatabase and changed by the filter dialog
	 * callbacks. The defaults cover every catalog type, ignore download state and sort by "latest"
	 * descending.
	 */
	protected var filterCreditType: Boolean = false
	/**
	 * Nullable, but loadDataFromLocalDatabase replaces a null or empty value with a fresh empty
	 * list before searching.
	 */
	protected var filterCatalogType: ArrayList<String>? = ArrayList()
	protected var filterDownloaded: Boolean = false
	protected var filterSortField: String = "latest"
	protected var filterSortFieldAscending: SearchParamOrderAscendingTypeEnum = SearchParamOrderAscendingTypeEnum.DESCENDING
	/**
	 * Index of the sort option reported by the dialog. The dialog itself is re-created from
	 * filterSortField, not from this index.
	 */
	protected var filterSortIndex: Int = 0

	protected open fun getLayoutForAdapter(): Int = R.layout.list_item_my_product

	/**
	 * Returns a grid with 4 columns on tablets and 2 otherwise, based on the application data
	 * flag. When the fragment has no context it returns null, and the list gets no layout manager.
	 */
	protected open fun getLayoutManager(): RecyclerView.LayoutManager? {
		if (context != null) {
			val spanCount = if (Application.getInstance().appData.isTablet) 4 else 2
			return GridLayoutManager(context, spanCount)
		}
		return null
	}

	/**
	 * Empty by default, so the search is not narrowed by text.
	 */
	protected open fun getSearchTerms(): String = ""

	open fun getTabName(): String? = ""

	protected open fun getMyProductAccessSource(): String? = "Favorite"

	override fun getScreenNameForAnalytics(): String = "Minha Lista"

	override fun getScreenTypeForAnalytics(): String = "my-list"

	/**
	 * Read only in the branch of loadNewDataInBackground taken when loadRemoteDataOnStart is
	 * false. That branch clears it after its direct local load.
	 */
	private var isFirstTimeLoadRemoteData = true

	/**
	 * The sync state is kept in application data rather than in the fragment, so every instance,
	 * and a recreated fragment, sees the same LOADING value.
	 */
	protected open fun getSyncRemoteDataLoadState(): LoadStateEnum {
		return Application.getInstance().appData.myProductListRemoteDataLoadState
	}

	protected open fun setSyncRemoteDataLoadState(loadState: LoadStateEnum) {
		Application.getInstance().appData.myProductListRemoteDataLoadState = loadState
	}

	/**
	 * Order matters here: the adapter must exist before createList assigns it. The loading view
	 * stays up until a local load chooses the content or empty view.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		setupToolbar("")

		createAdapter()
		createList(view)

		showLoadingView()
	}

	/**
	 * Starts with an empty list so the isEmpty check in onLoadNewData sees a value rather than
	 * null.
	 */
	override fun createAll(view: View) {
		super.createAll(view)
		listData = ArrayList()
	}

	override fun registerForEventBus(): Boolean {
		return true
	}

	protected open fun createList(view: View) {
		LoggerUtil.debugFromClass(CLASS_NAME, "createList")

		list = view.findViewById(R.id.rvMyProductList)
		list?.let {
			it.layoutManager = getLayoutManager()
			val itemAnimator = DefaultItemAnimator()
			it.itemAnimator = itemAnimator
			// Assigned after the layout manager. It is null if createAdapter has not run yet.
			it.adapter = adapter
		}
	}

	protected open fun createAdapter() {
		LoggerUtil.debugFromClass(CLASS_NAME, "createAdapter")

		// Passes the current listData reference. Later loads deliver new lists through updateItems
		// instead of rebuilding the adapter.
		adapter = MyProductListAdapter(context, listData, getLayoutForAdapter(), getMyProductListId(), getCanShowSticker())
		adapter?.setListener(this)
		// Stable ids let the RecyclerView keep item views across updateItems and
		// notifyDownloadStateChange. This requires the adapter to return a distinct id for each
		// item.
		adapter?.setHasStableIds(true)
	}

	/**
	 * Sets the fragment state to LOADING before the IO launch, so a second call, such as two quick
	 * filter changes, is ignored. It stays ignored until loadDataFromLocalDatabase(true) resets
	 * the state to LOADED on Main, and controls stay locked over that span.
	 */
	protected fun refreshLocalOnly() {
		LoggerUtil.debugFromClass(CLASS_NAME, "refreshLocalOnly")

		if (remoteDataLoadState != LoadStateEnum.LOADING) {
			remoteDataLoadState = LoadStateEnum.LOADING
			lockControls(true)
			launch(Dispatchers.IO) {
				loadDataFromLocalDatabase(true)
			}
		}
	}

	/**
	 * Sets the app-wide force flag and leaves the rest to validateLoadData, which turns the flag
	 * into NOT_LOADED states. If a load is already running, only the extra loading controls are
	 * hidden.
	 */
	protected fun refresh() {
		LoggerUtil.debugFromClass(CLASS_NAME, "refresh")

		if (remoteDataLoadState != LoadStateEnum.LOADING) {

			LoggerUtil.debugFromClass(CLASS_NAME, "refresh", "Forced to loading remote products")

			Application.getInstance().appData.isForceRefreshMyProducts = true
			validateLoadData()
		} else {
			hideExtraLoadingControls()
		}
	}

	/**
	 * Empty hook, called when a refresh is skipped and after a state-changing local load finishes.
	 */
	protected open fun hideExtraLoadingControls() {

	}

	/**
	 * Empty hook: receives true before a local reload or new-data load, and false when
	 * loadDataFromLocalDatabase(true) completes.
	 */
	protected open fun lockControls(lock: Boolean) {

	}

	/**
	 * -1 selects the default list. The same id goes to the search, the queue lookups, the remote
	 * update and the removal.
	 */
	protected open fun getMyProductListId(): Long = -1L

	/**
	 * The search runs on the calling thread, so every caller here invokes this from IO; only the
	 * view update moves to Main. With changeState false, as in polling and the first load, the
	 * views refresh but the fragment's LOADING state and locked controls stay in place.
	 */
	internal fun loadDataFromLocalDatabase(changeState: Boolean) {
		LoggerUtil.debugFromClass(CLASS_NAME, "loadDataFromLocalDatabase")

		if (filterCatalogType.isNullOrEmpty()) {
			filterCatalogType = ArrayList()
		}

		// Only two values come out of this: DOWNLOADED or IGNORE.
		val downloaded = if (filterDownloaded) SearchParamDownloadedTypeEnum.DOWNLOADED else SearchParamDownloadedTypeEnum.IGNORE

		val searchResult = MyProductRepository.search(
				MyProductSearchOptions(
					filterCatalogType,
					filterSortField,
					filterSortFieldAscending,
					"",
					downloaded,
					getSearchTerms(),
					getMyProductListId(),
					filterCreditType))
		// A null result keeps the previous listData, so the adapter is refreshed with the old
		// items.
		if (searchResult != null) {
			listData = searchResult
		}

		launch(Dispatchers.Main) {
			LoggerUtil.debugFromClass(CLASS_NAME, "loadDataFromLocalDatabase", "Atualizando a lista local...")

			adapter?.let { currentAdapter ->
				listData?.let { items ->
					currentAdapter.updateItems(items)

					// The empty-state view is shown only while attached, because it reads context
					// resources and views.
					if (items.size > 0) {
						showContentView()
					} else {
						if (context != null) {
							showEmptyMyProductListView()
						}
					}

					// The remote spinner follows the shared sync state, so a polling reload during
					// a running sync keeps it visible.
					showRemoteLoadingView(getSyncRemoteDataLoadState() == LoadStateEnum.LOADING)

					if (changeState) {
						remoteDataLoadState = LoadStateEnum.LOADED
						lockControls(false)
						hideExtraLoadingControls()
					}
				}
			}

			LoggerUtil.debugFromClass(CLASS_NAME, "loadDataFromLocalDatabase", "Lista local atualizada")
		}
	}

	protected open fun showRemoteLoadingView(show: Boolean) {
		LoggerUtil.debugFromClass(CLASS_NAME, "showRemoteLoadingView")
	}

	/**
	 * Returns true, so loadNewDataInBackground takes its first-load branch.
	 */
	internal fun loadRemoteDataOnStart(): Boolean {
		return true
	}

	internal fun startBackgroundProductListUpdate() {
		if (backgroundProductListUpdateStarted) {
			return
		}

		// Reloads the local list every 2 seconds while the remote sync is running
		launch(Dispatchers.IO) {
			backgroundProductListUpdateStarted = true

			// The state is checked before each wait. Example: if the sync ends at 3.5 s, reloads
			// run at 2 s and 4 s, then the check after the second reload sees LOADED and the loop
			// stops.
			while (getSyncRemoteDataLoadState() == LoadStateEnum.LOADING) {
				delay(2000)
				loadDataFromLocalDatabase(false)
			}

			backgroundProductListUpdateStarted = false
		}
	}

	/**
	 * Shows the full loading view only when nothing is listed yet, so existing items stay on
	 * screen during a reload. This coroutine then waits on IO for the whole sync sequence.
	 */
	override fun onLoadNewData() {
		super.onLoadNewData()
		LoggerUtil.debugFromClass(CLASS_NAME, "onLoadNewData")

		launch(Dispatchers.Main) {
			lockControls(true)

			if (listData?.isEmpty() == true) {
				showLoadingView()
			}

			withContext(Dispatchers.IO) {
				loadNewDataInBackground()
			}
		}
	}

	override fun needLoadNewData(): Boolean {
		// New data loads only while the fragment is resumed.
		return isResumed
	}

	override fun validateLoadData() {
		// Consumes the force flag once. It resets both states to NOT_LOADED unless they are
		// LOADING, so a running sync or reload is not cut off. loadNewDataInBackground then sees
		// NOT_LOADED and starts a remote update.
		if (Application.getInstance().appData.isForceRefreshMyProducts) {
			Application.getInstance().appData.isForceRefreshMyProducts = false

			if ((getSyncRemoteDataLoadState() != LoadStateEnum.LOADING)) {
				setSyncRemoteDataLoadState(LoadStateEnum.NOT_LOADED)
			}

			if ((remoteDataLoadState != LoadStateEnum.LOADING)) {
				remoteDataLoadState = LoadStateEnum.NOT_LOADED
			}
		}

		super.validateLoadData()
	}

	private fun removeFiles(myProduct: MyProduct?) {
		if (myProduct != null) {
			// The queue item is looked up before switching to IO. The progress dialog shown next
			// is dismissed by removeFilesRefresh.
			val queueItem = DownloadQueueSystemService.getByCatalogItem(
				myProduct.product.catalogId,
				myProduct.product.catalogType,
				0L,
				getMyProductListId(),
				myProduct.product.engine)
			UIUtil.showProgressDialog(context)
			launch(Dispatchers.IO) {
				removeFilesInBackground(myProduct, queueItem)
			}
		}
	}

	/**
	 * Rebinds every item after a configuration change. The grid's span count is not recomputed
	 * here.
	 */
	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		list?.let {
			val adapter = it.adapter
			adapter?.notifyDataSetChanged()
		}
	}

	private fun deleteMyProduct(myProduct: MyProduct) {
		LoggerUtil.debugFromClass(CLASS_NAME, "deleteMyProduct")

		// This toast appears at once. The success toast comes from deleteMyProductInBackground,
		// and only when the service reports removal.
		Toast.makeText(Application.getInstance(), Kite.string.get(R.string.dialog_progress_processing), Toast.LENGTH_SHORT).show()
		launch(Dispatchers.IO) {
			deleteMyProductInBackground(myProduct)
		}
	}

	protected fun showFilterDialog() {
		LoggerUtil.debugFromClass(CLASS_NAME, "showFilterDialog")

		// The dialog opens with the current download, credit and sort field values. Each callback
		// changes its filter and triggers a local-only reload, leaving the remote sync untouched.
		val dialog = FilterMyProductDialogFragment.newInstance(filterDownloaded, filterCreditType, filterSortField)
		dialog.setListener(object  : FilterMyProductDialogFragment.DialogListener {

			override fun onDownload(isDownload: Boolean) {
				filterDownloaded = isDownload
				refreshLocalOnly()
			}

			override fun onCreditType(isCreditType: Boolean) {
				filterCreditType = isCreditType
				refreshLocalOnly()
			}

			// Field, order and index change together before a single reload.
			override fun filterSort(sortField: String, sortOrder: SearchParamOrderAscendingTypeEnum, selectedIndex: Int) {
				filterSortField = sortField
				filterSortFieldAscending = sortOrder
				filterSortIndex = selectedIndex

				refreshLocalOnly()
			}

		})
		dialog.show(childFragmentManager, "filter")
	}

	/**
	 * Runs on the main thread, so the adapter can be called directly with the queue item's itemId.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	@Suppress("unused")
	fun onEventDownloadQueueItemStateChangedByCatalogId(event: EventDownloadQueueItemStateChangedByCatalogId?) {
		LoggerUtil.debugFromClass(CLASS_NAME, "onEventDownloadQueueItemStateChangedByCatalogId")

		if (event != null) {
			adapter?.notifyDownloadStateChange(event.queueItem.itemId)
		}
	}

	/**
	 * Resumes polling if a sync is still running, then reloads the local list with the current
	 * filters.
	 */
	override fun onFragmentVisible() {
		super.onFragmentVisible()
		if (getSyncRemoteDataLoadState() == LoadStateEnum.LOADING) {
			startBackgroundProductListUpdate()
		}
		refreshLocalOnly()
	}

	/**
	 * Same call as onPlayClick except for the ninth argument, which is true here and false there.
	 */
	override fun onItemClick(view: View, myProduct: MyProduct) {
		val preview = CustomerHelper.needUsePreview(myProduct.product, null)

		AppUtil.openProductFromMyProduct(requireContext(),
			myProduct.product,
			-1,
			preview,
			null,
			getMyProductListId(),
			true,
			getMyProductAccessSource(),
			true,
			ReferenceAction("my-list", "minha lista"),
			ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
			null,
			null,
			ReferenceAction("my-list", "pricing-page"),
			ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
			null
		)
	}

	/**
	 * Returns false, which reports the long press as not handled.
	 */
	open fun onItemLongClick(view: View, position: Int): Boolean {
		return false
	}

	/**
	 * The popup is built anew on each click. Its listener returns false for every item, including
	 * the two it handles.
	 */
	override fun onOptionsClick(view: View, myProduct: MyProduct) {
		if (context != null) {
			val popup = PopupMenu(context!!, view)

			popup.setOnMenuItemClickListener { menuItem ->
				when (menuItem.itemId) {
					R.id.action_details -> {
						AppUtil.processProductAction(view.context, myProduct.product, ReferenceAction("my-list", "minha lista"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()), null, null)
					}

					R.id.action_bookmarks -> {
						val supportFragmentManager = requireActivity().supportFragmentManager
						val bundle = Bundle()
						// The bookmarks fragment receives the product under the key "product" and
						// opens inside a generic dialog on the activity's fragment manager.
						bundle.putParcelable("product", myProduct.product)
						GenericDialogFragment.newInstance(ProductBookmarkListFragment::class.java, bundle).show(supportFragmentManager, "MyProductListBaseFragment")

					}
				}
				false
			}
			val inflater = popup.menuInflater
			inflater.inflate(R.menu.my_product_options, popup.menu)
			popup.show()
		}
	}

	override fun onShareClick(view: View, myProduct: MyProduct) {
		Utils.share(context, myProduct.product, null, false, false)
	}

	/**
	 * The list entry is deleted only from the confirm button of the two-choice alert.
	 */
	override fun onDeleteClick(view: View, myProduct: MyProduct) {
		UIUtil.showDoubleChoiceAlertSimpleWithoutMessage(
			context,
			Kite.string.get(R.string.remove_this_product),
			Kite.string.get(R.string.remove_form_my_list),
			Kite.string.get(R.string.remove),
			Kite.string.get(R.string.dont_remove),
			{ deleteMyProduct(myProduct) })
	}

	/**
	 * Starts the download with the same list id, access source and analytics references used when
	 * opening the item.
	 */
	override fun onDownloadClick(view: View, myProduct: MyProduct) {
		DownloadSystemService.download(requireContext(),
			myProduct.product,
			0,
			getMyProductAccessSource(),
			getMyProductListId(),
			ReferenceAction("my-list", "minha lista"),
			ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
			null,
			ReferenceAction("my-list", "pricing-page"),
			ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
			null)
	}

	override fun onCancelClick(view: View, myProduct: MyProduct) {
		// The queue lookup and the stop run on IO. The view learns of the outcome through the
		// event posted afterwards.
		launch(Dispatchers.IO) {
			cancelDownloadInBackground(myProduct)
		}
	}

	/**
	 * Unlike onDeleteClick, this only deletes the downloaded files and keeps the product in the
	 * list.
	 */
	override fun onRemoveClick(view: View, myProduct: MyProduct) {
		UIUtil.showDoubleChoiceAlertSimpleWithoutMessage(
			context,
			Kite.string.get(R.string.remove_this_download),
			Kite.string.get(R.string.confirm_remove),
			Kite.string.get(R.string.remove),
			Kite.string.get(R.string.dont_remove),
			{ removeFiles(myProduct) })
	}

	override fun onPlayClick(view: View, myProduct: MyProduct) {
		val preview = CustomerHelper.needUsePreview(myProduct.product, null)

		AppUtil.openProductFromMyProduct(requireContext(),
			myProduct.product,
			-1,
			preview,
			null,
			getMyProductListId(),
			true,
			getMyProductAccessSource(),
			false,
			ReferenceAction("my-list", "minha lista"),
			ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
			null,
			null,
			ReferenceAction("my-list", "pricing-page"),
			ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
			null
		)
	}

	/**
	 * Adds the empty-state view to the views hidden before another one is shown.
	 */
	override fun hideAllViews() {
		super.hideAllViews()

		val v = view
		if (v != null) {
			val emptyMyProductListView = v.findViewById<View>(R.id.emptyMyProductListView)
			emptyMyProductListView?.visibility = View.GONE
		}
	}

	internal fun showEmptyMyProductListView() {
		if (context != null) {
			hideAllViews()

			var tabTitle: String? = null
			var categoryId: String? = null
			var screenTypeEnum: ScreenTypeEnum? = null
			var itemNavigation: ItemNavigationEnum? = null

			// Maps the tab name to a label, a featured section id and a screen type. An unknown
			// tab leaves all three null. The button then either does nothing or only goes home,
			// depending on the environment.
			when (getTabName()) {
				"book" -> {
					tabTitle = Kite.string.get(R.string.tab_label_book_view)
					categoryId = "section-books"
					screenTypeEnum = ScreenTypeEnum.BOOKS
				}

				"audiobook" -> {
					tabTitle = Kite.string.get(R.string.tab_label_audiobook_view)
					categoryId = "section-audiobooks"
					screenTypeEnum = ScreenTypeEnum.AUDIOBOOKS
				}

				"ebook" -> {
					tabTitle = Kite.string.get(R.string.tab_label_ebook_view)
					categoryId = "section-ebooks"
					screenTypeEnum = ScreenTypeEnum.EBOOKS
				}

				"abridgment" -> {
					tabTitle = Kite.string.get(R.string.tab_label_abridgments_view)
					categoryId = "section-abridgments"
					screenTypeEnum = ScreenTypeEnum.ABRIDGMENTS
				}

				"podcast" -> {
					tabTitle = Kite.string.get(R.string.tab_label_podcasts_view)
					categoryId = "section-podcasts"
					screenTypeEnum = ScreenTypeEnum.PODCAST
					// Podcast and newsstand set an item navigation only in the matching
					// environments. There the button posts a navigation change instead of opening
					// a featured tab.
					if (EnvironmentHelper.isBrisatiaNews()) {
						itemNavigation = ItemNavigationEnum.PODCAST
					}
				}

				"newsstand" -> {

					tabTitle = if (EnvironmentHelper.isBrisatiaJornais()) {
						Kite.string.get(R.string.tab_label_newspapers_view)
					} else {
						Kite.string.get(R.string.tab_label_newsstand_view)
					}
					categoryId = "section-newsstand"
					screenTypeEnum = ScreenTypeEnum.NEWSSTAND
					if (EnvironmentHelper.isBrisatiaNews()) {
						itemNavigation = ItemNavigationEnum.NEWSSTAND
					} else if (EnvironmentHelper.isBrisatiaJornais()) {
						itemNavigation = ItemNavigationEnum.NEWSPAPER
					}
				}

				"uplay" -> {
					tabTitle = Kite.string.get(R.string.tab_label_uplay_view)
					categoryId = "section-uplay"
					screenTypeEnum = ScreenTypeEnum.UPLAY
				}
			}

			val v = view

			if (v != null) {
				val emptyMyProductListView = v.findViewById<View>(R.id.emptyMyProductListView)

				if (emptyMyProductListView != null) {
					emptyMyProductListView.setBackgroundColor(Kite.color.get(getViewBackgroundColor()))

					val tvTitle = emptyMyProductListView.findViewById<View>(R.id.tvMessageTitle) as TextView
					tvTitle.setTextColor(Kite.color.get(Application.getInstance().appData.currentTheme.viewTextColor))
					// The label is lowercased with the root locale, so results do not depend on
					// the device language.
					tvTitle.text = String.format(Kite.string.get(R.string.my_products_empty_result_title), (tabTitle ?: "").lowercase(Locale.ROOT))

					val tvBody = emptyMyProductListView.findViewById<View>(R.id.tvMessageBody) as TextView
					tvBody.setTextColor(Kite.color.get(Application.getInstance().appData.currentTheme.viewTextColor))
					tvBody.text = Kite.string.get(R.string.my_products_empty_result_body)

					val btGoToAnotherTab = emptyMyProductListView.findViewById<View>(R.id.btGoToAnotherTab) as Button
					btGoToAnotherTab.setTextColor(Kite.color.get(Application.getInstance().appData.currentTheme.viewTextColor))
					btGoToAnotherTab.text = String.format(Kite.string.get(R.string.bt_go_to_featured_tab), tabTitle)
					// Click routing, checked in order: with an item navigation in the news or
					// newspaper environments, it posts a navigation change. In the main
					// environment, it opens the featured screen for the screen type. Otherwise it
					// goes home and posts a sticky tab-change event, which is delivered to
					// subscribers that register later.
					btGoToAnotherTab.setOnClickListener {
						if (itemNavigation != null && (EnvironmentHelper.isBrisatiaNews() || EnvironmentHelper.isBrisatiaJornais())) {
							val eventBus = EventBus.getDefault()
							eventBus.post(EventChangeItemNavigation(itemNavigation!!))
						} else {
							if (EnvironmentHelper.isBrisatia()) {
								screenTypeEnum?.let { screenType ->
									AppUtil.gotoFeaturedFragmentForCategory(context, screenType)
								}
							} else {
								AppUtil.goToHomeNavigationItem()
								categoryId?.let { featuredTabId ->
									val eventBus = EventBus.getDefault()
									eventBus.postSticky(EventChangeFeaturedTab(featuredTabId))
								}
							}
						}
					}

					val uaiNaOrdem = v.findViewById<View>(R.id.emptyMyProductListView)
					// Made visible only after hideAllViews has run and every text and listener is
					// set.
					uaiNaOrdem?.visibility = View.VISIBLE
				}
			}
		}
	}

	/**
	 * On Load new data - SYNC
	 */
	private suspend fun loadNewDataInBackground() {
		LoggerUtil.debugFromClass(CLASS_NAME, "onLoadNewData", "Carregando dados locais...")

		// Pauses one second before the first local read.
		Utils.sleep(1000)

		// Cleared only when the direct local load below has already released the fragment's
		// LOADING state.
		var needLoadInformations = true

		if (loadRemoteDataOnStart()) {
			// Shows what is stored locally without releasing the fragment state. It then picks the
			// content or empty view and starts polling on Main.
			loadDataFromLocalDatabase(false)

			withContext(Dispatchers.Main) {
				loadNewDataFirstLoad()
			}

		} else {
			if (isFirstTimeLoadRemoteData) {
				isFirstTimeLoadRemoteData = false

				loadDataFromLocalDatabase(true)
				needLoadInformations = false
			}
		}

		if (needLoadInformations) {
			// A sync already LOADING is waited on by polling instead of being started again. A
			// LOADED sync needs only the final local load.
			if (getSyncRemoteDataLoadState() != LoadStateEnum.NOT_LOADED) {
				if (getSyncRemoteDataLoadState() == LoadStateEnum.LOADING) {
					withContext(Dispatchers.Main) {
						waitForRemoteSync()
					}
				}

				loadDataFromLocalDatabase(true)
			} else {
				LoggerUtil.debugFromClass(CLASS_NAME, "onLoadNewData", "Carregando dados remotos...")
				// Set to LOADING before the remote call so polling and other instances see it. It
				// is set back to LOADED even when the update fails, so the polling loop ends and a
				// later forced refresh can retry.
				setSyncRemoteDataLoadState(LoadStateEnum.LOADING)

				withContext(Dispatchers.Main) {
					loadNewDataRemote()
				}

				// The response is checked only for logging. The list is rebuilt from the local
				// database either way.
				val getListResponse = MyProductSystemService.updateList(getMyProductListId())
				if (!getListResponse.response.success) {
					LoggerUtil.debugFromClass(CLASS_NAME, "onLoadNewData", "Error while get list from remote")
				}

				setSyncRemoteDataLoadState(LoadStateEnum.LOADED)

				loadDataFromLocalDatabase(true)
			}
		} else {
			loadDataFromLocalDatabase(true)
		}
	}

	private fun loadNewDataFirstLoad() {
		// Does nothing when listData is null.
		listData?.also {
			if (it.isNotEmpty()) {
				showContentView()
			} else {
				showEmptyMyProductListView()
			}
			showRemoteLoadingView(getSyncRemoteDataLoadState() == LoadStateEnum.LOADING)
			startBackgroundProductListUpdate()
		}
	}

	private fun waitForRemoteSync() {
		// Both this and loadNewDataRemote only sync the spinner and start the poller.
		// startBackgroundProductListUpdate returns early if a loop is already running.
		showRemoteLoadingView(getSyncRemoteDataLoadState() == LoadStateEnum.LOADING)
		startBackgroundProductListUpdate()
	}

	private fun loadNewDataRemote() {
		showRemoteLoadingView(getSyncRemoteDataLoadState() == LoadStateEnum.LOADING)
		startBackgroundProductListUpdate()
	}

	/**
	 * Remove files - ASYNC
	 */
	private suspend fun removeFilesInBackground(myProduct: MyProduct, queueItem: DownloadQueueItem?) {
		// Stops playback of this product, if it is playing, before its files are deleted.
		PlayerSystemService.stopIfListen(myProduct.product.catalogType, myProduct.catalogId)
		MyProductSystemService.removeFilesByProduct(myProduct.product)

		// Marks the item NOT_ON_QUEUE so the adapter redraws it through the event handler above.
		EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogId(DownloadStateEnum.NOT_ON_QUEUE, queueItem!!))

		removeFilesRefresh()
	}

	private suspend fun removeFilesRefresh() {
		// The reload, the dismissal of the progress dialog opened in removeFiles, and the toast
		// all run on Main.
		withContext(Dispatchers.Main) {
			refreshLocalOnly()
			UIUtil.hideProgressDialog()
			Toast.makeText(Application.instance, Kite.string.get(R.string.favorite_deleted), Toast.LENGTH_SHORT).show()
		}
	}

	private suspend fun deleteMyProductInBackground(
		myProduct: MyProduct
	) {

		// The analytics reference is built from the product fields before anything is stopped or
		// removed.
		val product = ReferenceProduct(
			myProduct.product.catalogId,
			myProduct.product.catalogType,
			myProduct.product.title,
			myProduct.product.analyticsCategoryName,
			myProduct.product.analyticsSubcategoryName,
			myProduct.product.catalogPlus
		)

		AppEvents.onRemoveFromList(product)


		PlayerSystemService.stopIfListen(
			myProduct.product.catalogType,
			myProduct.catalogId
		)

		// System Services Access
		val item = DownloadQueueSystemService.getByCatalogItem(
			myProduct.product.catalogId,
			myProduct.product.catalogType,
			0,
			getMyProductListId(),
			myProduct.product.engine
		)

		// Stop current process
		DownloadBackgroundService.actionStop(
			requireContext(),
			item.id
		)

		// Delete files
		if (myProduct.downloaded) {
			// Files are deleted only for items marked as downloaded.
			MyProductSystemService.removeFilesByProduct(
				myProduct.product
			)
		}

		// Remove product from list
		val result = MyProductSystemService.remove(
			myProduct.catalogId,
			0,
			getMyProductListId()
		)

		withContext(Dispatchers.Main) {
			// The list reloads and the toast shows only when the service reports removal.
			// Otherwise nothing visible changes.
			if (result.removed) {
				refreshLocalOnly()
				Toast.makeText(
					Application.instance,
					"${myProduct.product.title} ${Kite.string.get(R.string.favorite_deleted)}",
					Toast.LENGTH_SHORT
				).show()
			}
		}

	}

	private suspend fun cancelDownloadInBackground(
		myProduct: MyProduct
	) {

		// Looks up the queue item with the same arguments as deleteMyProductInBackground, then
		// stops its download.
		val item = DownloadQueueSystemService.getByCatalogItem(
			myProduct.product.catalogId,
			myProduct.product.catalogType,
			0,
			getMyProductListId(),
			myProduct.product.engine
		)

		DownloadBackgroundService.actionStop(
			Application.instance,
			item.id
		)

		withContext(Dispatchers.Main) {
			// A currentSubItemId above 0 reports DOWNLOADED_PARTIAL, and otherwise NOT_ON_QUEUE.
			// For example, 3 gives partial and 0 gives not queued.
			if (item.currentSubItemId > 0) {
				EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogId(
					DownloadStateEnum.DOWNLOADED_PARTIAL,
					item
				))
			} else {
				EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogId(
					DownloadStateEnum.NOT_ON_QUEUE,
					item
				))
			}
			// The cancellation toast shows whichever state was posted.
			Toast.makeText(
				Application.instance,
				Kite.string.get(R.string.favorite_download_cancelled),
				Toast.LENGTH_SHORT
			).show()
		}
	}
}
