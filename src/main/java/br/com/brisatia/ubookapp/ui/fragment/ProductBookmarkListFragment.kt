/*
 * Shows the bookmarks saved for one product as a list and opens the product at whichever bookmark
 * the user taps. The product comes in through the fragment arguments written by newInstance and
 * read in onGetArguments. onLoadNewData runs off the main thread: it syncs the bookmarks, reads
 * them and the chapter list into the listData and chapters fields, then goes back to the main
 * thread to build the adapter and choose a content, empty or error view. Those two fields are
 * shared by the loading code and the adapter callbacks. A successful return from the edit form,
 * delivered through resultLauncher, starts a fresh load.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.ProductBookmarkListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventBookmarkSelection
import br.com.brisatia.ubookapp.listener.ProductBookmarkListAdapterListener
import br.com.brisatia.ubookapp.ui.activity.ProductBookmarkFormActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.FormMethodEnum
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.ProductChapterRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.systemservice.ProductSystemService
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class ProductBookmarkListFragment : BaseFragment() {

    /**
     * Stays null until onGetArguments runs; while it is null, onLoadNewData does nothing and the
     * loading view stays on screen.
     */
    private var product: Product? = null
    /**
     * Each load replaces this list as a whole, and a new adapter is then built from it, so click
     * positions index the list of the latest load.
     */
    private var listData: ArrayList<LocalBookmark> = arrayListOf()
    /**
     * A copy of the chapters from the last load; it is null before the first load, and
     * checkForEmptyListData treats that the same as empty.
     */
    private var chapters: ArrayList<ProductChapter>? = null
    private var adapter: ProductBookmarkListAdapter? = null
    private var list: RecyclerView? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_product_bookmark_list
    }

    override fun getScreenNameForAnalytics(): String {
        return "Lista de marcações"
    }

    override fun getScreenTypeForAnalytics(): String {
        return "bookmark-list"
    }

    /**
     * Uses a down arrow when the list sits inside a dialog fragment, matching a sheet that closes
     * downward.
     */
    @DrawableRes
    override fun getBackButtonIcon(): Int {
        if (parentFragment is DialogFragment) {
            return R.drawable.ic_down_arrow
        }

        return super.getBackButtonIcon()
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        // From Android 13 the typed getParcelable is used; older versions use the untyped call
        // with a safe cast, so a value of the wrong type becomes null.
        product = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getParcelable("product", Product::class.java)
        } else {
            arguments.getParcelable("product") as? Product
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(Kite.string[R.string.title_product_bookmark_list])
        showToolbarBackButton(true)
        showLoadingView()
        validateLoadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because Activity Result launchers must be registered before the
        // fragment is started.
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // An OK result from the edit form reloads the list, but only if no load is
                    // already running, so two loads never overlap.
                    if (remoteDataLoadState != LoadStateEnum.LOADING) {
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        loadData()
                    }
                }
            }
    }

    override fun onBackPressed(): Boolean {
        return UIUtil.dismissCheckingParent(this)
    }

    /**
     * Syncs bookmarks, reads bookmarks and chapters on the IO dispatcher, then switches to the
     * main thread for every view change.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()
        showLoadingView()

        launch(Dispatchers.IO) {
            if (product != null) {
                // Runs before the repository read below, so whatever it stores for this catalog
                // shows up in that read.
                BookmarkSystemService.updateAll(
                    product!!.catalogId,
                    product!!.catalogType,
                    CustomerHelper.getToken()
                )

                listData = BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAt(product!!.catalogId, false)
                // Only the stored value "sequence-asc" gives ascending order; any other value,
                // including none, gives false.
                val ascending = SharedDataHelper.getProductChapterOrder(product!!) == "sequence-asc"

                // When offline, only downloaded chapters are read, since the others cannot be
                // opened without a network.
                var chapters: ArrayList<ProductChapter> = if (Utils.isNetworkAvailable) {
                    ProductChapterRepository.findAllByCatalogIdOrderBySequence(product!!.catalogId, ascending)
                } else {
                    ProductChapterRepository.findAllByCatalogIdAndDownloadedOrderBySequence(product!!.catalogId, true, ascending)
                }

                // If no chapters are stored locally, they are fetched from the service using the
                // raw order string as it is.
                if (chapters.count() == 0) {
                    chapters = ProductSystemService.getChapters(product!!.catalogId, SharedDataHelper.getProductChapterOrder(product!!), true).list
                }

                // The local variable shadows the field, so the qualified name is needed to store
                // the copy in the field.
                this@ProductBookmarkListFragment.chapters = arrayListOf<ProductChapter>().also {
                    it.addAll(chapters)
                }

                // The adapter is built before the state is set to LOADED, so a result that arrives
                // during this step is still treated as loading and skipped.
                withContext(Dispatchers.Main) {
                    createAdapter()
                    checkForEmptyListData()
                    remoteDataLoadState = LoadStateEnum.LOADED
                }
            }
        }
    }

    /**
     * Refreshes the adapter, then picks a view. For example, outside Brisatia with 3 bookmarks but
     * no chapters, the error view is shown.
     */
    fun checkForEmptyListData() {
        adapter?.notifyDataSetChanged()

        // In the Brisatia environment an empty bookmark list gets its own empty view; elsewhere an
        // error is shown unless both bookmarks and chapters are present.
        if (EnvironmentHelper.isBrisatia()) {
            if (listData.isEmpty()) {
                showEmptyBookmarkListView()
            } else {
                showContentView()
            }
        } else {
            if (listData.isNotEmpty() && !chapters.isNullOrEmpty()) {
                showContentView()
            } else {
                // The error view is shown only while the fragment is attached to a context.
                context?.let {
                    showErrorView(Kite.string[R.string.error_bookmark_list_empty])
                }
            }
        }
    }

    /**
     * Player selection is used only outside Brisatia and only when the list is not hosted inside a
     * dialog.
     */
    private fun shouldUsePlayerBookmarkSelection(): Boolean {
        return !EnvironmentHelper.isBrisatia() && parentFragment !is DialogFragment
    }

    override fun createAll(view: View) {
        super.createAll(view)
        createList(view)
    }

    /**
     * Sets up the RecyclerView with a vertical layout and dividers in the current theme's colour;
     * list stays null if there is no view, and then createAdapter has nothing to attach to.
     */
    private fun createList(view: View?) {
        if (view != null) {
            list = view.findViewById(R.id.rvBookmarkList)
            list?.let {
                it.layoutManager = LinearLayoutManager(context)
            }

            list?.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(requireContext())
                    .colorResId(Application.instance.appData.currentTheme.listDividerColor)
                    .build()
            )
        }
    }

    /**
     * Builds a new adapter from the current listData and chapters on every load, replacing the old
     * one, and wires click, edit and delete callbacks.
     */
    fun createAdapter() {
        adapter = ProductBookmarkListAdapter(listData, chapters).apply {

            setListener(object : ProductBookmarkListAdapterListener {
                override fun onClick(view: View?, position: Int) {
                    val bookmark = listData[position]
                    // For these two engines the bookmark's time field is used as a page index
                    // rather than a playback position.
                    val isPdf = product!!.engine == "ebook-epub" || product!!.engine == "ebook-pdf"

                    // Live streaming/Video/Audio selection bookmark in Player
                    if (shouldUsePlayerBookmarkSelection() && !isPdf) {
                        // Post the selection and close the activity
                        EventBus.getDefault().postSticky(EventBookmarkSelection(bookmark.chapterId, bookmark.time))
                        // Closing the activity hands the sticky event to whoever picks it up next.
                        activity?.finish()
                    } else {
                        // For ebooks the bookmark itself is passed, with chapterIndex -1 and
                        // bookmarkId -1 as no-chapter values.
                        if (isPdf) {
                            context?.let { context ->
                                AppUtil.openProduct(
                                    context = context,
                                    product = product,
                                    chapterIndex = -1,
                                    chapter = null,
                                    pageIndex = bookmark.time,
                                    previewMode = false,
                                    localBookmark = bookmark,
                                    bookmarkId = -1L,
                                    showPlayer = true,
                                    source = "Favorite",
                                    refAction = ReferenceAction("bookmark", "bookmark"),
                                    refScreen = ReferenceScreen(
                                        "bookmark",
                                        "Bookmark (${product?.title})"
                                    ),
                                    refSearch = null,
                                    refActionForSubscription = ReferenceAction("product", "pricing-page"),
                                    refScreenForSubscription = ReferenceScreen(
                                        "product",
                                        "Product (${product?.title})"
                                    ),
                                    listener = null
                                )
                            }
                        } else {
                            // The chapter index and chapter are looked up by the bookmark's
                            // chapterId; the chapter is null if that chapter was not loaded, for
                            // example when offline and it was never downloaded.
                            val chapterIndex = ProductChapterHelper.getIndexByChapterIdAndList(bookmark.chapterId, chapters)
                            val chapter = (chapters ?: arrayListOf()).find { it.chapterId == bookmark.chapterId }

                            context?.let { context ->
                                AppUtil.openProduct(
                                    context = context,
                                    product = product,
                                    chapterIndex = chapterIndex,
                                    chapter = chapter,
                                    pageIndex = bookmark.time,
                                    previewMode = false,
                                    localBookmark = null,
                                    bookmarkId = 0L,
                                    showPlayer = true,
                                    source = "Player",
                                    refAction = ReferenceAction("bookmark", "bookmark"),
                                    refScreen = ReferenceScreen(
                                        "bookmark",
                                        "Bookmark (${product?.title})"
                                    ),
                                    refSearch = null,
                                    refActionForSubscription = ReferenceAction("product", "pricing-page"),
                                    refScreenForSubscription = ReferenceScreen(
                                        "product",
                                        "Product (${product?.title})"
                                    ),
                                    listener = null
                                )
                            }
                        }

                        // Reached after both open-product branches, so the list is closed once the
                        // product opens.
                        UIUtil.dismissCheckingParent(this@ProductBookmarkListFragment)
                    }
                }

                // Opens the edit form only when the bookmark's chapter is among the loaded
                // chapters; if it is not, the tap only refreshes the adapter.
                override fun onEdit(bookmark: LocalBookmark) {
                    val chapter = (chapters ?: arrayListOf()).find { it.chapterId == bookmark.chapterId }
                    var intent: Intent? = null

                    if (chapter != null) {
                        if (context != null && product != null) {
                            intent = ProductBookmarkFormActivity.newIntent(
                                context = context!!,
                                formMethod = FormMethodEnum.UPDATE,
                                product = product!!,
                                chapter = chapter,
                                bookmark = bookmark
                            )
                        }

                        intent?.let {
                            // Uses the launcher registered in onCreate, so an OK result from the
                            // form reloads the list.
                            resultLauncher?.launch(it)
                        }
                    }

                    adapter?.notifyDataSetChanged()
                }

                // Called after the adapter removes an item, so deleting the last bookmark switches
                // to the empty or error view.
                override fun onDelete() {
                    adapter?.notifyDataSetChanged()
                    checkForEmptyListData()
                }
            })
        }

        list?.adapter = adapter
    }

    /**
     * Hides every other view first, then shows the empty-list view with the screen's background
     * colour.
     */
    private fun showEmptyBookmarkListView() {
        if (context != null) {
            hideAllViews()
            view?.let {
                it.findViewById<View>(R.id.emptyBookmarkListView)?.let { emptyView ->
                    emptyView.setBackgroundColor(Kite.color[getViewBackgroundColor()])
                    it.findViewById<View>(R.id.emptyBookmarkListView).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Always true, so the base class is asked to load new data every time.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    companion object {
        /**
         * The "product" key must match the one read in onGetArguments, or product stays null and
         * nothing loads.
         */
        fun newInstance(product: Product): ProductBookmarkListFragment {
            val fragment = ProductBookmarkListFragment()
            val args = Bundle().apply {
                putParcelable("product", product)
            }

            fragment.arguments = args
            return fragment
        }
    }
}
