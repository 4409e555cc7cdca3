/*
 * Shows a product's chapters as a list for the player screen and keeps each row in step with
 * download state. The product and list id travel in the arguments set by newInstance and are read
 * back in onGetArguments. onLoadNewData reads chapters on the IO dispatcher, then switches to the
 * main thread to rebuild the adapter and choose between the content view and the error view. A tap
 * checks access, opens the player, posts a sticky chapter-changed event and finishes the host
 * activity. A long press offers to delete the chapter's downloaded files, and EventBus download
 * events refresh single rows.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.ChapterListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.event.EventPlayerChapterChanged
import br.com.brisatia.ubookapp.listener.ChapterListListener
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelable
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.ProductChapterRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.systemservice.ProductSystemService
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class PlayerChapterListFragment : BaseFragment() {
    protected var rvChapterList: RecyclerView? = null
    protected var product: Product? = null
    /**
     * Replaced by a new list on every load, just before createAdapter runs, so the adapter and the
     * click handler index the same list by the same positions.
     */
    protected var listData: ArrayList<ProductChapter>? = null
    protected var adapter: ChapterListAdapter? = null
    /**
     * Passed to the adapter and used as a key when looking up the download queue item in
     * removeFiles; it is 0 when the argument is absent, because getLong defaults to 0.
     */
    protected var listId: Long = 0L

    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    companion object {
        /**
         * The keys "product" and "list-id" must match the ones read in onGetArguments.
         */
        fun newInstance(product: Product, listId: Long): PlayerChapterListFragment {
            val fragment = PlayerChapterListFragment()
            val args = Bundle()
            args.putParcelable("product", product)
            args.putLong("list-id", listId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_player_chapter_list
    }

    override fun getScreenNameForAnalytics(): String {
        return "Capítulos (${product?.title})"
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        product = arguments.parcelable<Product>("product")
        listId = arguments.getLong("list-id")
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(Kite.string.get(R.string.title_activity_player_chapter_list))
        showToolbarBackButton(true)
        showLoadingView()
        validateLoadData()
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate because an activity-result launcher has to be registered before
        // the fragment starts. A RESULT_OK reload is skipped while a load is running, so two loads
        // never overlap.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && remoteDataLoadState != LoadStateEnum.LOADING) {
                // Resets the state to NOT_LOADED before calling loadData, so the load is not
                // treated as already done.
                remoteDataLoadState = LoadStateEnum.NOT_LOADED
                loadData()
            }
        }
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        showLoadingView()

        // Runs in the fragment's own coroutine scope; repository and service calls stay off the
        // main thread.
        launch(Dispatchers.IO) {
            val targetProduct = this@PlayerChapterListFragment.product

            // With no product the coroutine ends here and the loading view stays on screen.
            if(targetProduct == null) {
                return@launch
            }

            var chapters: ArrayList<ProductChapter>
            // The order is ascending only when the stored value is exactly "sequence-asc"; any
            // other value gives descending order.
            val ascending = SharedDataHelper.getProductChapterOrder(targetProduct) == "sequence-asc"

            // When online, every stored chapter is listed. When offline, only downloaded chapters
            // are listed, so each row can be played without a network.
            chapters = if(Utils.isNetworkAvailable) {
                ProductChapterRepository.findAllByCatalogIdOrderBySequence(targetProduct.catalogId, ascending)
            } else {
                ProductChapterRepository.findAllByCatalogIdAndDownloadedOrderBySequence(targetProduct.catalogId, true, ascending)
            }

            // An empty local result falls back to ProductSystemService, which is given the raw
            // stored order string instead of the boolean.
            if(chapters.size == 0) {
                chapters = ProductSystemService.getChapters(targetProduct.catalogId, SharedDataHelper.getProductChapterOrder(targetProduct), true).list
            }

            listData = ArrayList()
            listData?.addAll(chapters)

            // A child coroutine on Main, because building the adapter and switching views must
            // happen on the UI thread.
            launch(Dispatchers.Main) {
                createAdapter()

                // Set to LOADED before the view is chosen, so the result launcher can trigger
                // another reload later.
                remoteDataLoadState = LoadStateEnum.LOADED
                checkForEmptyListData()
            }
        }
    }

    override fun onBackPressed(): Boolean {
        return UIUtil.dismissCheckingParent(this)
    }

    internal fun checkForEmptyListData() {
        adapter?.notifyDataSetChanged()

        // A null list counts as size 0 and shows the no-chapter error.
        if ((listData?.size?: 0) > 0) {
            showContentView()
        } else {
            showErrorView(Kite.string.get(R.string.error_no_chapter_found_to_play))
        }
    }

    /**
     * Runs before any data is loaded, so the first adapter may hold a null list until
     * onLoadNewData replaces it.
     */
    override fun createAll(view: View) {
        super.createAll(view)

        createList(view)
        createAdapter()
    }

    /**
     * With a null view the RecyclerView stays null, and the later safe calls that attach or
     * refresh the adapter do nothing.
     */
    private fun createList(view: View?) {
        if(view != null) {
            rvChapterList = view.findViewById(R.id.rvChapterList)
            rvChapterList?.layoutManager = LinearLayoutManager(context)
            rvChapterList?.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(requireContext())
                    .colorResId(Application.instance.appData.currentTheme.listDividerColor)
                    .build()
            )
        }
    }

    private fun openPlayerProduct(v: View, position: Int, data: ProductChapter) {
        // CustomerHelper decides from the product and the chapter whether only a preview is
        // played, and that flag is passed on to AppUtil.openProduct.
        val needPreview = CustomerHelper.needUsePreview(product, data)
        val context = this.context
        if(context != null) {
            AppUtil.openProduct(
                context,
                product,
                position,
                data,
                -1,
                needPreview,
                null,
                0L,
                true,
                "Chapter",
                ReferenceAction("player", "player"),
                ReferenceScreen("player", "Player (${product?.title})"),
                null,
                ReferenceAction("player", "pricing-page"),
                ReferenceScreen("player", "Player (${product?.title})"),
                null
            )
        }
    }

    /**
     * Builds a new adapter on each call and attaches it in place of the old one. product!! makes a
     * non-null product a precondition of every call, including the one from createAll.
     */
    open fun createAdapter() {
        adapter = ChapterListAdapter(
            context,
            product!!,
            listData,
            listId,
            ReferenceAction("player", "player"),
            ReferenceScreen("player", "Player (${product?.title})"),
            null,
            ReferenceAction("player", "pricing-page"),
            ReferenceScreen("player", "Player (${product?.title})")
        ).apply {
            listener = object : ChapterListListener {
                override fun onClick(v: View?, data: ProductChapter, position: Int) {
                    val currentProduct = this@PlayerChapterListFragment.product

                    if (currentProduct != null) {
                        // Podcasts are checked chapter by chapter. A denied chapter leads to
                        // checkout only when the product has a positive main subscription plan id,
                        // and the tap stops either way.
                        if (ProductHelper.isPodcastType(currentProduct)) {
                            val chapters = this@PlayerChapterListFragment.listData
                            // position comes from the adapter, so it indexes listData directly;
                            // this relies on both holding the same list in the same order.
                            if (chapters != null && !CustomerSystemService.canAccessProductChapter(
                                    currentProduct, chapters[position]
                                ).canAccess
                            ) {
                                if (currentProduct.mainSubscriptionPlanId > 0) {
                                    AppUtil.gotoCheckoutByPlan(
                                        this@PlayerChapterListFragment.context,
                                        currentProduct.mainSubscriptionPlanId,
                                        null,
                                        null,
                                        null,
                                        null
                                    )
                                }

                                return
                            }
                        } else if (!CustomerSystemService.canAccessProduct(currentProduct).canAccess) {
                            return
                        }

                        val chapters = this@PlayerChapterListFragment.listData
                        if (chapters != null) {
                            // A null view skips opening the player, but the chapter event is still
                            // posted and the activity still finishes.
                            if(v != null) {
                                openPlayerProduct(v, position, chapters[position])
                            }

                            // Sticky, so a subscriber that registers after this call still
                            // receives the latest chapter change.
                            EventBus.getDefault()
                                .postSticky(EventPlayerChapterChanged(data.chapterId))
                        }

                        // The host activity finishes after any tap that passes the access checks,
                        // even when listData is null.
                        this@PlayerChapterListFragment.activity?.finish()
                    }
                }

                override fun onLongClick(view: View?, data: ProductChapter, position: Int) {
                    // The menu has a single entry, and openPopUpMenu treats any selection as a
                    // request to remove files.
                    val menus = arrayOf(Kite.string.get(R.string.dialog_message_remove_chapter_file))
                    openPopUpMenu(data, menus)
                }
            }
        }
        rvChapterList?.adapter = adapter
    }

    /**
     * Delivered on the main thread, so the adapter can be notified directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogIdAndChapterId(event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId?) {
        if (adapter == null) {
            return
        }

        if (event != null) {
            if(listData == null) {
                return
            }

            var contains = false
            var index = 0
            // Stops at the first chapter whose id equals either subItemId or currentSubItemId. For
            // example, with ids [10, 11, 12] and subItemId 11, row 1 gets a full rebind and then a
            // payload update; if no id matches, nothing is refreshed.
            for ((i, chapter) in listData!!.withIndex()) {
                if (chapter.chapterId == event.queueItem.subItemId || chapter.chapterId == event.queueItem.currentSubItemId) {
                    index = i
                    contains = true
                }

                if (contains) {
                    updateItemForCatalogTypeAndCatalogId(index)
                    updateItemForCatalogIdAndChapterId(chapter.chapterId, event)
                    break
                }
            }
        }
    }

    private fun updateItemForCatalogTypeAndCatalogId(position: Int) {
        // Setting the animator to null turns off change animations for this list for good, since
        // it is never restored.
        rvChapterList?.itemAnimator = null
        // Notifies without a payload, so the row is rebound in full.
        rvChapterList?.adapter?.notifyItemChanged(position)
    }

    /**
     * A linear search for the first row with this chapter id. It then notifies with the event as
     * payload, so the adapter can update that row from the event.
     */
    private fun updateItemForCatalogIdAndChapterId(chapterId: Long, event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId) {
        var index = -1

        if (listData != null) {
            for ((i, chapter) in listData!!.withIndex()) {
                if (chapter.chapterId == chapterId) {
                    index = i
                    break
                }
            }
        }

        if (index >= 0) {
            adapter?.notifyItemChanged(index, event)
        }
    }


    protected fun openPopUpMenu(chapter: ProductChapter?, menus: Array<String>?) {
        // A null chapter, a null menu or an empty menu shows no dialog.
        if (chapter == null || menus == null) {
            return
        }

        if (menus.isEmpty()) {
            return
        }

        val alert = AlertDialog.Builder(activity)
        // The selected index is ignored, so every entry opens the removal confirmation.
        alert.setItems(menus) { _, _ ->
            showRemoveFilesDialog(
                chapter
            )
        }
        alert.create().show()
    }

    private fun showRemoveFilesDialog(chapter: ProductChapter) {
        UIUtil.showDoubleChoiceAlert(
            activity,
            Kite.string.get(R.string.dialog_question_remove_chapter_file),
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_yes_button),
            Kite.string.get(R.string.dialog_no_button),
            { removeFiles(chapter) }
        )
    }

    private fun removeFiles(chapter: ProductChapter) {
        // Returns without doing anything when the fragment has no context or no product.
        val context = context ?: return
        val targetProduct = product?: return
        // The queue item lookup runs on the calling thread, before the progress dialog appears.
        val queueItem = DownloadQueueSystemService.getByCatalogItem(
            targetProduct.catalogId,
            targetProduct.catalogType,
            chapter.chapterId,
            listId,
            targetProduct.engine
        )
        UIUtil.showProgressDialog(activity)
        // Stops playback if this chapter is playing, then stops its download, then deletes its
        // files. Doing it in this order means nothing is still using or writing the files when
        // they are deleted.
        launch(Dispatchers.IO) {
            PlayerSystemService.stopIfListenChapter(targetProduct.catalogType, targetProduct.catalogId, chapter.chapterId)
            DownloadBackgroundService.actionStop(context, queueItem.id)
            MyProductSystemService.removeFilesByProductAndChapter(targetProduct, chapter)

            withContext(Dispatchers.Main) {
                // The NOT_ON_QUEUE event also reaches this fragment's own handler, which redraws
                // the affected row.
                EventBus.getDefault().post(
                    EventDownloadQueueItemStateChangedByCatalogIdAndChapterId(
                        DownloadStateEnum.NOT_ON_QUEUE,
                        queueItem
                    )
                )

                UIUtil.hideProgressDialog()

                // The toast uses the application context, so it can still be shown after the
                // fragment detaches.
                Toast.makeText(
                    Application.instance,
                    Kite.string.get(R.string.product_file_removed_with_success),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
