/*
 * Shows the customer's saved news list with pull-to-refresh, a "listen all" button and an
 * empty-state view. Each time the fragment becomes visible, it syncs the list through
 * MyNewsSystemService on the IO dispatcher, reads it back newest first, builds a fresh adapter and
 * then calls setupList on the main thread. setupList wires the adapter's item callbacks to
 * reading, playback, sharing, deletion and download, attaches the adapter and picks the content or
 * empty view. Download state changes arrive as event-bus events and are passed to the adapter.
 * Views are bound in onViewCreated before onActivityCreated attaches listeners to them, and the
 * adapter must exist before setupList or showEmptyListView runs.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.news.MyNewsListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByNewsItemId
import br.com.brisatia.ubookapp.listener.OpenNewsReadListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.domain.MyNewsItem
import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyNewsListFragment : BaseFragment() {
    /**
     * The view references stay null until onViewCreated binds them, so every use goes through a
     * safe call.
     */
    private var rvFavoriteNews: RecyclerView? = null
    /**
     * The adapter is replaced on every visibility load and stays null until the first load
     * finishes; the refresh listener and the event handler check it for that reason.
     */
    private var adapter: MyNewsListAdapter? = null
    private var srFavoriteNews: SwipeRefreshLayout? = null
    private var shadowEffect: View? = null
    private var btListenAll: Button? = null

    /**
     * Opts this fragment into event-bus delivery, which
     * onEventDownloadQueueItemStateChangedByCatalogId relies on.
     */
    override fun registerForEventBus(): Boolean {
        return true
    }

    /**
     * This type and the screen name below also feed the ReferenceScreen passed on subscription
     * redirects, not only analytics.
     */
    override fun getScreenTypeForAnalytics(): String {
        return "my-list"
    }

    override fun getScreenNameForAnalytics(): String {
        return "Minha Lista (Notícias)"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_news_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btListenAll = view.findViewById(R.id.btListenAll)
        rvFavoriteNews = view.findViewById(R.id.rvFavoriteNews)
        srFavoriteNews = view.findViewById(R.id.swipeRefreshLayout)
        shadowEffect = view.findViewById(R.id.shadowEffect)
        // SRC_IN keeps the drawable's shape and alpha but replaces its colours with the theme's
        // shadow colour.
        shadowEffect?.background?.colorFilter = PorterDuffColorFilter(Kite.color.get(currentTheme.myProductsShadowEffectColor), PorterDuff.Mode.SRC_IN)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        btListenAll?.setOnClickListener {
            // Passes no item list and a zero index, so this button works even before the adapter
            // has loaded; "Favorite" tags the source of playback.
            PlayerSystemService.listenNews(context, null, 0,
                    true, 0L, true, "Favorite", object : PlayerSystemServiceListenForNewsListener {
                override fun onListen() {
                    Logger.i("The player was opened")
                }

                override fun onError(message: String?) {
                    // The progress dialog is hidden first so the one opened by onShowLoading does
                    // not stay behind the error dialog.
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(requireContext(), Kite.string.get(R.string.dialog_title), message)
                }

                override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? {
                    return null
                }

                override fun onShowLoading() {
                    UIUtil.showProgressDialog(context)
                }

                override fun onHideLoading() {
                    UIUtil.hideProgressDialog()
                }

                // Access is refused: the spinner is cleared, and the user is sent to the pricing
                // page only when the environment allows the subscription popup; otherwise nothing
                // further is shown.
                override fun onCannotAccess() {
                    UIUtil.hideProgressDialog()
                    if (EnvironmentUtil.showSubscriptionPopup()) {
                        AppUtil.goToSubscription(context, null, null, ReferenceAction("news-block", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                    }
                }
            })
        }
        srFavoriteNews?.setOnRefreshListener {
            // A refresh does not fetch again. It re-applies the current adapter through setupList,
            // which also stops the spinner. Before the first load there is no adapter, so the
            // spinner is stopped directly so it doesn't spin forever.
            launch {
                if (adapter != null) setupList() else srFavoriteNews?.isRefreshing = false
            }
        }

        // The loading view stays until setupList swaps in the content or empty view.
        showLoadingView()
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        launch(Dispatchers.IO) {
            // The remote list is updated before the local query, so the repository read below sees
            // the synced items; both calls block, hence the IO dispatcher.
            MyNewsSystemService.updateList(CustomerHelper.getToken())
            val list = MyNewsItemRepository.findAllOrderByCreatedAtDesc()
            // The !! requires the repository to return a non-null list; myNewsListId is always 0.
            adapter = MyNewsListAdapter(list!!, myNewsListId)

            // setupList touches views and listeners, so it has to run back on the main thread.
            withContext(Dispatchers.Main) {
                setupList()
            }
        }
    }

    private fun setupList() {
        // The listener is set before the adapter is attached, so the first bound rows already have
        // their callbacks.
        adapter?.listener = (object : MyNewsListAdapter.NewsFavoriteListAdapterListener {
            // Tapping the row opens the reader for this item, with its neighbouring items passed
            // so the reader can move between them.
            override fun onItemClick(v: View, myNewsItem: MyNewsItem, newsAround: ArrayList<NewsItem>) {
                AppUtil.openNewsRead(context, newsAround, myNewsItem.newsItem, false, false, object : OpenNewsReadListener {
                    override fun onShowLoading() {
                        UIUtil.showProgressDialog(context)
                    }

                    override fun onHideLoading() {
                        UIUtil.hideProgressDialog()
                    }

                    override fun onOpen() {}
                    override fun onCannotAccess() {
                        UIUtil.hideProgressDialog()
                        if (EnvironmentUtil.showSubscriptionPopup()) {
                            AppUtil.goToSubscription(context, null, null, ReferenceAction("news-block", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                        }
                    }
                })
            }

            // The read button behaves exactly like a row tap.
            override fun onReadClick(v: View, myNewsItem: MyNewsItem, newsAround: ArrayList<NewsItem>) {
                AppUtil.openNewsRead(context, newsAround, myNewsItem.newsItem, false, false, object : OpenNewsReadListener {
                    override fun onShowLoading() {
                        UIUtil.showProgressDialog(context)
                    }

                    override fun onHideLoading() {
                        UIUtil.hideProgressDialog()
                    }

                    override fun onOpen() {}
                    override fun onCannotAccess() {
                        UIUtil.hideProgressDialog()
                        if (EnvironmentUtil.showSubscriptionPopup()) {
                            AppUtil.goToSubscription(context, null, null, ReferenceAction("news-block", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                        }
                    }
                })
            }

            override fun onListenClick(v: View, myNewsItem: MyNewsItem, listToPlay: ArrayList<NewsItem>) {
                // Unlike "listen all", this plays the list the adapter supplies, starting at its
                // first entry, tagged as "Details".
                PlayerSystemService.listenNews(context, listToPlay, 0, false,
                        0L, true, "Details", object : PlayerSystemServiceListenForNewsListener {
                    override fun onListen() {
                        Logger.i("The player was opened")
                    }

                    override fun onError(message: String?) {
                        UIUtil.hideProgressDialog()
                        UIUtil.showErrorDialog(requireContext(), Kite.string.get(R.string.dialog_title), message)
                    }

                    override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? {
                        return null
                    }

                    override fun onShowLoading() {
                        UIUtil.showProgressDialog(context)
                    }

                    override fun onHideLoading() {
                        UIUtil.hideProgressDialog()
                    }

                    override fun onCannotAccess() {
                        UIUtil.hideProgressDialog()
                        if (EnvironmentUtil.showSubscriptionPopup()) {
                            AppUtil.goToSubscription(context, null, null, ReferenceAction("news-block", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                        }
                    }
                })
            }

            override fun onShareClick(v: View, myNewsItem: MyNewsItem) {
                // The analytics lookup runs in the background while the share sheet opens at once,
                // without waiting for it. A missing newsItem falls back to channel id 0.
                launch(Dispatchers.IO) {
                    val channel = NewsChannelRepository.findByNewsChannelId(myNewsItem.newsItem?.newsChannelId ?: 0L)
                    AppEvents.onNewsShare(myNewsItem.newsItem?.newsItemId, myNewsItem.newsItem?.title, channel.name)
                }
                // Sharing uses the saved entry's newsItemId rather than the nested newsItem, so it
                // does not depend on that object being present.
                Utils.shareNews(v.context, myNewsItem.newsItemId)
            }

            override fun onDeleteClick(v: View, myNewsItem: MyNewsItem) {
                UIUtil.showProgressDialog(v.context)
                launch(Dispatchers.IO) {
                    // removeByList takes a batch of ids, so the single id is wrapped in a
                    // one-element list.
                    val items = ArrayList<Long>()
                    items.add(myNewsItem.newsItemId)
                    MyNewsSystemService.removeByList(items, CustomerHelper.getToken())
                    withContext(Dispatchers.Main) {
                        UIUtil.hideProgressDialog()
                        // The row is removed only after the remote call returns, and the empty
                        // check then runs again, so deleting the last item switches to the empty
                        // view.
                        adapter?.removeItem(myNewsItem)
                        showEmptyListView()
                    }
                }
            }

            override fun onDownloadClick(v: View, myNewsItem: MyNewsItem, adapterPosition:Int) {
                // The download is queued under list id 0; progress comes back later through the
                // event handler below.
                DownloadSystemService.downloadNewsItem(v.context,  myNewsItem.newsItem, myNewsListId,
                        ReferenceAction("my-news", "minhas notícias"),
                        ReferenceScreen("my-news", getScreenNameForAnalytics()), null)
            }
        })
        // A new vertical layout manager is set on every call, so repeated refreshes rebind
        // cleanly.
        rvFavoriteNews?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvFavoriteNews?.adapter = adapter
        srFavoriteNews?.isRefreshing = false
        showEmptyListView()
    }

    private fun showEmptyListView() {
        // Requires a non-null adapter, which holds because it is reached only from setupList and
        // the delete path. With 3 items, the content view shows; with 0 items and an attached
        // context, the empty view shows; with 0 items after detaching, the views are left as they
        // are.
        if (adapter!!.myNewsItems.size > 0) {
            showContentView()
        } else if (context != null) {
            showEmptyMyProductListView()
        }
    }

    /**
     * New data is loaded only while the fragment is resumed.
     */
    override fun needLoadNewData(): Boolean {
        return isResumed
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogId(event: EventDownloadQueueItemStateChangedByNewsItemId?) {
        // Events that arrive before the first load created the adapter are dropped; the next load
        // rebuilds the adapter from current data.
        if (adapter != null && event != null) {
            val queueItem = event.queueItem
            // Only DOWNLOADED counts as downloaded; every other queue state is reported to the
            // adapter as false.
            val isDownloaded = queueItem.state == DownloadStateEnum.DOWNLOADED
            adapter?.notifyDownloadStateChange(isDownloaded, queueItem.itemId)
        }
    }

    private fun showEmptyMyProductListView() {
        if (context != null) {
            // All other views are hidden first; the empty view is made visible again at the end of
            // this block.
            hideAllViews()
            view?.also { v ->
                v.findViewById<View?>(R.id.emptyMyProductListView)?.also {
                    it.setBackgroundColor(Kite.color.get(getViewBackgroundColor()))
                    it.findViewById<TextView>(R.id.tvMessageTitle).also { textView ->
                        textView.setTextColor(Kite.color.get(Application.getInstance().appData.currentTheme.viewTextColor))
                        val emptyTitle = Kite.string.get(R.string.my_products_empty_result_title)
                        // The title template is filled with the news tab name in lower case; the
                        // button text below uses the tab name unchanged.
                        textView.text = String.format(emptyTitle, Kite.string.get(R.string.tab_news).lowercase())
                    }
                    it.findViewById<TextView>(R.id.tvMessageBody).also { textView ->
                        textView.setTextColor(Kite.color.get(Application.getInstance().appData.currentTheme.viewTextColor))
                        textView.text = Kite.string.get(R.string.my_products_empty_result_body)
                    }
                    it.findViewById<Button>(R.id.btGoToAnotherTab).also { button ->
                        button.setTextColor(Kite.color.get(Application.getInstance().appData.currentTheme.viewTextColor))
                        val goToText = String.format(Kite.string.get(R.string.bt_go_to_featured_tab), Kite.string.get(R.string.tab_news))
                        button.text = goToText
                        button.setOnClickListener {
                            // Switches the app to the news navigation item so the user can find
                            // items to save.
                            AppUtil.goToNewsNavigationItem(false)
                        }
                    }
                    v.findViewById<View>(R.id.emptyMyProductListView).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The list id is fixed at 0 and is shared by the adapter and the download requests.
     */
    private val myNewsListId: Long
        get() = 0L

    companion object {
        /**
         * Takes no arguments, because the fragment loads all its data itself when it becomes
         * visible.
         */
        fun newInstance(): MyNewsListFragment {
            return MyNewsListFragment()
        }
    }
}
