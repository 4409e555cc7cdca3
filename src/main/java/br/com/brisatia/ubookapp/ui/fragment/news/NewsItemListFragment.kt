package br.com.brisatia.ubookapp.ui.fragment.news

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.news.NewsItemListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.LoadRemoteDataType
import br.com.brisatia.ubookapp.event.EventNewsUnread
import br.com.brisatia.ubookapp.listener.OpenNewsReadListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Event
import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsChannelCountUnreadNews
import com.brisatia.domain.NewsChannelForCountUnreadNews
import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EventHelper
import com.brisatia.repository.EventRepository
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.EventSystemService
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.systemservice.NewsChannelSystemService
import com.brisatia.systemservice.NewsSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewsItemListFragment : BaseFragment() {
    companion object {
        const val NEWS_CHANNEL_PARAM = "newsChannel"
        fun newInstance(newsChannel: NewsChannel) : NewsItemListFragment {
            val args = Bundle()
            args.putParcelable(NEWS_CHANNEL_PARAM, newsChannel)
            val fragment = NewsItemListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var srNews: SwipeRefreshLayout? = null
    private var rvNews: RecyclerView? = null
    private var pbPageLoading: View? = null
    private var tvMoreNews: TextView? = null
    internal var adapter: NewsItemListAdapter? = null
    internal var newsItemList: ArrayList<NewsItem>? = null

    private val maxItems: Int = 20
    internal var canLoadMoreItems: Boolean = true
    internal var loadingMoreItems: Boolean = false

    internal val newsItemListCount: Int
        get() = newsItemList?.size ?: 0

    internal var newsChannel: NewsChannel? = null

    override fun getFragmentLayout(): Int = br.com.brisatia.ubookapp.R.layout.fragment_news_list

    override fun getScreenNameForAnalytics(): String {
        var name = "Notícias"
        newsChannel?.let {
            name += " (${it.name})"
        }
        return name
    }

    override fun getScreenTypeForAnalytics(): String = "news"

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        // The typed getParcelable overload is only available from API 33
        newsChannel = if (Build.VERSION.SDK_INT >= 33) {
            arguments.getParcelable(NEWS_CHANNEL_PARAM, NewsChannel::class.java)
        } else {
            arguments.getParcelable<Parcelable>(NEWS_CHANNEL_PARAM) as? NewsChannel
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable(NEWS_CHANNEL_PARAM, newsChannel)
    }

    override fun createAll(view: View) {
        super.createAll(view)

        srNews = view.findViewById(br.com.brisatia.ubookapp.R.id.srNews)
        rvNews = view.findViewById(br.com.brisatia.ubookapp.R.id.rvNews)
        pbPageLoading = view.findViewById(br.com.brisatia.ubookapp.R.id.pbPageLoading)
        tvMoreNews = view.findViewById(br.com.brisatia.ubookapp.R.id.tvMoreNews)

        rvNews?.layoutManager = LinearLayoutManager(activity)

        newsItemList = ArrayList()

        adapter = NewsItemListAdapter(
                view.context,
                newsItemList,
                newsChannel!!
        )

        rvNews?.adapter = adapter

        rvNews?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (!recyclerView.canScrollVertically(1)) {
                    loadMoreOnReachEnd()
                }
            }
        })

        adapter?.setListener(object : NewsItemListAdapter.NewsItemListAdapterListener {
            override fun onItemClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>) {
                AppUtil.openNewsRead(
                        context,
                        newsAround,
                        newsItem,
                        isNewsSearchAudio = false,
                        fadeAnimation = false,
                        object : OpenNewsReadListener {
                            override fun onShowLoading() {
                                UIUtil.showProgressDialog(context)
                            }

                            override fun onHideLoading() {
                                UIUtil.hideProgressDialog()
                            }

                            override fun onCannotAccess() {
                                UIUtil.hideProgressDialog()

                                if (EnvironmentUtil.showSubscriptionPopup()) {
                                    AppUtil.goToSubscription(context, null, null,
                                        ReferenceAction("news-block", "pricing-page"),
                                        ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                                }
                            }

                            override fun onOpen() { }

                        }
                )
            }

            override fun onReadClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>) {
                AppUtil.openNewsRead(
                    context,
                    newsAround,
                    newsItem,
                    isNewsSearchAudio = false,
                    fadeAnimation = false,
                    object : OpenNewsReadListener {
                        override fun onShowLoading() {
                            UIUtil.showProgressDialog(context)
                        }

                        override fun onHideLoading() {
                            UIUtil.hideProgressDialog()
                        }

                        override fun onCannotAccess() {
                            UIUtil.hideProgressDialog()

                            if (EnvironmentUtil.showSubscriptionPopup()) {
                                AppUtil.goToSubscription(context, null, null,
                                    ReferenceAction("news-block", "pricing-page"),
                                    ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                            }
                        }

                        override fun onOpen() { }

                    }
                )
            }

            override fun onListenClick(
                v: View,
                newsItemList: ArrayList<NewsItem>
            ) {
                PlayerSystemService.listenNews(
                    context,
                    newsItemList,
                    newsItemIndex = 0,
                    fullShelf = false,
                    listId = 0L,
                    showPlayer = true,
                    accessSource = "Details",
                    object: PlayerSystemServiceListenForNewsListener {
                        override fun onListen() {
                            Logger.i("The player was opened")
                        }

                        override fun onError(message: String?) {
                            UIUtil.hideProgressDialog()

                            UIUtil.showErrorDialog(
                                requireContext(),
                                Kite.string.get(R.string.dialog_title), message)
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
                                AppUtil.goToSubscription(context, null, null,
                                    ReferenceAction("news-block", "pricing-page"),
                                    ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                            }
                        }

                        override fun getPlayerIntent(
                            context: Context?,
                            newsItem: NewsItem?,
                            listId: Long
                        ): Intent? {
                            return null
                        }
                    }
                )
            }

            override fun onShareClick(v: View, newsItem: NewsItem) {
                launch(Dispatchers.IO) {
                    val newsChannel: NewsChannel = NewsChannelRepository.findByNewsChannelId(newsItem.newsChannelId)
                    AppEvents.onNewsShare(
                        newsItem.newsItemId,
                        newsItem.title,
                        newsChannel.name
                    )
                }

                Utils.shareNews(v.context, newsItem.newsItemId)
            }

            override fun onFavoriteClick(v: View, newsItem: NewsItem) {
                launch(Dispatchers.IO) {
                    val exists = MyNewsItemRepository.hasByNewsItemId(newsItem.newsItemId)

                    if (exists) {
                        val ids: ArrayList<Long> = ArrayList()
                        ids.add(newsItem.newsItemId)
                        MyNewsSystemService.removeByList(ids, CustomerHelper.getToken())
                    } else {
                        MyNewsSystemService.add(newsItem.newsItemId, CustomerHelper.getToken())
                    }
                }
            }
        })

        srNews?.setOnRefreshListener {
            refresh()
        }

        tvMoreNews?.setOnClickListener {
            showRefreshControl(true)
            showNewUnreadNewsNotification(false)
            refresh()
        }

        tvMoreNews?.background?.setColorFilter(PorterDuffColorFilter(Kite.color.get(this.currentTheme.newsListNewNewsBackgroundColor), PorterDuff.Mode.SRC_ATOP))
        tvMoreNews?.setTextColor(Kite.color.get(this.currentTheme.buttonTextColor))

        showNewUnreadNewsNotification(false)
        showLoadingView()
    }

    private fun loadMoreOnReachEnd() {
        getMoreItems(LoadRemoteDataType.REACH_END)
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        getMoreItems(LoadRemoteDataType.NORMAL)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showLoadingView()
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()

        NewsChannelRepository.setViewedAtByNewsChannelId(newsChannel!!.newsChannelId, Date())
        saveAudienceForNewsChannel()
        adapter?.notifyDataSetChanged()
    }

    override fun needLoadNewData(): Boolean {
        if (!isResumed) {
            return false
        }

        return remoteDataLoadState != LoadStateEnum.LOADED
    }

    private fun refresh() {
        Logger.d("[NewsItemListFragment : refresh]")

        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            Logger.d("[NewsItemListFragment : refresh] Forced to loading remote news item")
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            validateLoadData()
        }
    }

    private fun getMoreItems(type: LoadRemoteDataType) {
        val channelName = newsChannel!!.name
        Logger.d("[NewsItemListFragment : getMoreItems] Loading news productListData from channel: $channelName")
        val tabLoadStart = SystemClock.elapsedRealtime()

        if (newsItemList == null) {
            newsItemList = ArrayList()
        }

        var startItem = 0
        if (type == LoadRemoteDataType.NORMAL) {
            if (srNews == null || !srNews!!.isRefreshing) {
                showLoadingView()
            }
        } else if (type == LoadRemoteDataType.REACH_END) {
            if (!canLoadMoreItems) {
                return
            }

            if (loadingMoreItems) {
                return
            }

            loadingMoreItems = true
            showLazyLoading(true)
            startItem = newsItemListCount
        }

        val finalStartItem = startItem

        launch(Dispatchers.IO) {
            val data = Utils.elapsedTimeLog("NewsItemListFragment", "NewsSystemService.getListByChannelId",
                "tab=$channelName type=$type startItem=$finalStartItem") {
                NewsSystemService.getListByChannelId(
                    newsChannel!!.newsChannelId,
                    finalStartItem,
                    maxItems,
                    CustomerHelper.getToken()
                )
            }

            Logger.d("[NewsItemListFragment : getMoreItems] IO steps total took ${SystemClock.elapsedRealtime() - tabLoadStart}ms tab=$channelName items=${data.list.size}")

            withContext(Dispatchers.Main) {
                val mainApplyStart = SystemClock.elapsedRealtime()

                if (data.response.success) {
                    if (data.list.size > 0) {
                        if (type == LoadRemoteDataType.NORMAL) {
                            newsItemList = data.list

                            adapter?.updateData(newsItemList)
                        } else {
                            for (item in data.list) {
                                var exists = false
                                for (itemFromList in newsItemList!!) {
                                    if (item.newsItemId == itemFromList.newsItemId) {
                                        exists = true
                                    }
                                }

                                if (!exists) {
                                    newsItemList?.add(item)
                                }
                            }

                            adapter?.updateData(newsItemList)
                        }
                    } else {
                        if (type == LoadRemoteDataType.REACH_END) {
                            canLoadMoreItems = false
                        }
                    }

                    if (type == LoadRemoteDataType.NORMAL) {
                        if (hasItems()) {
                            canLoadMoreItems = true

                            showContentView()
                            updateNewsUnread()

                            remoteDataLoadState = LoadStateEnum.LOADED

                            showRefreshControl(false)
                            showNewUnreadNewsNotification(false)
                            Logger.d("[NewsItemListFragment : getMoreItems] Main apply took ${SystemClock.elapsedRealtime() - mainApplyStart}ms tab=$channelName")
                            Logger.d("[NewsItemListFragment : getMoreItems] TOTAL (IO+Main until showContentView) took ${SystemClock.elapsedRealtime() - tabLoadStart}ms tab=$channelName items=${newsItemListCount}")
                        } else {
                            canLoadMoreItems = true
                            showEmptyDataView(Kite.string.get(R.string.news_empty_message))

                            remoteDataLoadState = LoadStateEnum.NOT_LOADED

                            showRefreshControl(false)
                            showNewUnreadNewsNotification(false)
                            Logger.d("[NewsItemListFragment : getMoreItems] EMPTY took ${SystemClock.elapsedRealtime() - tabLoadStart}ms tab=$channelName")
                        }
                    } else if (type == LoadRemoteDataType.REACH_END) {
                        if (data.list.size == 0) {
                            loadingMoreItems = false
                            canLoadMoreItems = false

                            showLazyLoading(false)
                        } else {
                            loadingMoreItems = false
                            canLoadMoreItems = true

                            showLazyLoading(false)
                        }
                        Logger.d("[NewsItemListFragment : getMoreItems] TOTAL (load more) took ${SystemClock.elapsedRealtime() - tabLoadStart}ms tab=$channelName items=${data.list.size}")
                    }
                } else {
                    if (type == LoadRemoteDataType.NORMAL) {
                        if (hasItems()) {
                            showContentView()
                            remoteDataLoadState = LoadStateEnum.LOADED
                        } else {
                            showNetworkView(ResponseUtils.getResponseMessage(data.response))
                            remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        }
                        showRefreshControl(false)
                        showNewUnreadNewsNotification(false)
                    } else if (type == LoadRemoteDataType.REACH_END) {
                        showLazyLoading(false)
                        loadingMoreItems = false
                    }
                    Logger.d("[NewsItemListFragment : getMoreItems] FAILED took ${SystemClock.elapsedRealtime() - tabLoadStart}ms tab=$channelName type=$type")
                }
            }
        }
    }

    private fun saveAudienceForNewsChannel() {
        Logger.i("[NewsItemListFragment : saveAudienceForNewsChannel]")
        
        val params: HashMap<String, String> = HashMap()
        params["token"] = CustomerHelper.getToken()
        params["news-channel-id"] = newsChannel!!.newsChannelId.toString()
        params["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
        var event: Event = EventHelper.createWithData("news-channel-audience", params)
        val id = EventRepository.insert(event)
        event = EventHelper.changeId(event, id)

        launch(Dispatchers.IO) {
            EventSystemService.process(event)
        }
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    override fun onBtErrorClick() {
        super.onBtErrorClick()

        refresh()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()

        refresh()
    }

    private fun onEmptyDataViewBtRefreshClick() {
        refresh()
    }

    internal fun hasItems(): Boolean {
        if (newsItemList != null) {
            if (newsItemList!!.size > 0) {
                return true
            }
        }

        return false
    }

    internal fun showLazyLoading(show: Boolean) {
        val view = pbPageLoading ?: return

        if (show) {
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    internal fun showRefreshControl(show: Boolean) {
        srNews?.isRefreshing = show
    }

    internal fun showNewUnreadNewsNotification(show: Boolean) {
        if (show) {
            tvMoreNews?.visibility = View.VISIBLE
        } else {
            tvMoreNews?.visibility = View.GONE
        }
    }

    internal fun updateNewsUnread() {
        launch(Dispatchers.IO) {
            NewsChannelRepository.setAmountUnreadByNewsChannelId(newsChannel!!.newsChannelId, 0)

            val newsChannelListInDb = NewsChannelRepository.findAllByFollowingOrderByWeight(true)
            val newsChannelForCountUnreadNewsList = ArrayList<NewsChannelForCountUnreadNews>()
            for (newsChannel: NewsChannel in newsChannelListInDb) {
                newsChannelForCountUnreadNewsList.add(
                    NewsChannelForCountUnreadNews(
                        newsChannel.newsChannelId,
                        newsChannel.viewedAt
                    )
                )
            }

            val data = NewsChannelSystemService.getCountUnreadNews(newsChannelForCountUnreadNewsList, CustomerHelper.getToken())
            val listNews: ArrayList<NewsChannelCountUnreadNews> = data.list

            val totalAmountUnread = NewsChannelRepository.getTotalAmountUnread()
            val newsUnreadEvent = EventNewsUnread(listNews, totalAmountUnread)
            EventBus.getDefault().post(newsUnreadEvent)
        }
    }

    internal fun showEmptyDataView(message: String) {
        context ?: return

        hideAllViews()

        val contentView = view ?: return

        contentView.findViewById<View>(br.com.brisatia.ubookapp.R.id.emptyDataView) ?: return

        val emptyDataView = contentView.findViewById<View>(br.com.brisatia.ubookapp.R.id.emptyDataView)
        emptyDataView.setBackgroundColor(Kite.color.get(this.getViewBackgroundColor()))

        val ivIcon = contentView.findViewById<ImageView>(br.com.brisatia.ubookapp.R.id.ivIcon)
        ivIcon.setColorFilter(Kite.color.get(Application.instance.appData.currentTheme.viewIconColor))

        val tvMessage = contentView.findViewById<TextView>(br.com.brisatia.ubookapp.R.id.tvMessage)
        tvMessage.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
        tvMessage.text = message

        val btRefresh = contentView.findViewById<Button>(br.com.brisatia.ubookapp.R.id.btRefresh)
        btRefresh.background.setColorFilter(PorterDuffColorFilter(Kite.color.get(Application.instance.appData.currentTheme.buttonBackgroundColor), PorterDuff.Mode.DST))
        btRefresh.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.buttonTextColor))
        btRefresh.setOnClickListener { onEmptyDataViewBtRefreshClick() }

        contentView.findViewById<View>(br.com.brisatia.ubookapp.R.id.emptyDataView).visibility = View.VISIBLE
    }

    override fun hideAllViews() {
        super.hideAllViews()

        val contentView = view ?: return

        val emptyDataView = contentView.findViewById<View>(br.com.brisatia.ubookapp.R.id.emptyDataView) ?: return
        emptyDataView.visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventNewsUnread(event: EventNewsUnread) {
        if (adapter != null && adapter!!.itemCount > 0) {
            val newsChannelCountUnreadList: ArrayList<NewsChannelCountUnreadNews> = event.newsChannelCountUnreadNewsList
            for (newsChannelCountUnread: NewsChannelCountUnreadNews in newsChannelCountUnreadList) {
                if (newsChannelCountUnread.newsChannelId == newsChannel!!.newsChannelId) {
                    if (newsChannelCountUnread.quantity > 0) {
                        showNewUnreadNewsNotification(true)
                    }
                    return
                }
            }
        }

        showNewUnreadNewsNotification(false)
    }
}
