/*
 * Runs a paged news search and shows the results in a list, with empty, error and loading states.
 * The query arrives through the fragment arguments. prepareToLoadData checks that it has at least
 * 3 characters, can reset paging, and then hands off to the base class's validateLoadData.
 * onLoadNewData fetches one page of maxItems on an IO coroutine and merges it on the main thread.
 * A scroll listener calls prepareToLoadData again without resetting once the end of the list
 * shows, so startItem, isLastPage and listData hold the paging state shared by these steps.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.news.NewsSearchAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ProductListTypeEnum
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.extensions.setupBlur
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppLinkUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite.color
import com.cioccarellia.kite.Kite.string
import com.google.android.material.snackbar.Snackbar
import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.systemservice.NewsSystemService
import com.brisatia.util.Logger
import eightbitlab.com.blurview.BlurView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewsSearchFragment : SearchBaseFragment() {

    private var rvSearch: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var loadingSnackbar: Snackbar? = null
    /**
     * Built over listData in createAll, so appending to listData and calling notifyDataSetChanged
     * is how new rows appear.
     */
    var newsListAdapter: NewsSearchAdapter? = null
    /**
     * Set when a failed page response has the message "notFound"; this stops scroll paging until
     * prepareToNewSearch clears it.
     */
    var isLastPage = false
    /**
     * Offset of the next page request; it advances by maxItems only after a successful page, so
     * after two successful pages it is 20, and a new search sets it back to 0.
     */
    internal var startItem = 0
    /**
     * Page size sent to the search, and also the minimum item count the list must reach before
     * scroll paging can start.
     */
    internal val maxItems = 10
    /**
     * The same instance is handed to the adapter, so it is only cleared or appended to and never
     * replaced after createAll.
     */
    internal var listData: ArrayList<NewsItem>? = null

    protected override fun getFragmentLayout(): Int = R.layout.fragment_news_search

    protected override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // Reads the key written by newInstance.
        query = arguments.getString("query")
    }

    override fun getScreenNameForAnalytics(): String {
        return "Busca Notícia"
    }

    override fun getScreenTypeForAnalytics(): String {
        return "news-search"
    }

    override fun createAll(view: View) {
        super.createAll(view)

        val blurLayout = view.findViewById<BlurView>(R.id.blurLayout)
        blurLayout?.setupBlur(view as ViewGroup)

        UIUtil.setActivityStatusBarColor(activity as Activity?, getViewBackgroundColor())

        layoutManager = LinearLayoutManager(activity as Context?)

        rvSearch = view.findViewById(R.id.rvNews)
        rvSearch?.layoutManager = layoutManager

        listData = ArrayList<NewsItem>()
        newsListAdapter = NewsSearchAdapter(requireContext(), listData, query)
        rvSearch?.adapter = newsListAdapter
        // Item and read clicks open the same details route, listen opens the listen route, and all
        // three pass the same reference action plus this screen's analytics type and name.
        newsListAdapter?.listener = (object : NewsSearchAdapter.NewsSearchAdapterListener {
            override fun onItemClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>) {
                AppLinkUtil.openNewsSearchDetails(context, newsItem.newsItemId, ReferenceAction("news-block", "pricing-page"),
                    ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
            }

            override fun onReadClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>) {
                AppLinkUtil.openNewsSearchDetails(context, newsItem.newsItemId, ReferenceAction("news-block", "pricing-page"),
                    ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
            }

            override fun onListenClick(v: View, newsItem: NewsItem, newsItemList: ArrayList<NewsItem>) {
                AppLinkUtil.openNewsSearchListen(context, newsItem.newsItemId, ReferenceAction("news-block", "pricing-page"),
                    ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
            }

            override fun onShareClick(v: View, newsItem: NewsItem) {
                // The channel lookup and share event run on IO, while the share below starts at
                // once on the calling thread without waiting for them.
                launch(Dispatchers.IO) {
                    val newsChannel = NewsChannelRepository.findByNewsChannelId(newsItem.newsChannelId)
                    AppEvents.onNewsShare(newsItem.newsItemId, newsItem.title, newsChannel.name)
                }
                Utils.shareNews(v.context, newsItem.newsItemId)
            }

            override fun onFavoriteClick(v: View, newsItem: NewsItem) {
                // Checks the local favorites repository first, then either removes the item
                // through the list-based call (wrapped in a one-element list) or adds it; this
                // listener updates no view.
                launch(Dispatchers.IO) {
                    // Toggles the favorite state of the news item
                    if (MyNewsItemRepository.hasByNewsItemId(newsItem.newsItemId)) {
                        val newsItemList = ArrayList<Long>()
                        newsItemList.add(newsItem.newsItemId)
                        MyNewsSystemService.removeByList(newsItemList, CustomerHelper.getToken())
                    } else {
                        MyNewsSystemService.add(newsItem.newsItemId, CustomerHelper.getToken())
                    }
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(R.string.title_search)
        showToolbarBackButton(true)
        // createPaginate uses rvSearch, which createAll sets; if rvSearch is still null, no scroll
        // listener is attached and paging never triggers.
        createPaginate(view)
    }

    private fun createPaginate(view: View) {
        // One snackbar is built here and reused for every load after the first page, which keeps
        // the list visible instead of switching to the full loading view.
        loadingSnackbar = Snackbar.make(view.findViewById(R.id.loadingSnackbar), string.get(R.string.waiting), Snackbar.LENGTH_LONG)
        loadingSnackbar?.view?.setBackgroundColor(color.get(Application.instance.appData.currentTheme.snackbarBackgroundColor))

        rvSearch?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                layoutManager?.let {
                    val visibleItemCount = it.childCount
                    val totalItemCount = it.itemCount
                    val firstVisibleItemPosition = it.findFirstVisibleItemPosition()

                    // Example: 5 visible children starting at position 6 with 10 items gives 11 >=
                    // 10, so the end is visible; a first visible position of -1 (no position) is
                    // excluded by the next check.
                    val isVisibleLastItem = (visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    val isVisibleFirstItem = firstVisibleItemPosition >= 0
                    // A result set smaller than maxItems never reaches this size, so a short first
                    // page never triggers a second request.
                    val isMinSize = totalItemCount >= this@NewsSearchFragment.maxItems

                    // Loads the next page once the end of the list becomes visible
                    if (!isLoading() && !isLastPage && isVisibleLastItem && isVisibleFirstItem && isMinSize) {
                        // Passing false keeps startItem and the rows already loaded, so the next
                        // page is appended.
                        prepareToLoadData(query, false)
                    }
                }
            }
        })
    }

    /**
     * Clears in place so the adapter, which holds the same list, stays in step.
     */
    private fun clearProductListData() {
        if (listData != null)
            listData!!.clear()
        newsListAdapter?.notifyDataSetChanged()
    }

    private fun showRefreshSnackBar() {
        loadingSnackbar?.show()
    }

    internal fun hideRefreshSnackBar() {
        loadingSnackbar?.dismiss()
    }

    /**
     * An empty query shows the start prompt. Otherwise a nonzero startItem means a later page is
     * being appended, so only the snackbar shows instead of the full loading view.
     */
    override fun onLoadNewData() {
        if (TextUtils.isEmpty(query)) {
            showStartView()
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
        } else {
            lockControls(true)
            if (startItem > 0)
                showRefreshSnackBar()
            else
                showLoadingView()
            launch(Dispatchers.IO) {
                // The search runs on IO, and the result is applied on Main because it touches
                // views and listData.
                val pagedList = NewsSystemService.search(query, startItem, maxItems)
                withContext(Dispatchers.Main) {
                    if (pagedList.response.success) {
                        startItem += maxItems
                        val list = ArrayList<NewsItem>()
                        // Copies the page items into a new list before appending them to the
                        // shared list.
                        for (item in pagedList.list) {
                            list.add(item)
                        }
                        listData?.let {
                            it.addAll(list)
                            // The size tested is the whole accumulated list, so an empty later
                            // page still shows content, while an empty first page shows the
                            // no-results view.
                            if (it.size > 0) {
                                newsListAdapter!!.notifyDataSetChanged()
                                showContentView()
                            } else {
                                showOnLoadNewDataView(query)
                            }
                            remoteDataLoadState = LoadStateEnum.LOADED
                            lockControls(false)
                            hideRefreshSnackBar()
                        }
                    } else {
                        listData?.let {
                            // With rows already shown, a failed page keeps the content and only
                            // marks paging as done or not loaded. With no rows, a full screen is
                            // shown instead: a blank response message selects the network view and
                            // any other message the error view.
                            if (it.size > 0) {
                                // A "notFound" response means there are no more pages
                                if (pagedList.response.message == "notFound")
                                    isLastPage = true
                                remoteDataLoadState = LoadStateEnum.NOT_LOADED
                                hideRefreshSnackBar()
                            } else {
                                val errorMessage = ResponseUtils.getResponseMessage(
                                    pagedList.response,
                                    ResponseSourceEnum.SEARCH
                                )

                                if (TextUtils.isEmpty(pagedList.response.message))
                                    showNetworkView(errorMessage)
                                else
                                    showErrorView(errorMessage)

                                if (pagedList.response.message == "notFound")
                                    isLastPage = true

                                remoteDataLoadState = LoadStateEnum.NOT_LOADED
                                hideRefreshSnackBar()
                            }
                        }
                        lockControls(false)
                    }
                }
            }
        }
    }

    /**
     * Shows the search prompt with the tip hidden; it does nothing once the fragment has no
     * context or no view.
     */
    private fun showStartView() {
        if (context != null) {
            hideAllViews()
            view?.let { root ->
                val viewLoading = root.findViewById<View>(R.id.searchNewsView)
                viewLoading?.let {
                    viewLoading.setBackgroundColor(color.get(getViewBackgroundColor()))
                    var line = root.findViewById<View>(R.id.ivSearchNews) as ImageView
                    line.setColorFilter(color.get(Application.instance.appData.currentTheme.viewIconColor))

                    var textView: TextView
                    var textBuffer: String

                    textView = root.findViewById<View>(R.id.tvMessage) as TextView
                    textBuffer = string.get(R.string.search_for_news)
                    textView.setTextColor(color.get(Application.instance.appData.currentTheme.viewTextColor))
                    textView.text = textBuffer

                    textView = root.findViewById<View>(R.id.tvMessageTip) as TextView
                    textView.visibility = View.GONE

                    root.findViewById<View>(R.id.searchNewsView).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * For a query of 3 or more characters, shows a "couldn't find" message quoting the query plus
     * a visible tip. A shorter or empty one, such as "ab", shows the minimum-size message and
     * leaves the tip INVISIBLE, so it still keeps its space.
     */
    internal fun showOnLoadNewDataView(searchQuery: String?) {
        if (context != null) {
            hideAllViews()
            view?.let { root ->
                val viewLoading = root.findViewById<View>(R.id.searchNewsView)
                viewLoading?.let {
                    viewLoading.setBackgroundColor(color.get(getViewBackgroundColor()))
                    var line = root.findViewById<View>(R.id.ivSearchNews) as ImageView
                    line.setColorFilter(color.get(Application.instance.appData.currentTheme.viewIconColor))

                    var textView: TextView
                    var textBuffer: String

                    textView = root.findViewById<View>(R.id.tvMessage) as TextView
                    // The non-null assertion is reached only after the emptiness check, so
                    // searchQuery cannot be null there.
                    textBuffer = if (!TextUtils.isEmpty(searchQuery) && searchQuery?.length!! >= 3)
                        string.get(R.string.couldnt_find) + " \"" + searchQuery + "\""
                    else
                        string.get(R.string.error_search_query_minimum_size)
                    textView.setTextColor(color.get(Application.instance.appData.currentTheme.viewTextColor))
                    textView.text = textBuffer

                    textView = root.findViewById<View>(R.id.tvMessageTip) as TextView
                    if (!TextUtils.isEmpty(searchQuery) && searchQuery?.length!! >= 3) {
                        textView.visibility = View.VISIBLE
                        textBuffer = string.get(R.string.make_sure_you_typed)
                        textView.setTextColor(color.get(Application.instance.appData.currentTheme.subtitleTextColor))
                        textView.text = textBuffer
                    } else {
                        textView.visibility = View.INVISIBLE
                    }

                    root.findViewById<View>(R.id.searchNewsView).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Ignored while the state is LOADING. Otherwise it marks the data not loaded, resets paging on
     * a new search, stores the query, hides the keyboard, and either loads or shows the too-short
     * message.
     */
    override fun prepareToLoadData(data: String?, newSearch: Boolean) {
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            if (newSearch) {
                Logger.d("[NewsSearchFragment : prepareToLoadData] Executed new search")
                prepareToNewSearch()
            }
            query = data
            UIUtil.hideKeyboard(activity as Activity?)
            if (canSearch()) {
                validateLoadData()
            } else {
                showOnLoadNewDataView(query)
            }
        } else {
            Logger.d("[NewsSearchFragment : prepareToLoadData] Can't execute new search")
        }
    }

    private fun canSearch(): Boolean {
        // The local copy lets the mutable property be smart-cast to non-null; "eco" passes and
        // "ec" does not.
        val query = query
        return query != null && query.length >= 3
    }

    private fun prepareToNewSearch() {
        // Clearing isLastPage and the list lets a new query page from the start again.
        startItem = 0
        isLastPage = false
        clearProductListData()
        rvSearch?.scrollToPosition(0)
    }

    /**
     * Always reports that new data is needed.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    companion object {

        /**
         * Stores the query and the SEARCH list type ordinal in the arguments bundle; the query is
         * read back in onGetArguments.
         */
        fun newInstance(query: String?): NewsSearchFragment {
            val fragment = NewsSearchFragment()
            val b = Bundle()
            b.putString("query", query)
            b.putInt("productListType", ProductListTypeEnum.SEARCH.ordinal)
            fragment.arguments = b
            return fragment
        }
    }
}
