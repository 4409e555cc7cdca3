/*
 * Shows a swipeable pager of news article detail pages that opens on a chosen item from a passed
 * list, plus a settings dialog for favorite, follow, download, font size and screen brightness.
 * Arguments are read in onGetArguments and written back under the same keys in
 * onSaveInstanceState. createAll builds one NewsDetailsFragment per item on an IO coroutine, then
 * on the main thread attaches the adapter, loads page data for the initial index and jumps to it.
 * getPageData sets the shared selected item, page fragment and channel from a pager position, and
 * the menu, settings callbacks and setFavorite call it before they read those fields. All font
 * sizes come from one stored offset and are pushed to the selected page through setupFontSizes.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.NewsMainViewPagerAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.dialog.DialogDownloader
import br.com.brisatia.ubookapp.dialog.NewsSettingsDialogFragment
import br.com.brisatia.ubookapp.event.EventUpdateNewsItemList
import br.com.brisatia.ubookapp.event.NewsFavoriteEvent
import br.com.brisatia.ubookapp.listener.DownloadSystemServiceDownloadListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class NewsMainDetailsFragment : BaseFragment() {

    /**
     * Every article shown in the pager, in page order; listenNews also builds its audio playlist
     * from this list.
     */
    private var newsItemList: ArrayList<NewsItem>? = null
    /**
     * The article the user opened; its id picks the starting page. selectedNewsItem follows the
     * page last read by getPageData instead.
     */
    private var newsItem: NewsItem? = null
    /**
     * These three are only set by getPageData, so they are null until it first runs and can be
     * stale until it runs again; later code dereferences them with !!.
     */
    private var selectedNewsItem: NewsItem? = null
    private var selectedChannel: NewsChannel? = null
    private var selectedDetailsFragment: NewsDetailsFragment? = null
    /**
     * Derived in updateAllFontSizes as a fixed base plus fontSize; an offset of 2 gives title 17,
     * content 12 and detail 12.
     */
    var contentFontSize = 0f
        private set
    var titleFontSize = 0f
        private set
    var detailFontSize = 0f
        private set
    /**
     * Zero means not yet read; showSettingsDialog then loads the system brightness, and
     * onBrightnessChange stores the last value chosen in the dialog.
     */
    private var brightnessValue = 0
    /**
     * Offset added to every base size: loaded in createAll, changed by ±1 from the settings dialog
     * and persisted in setupFontSizes.
     */
    private var fontSize = 0f
    /**
     * Set once the user toggles follow in the dialog; after that, closing opens the news deep link
     * instead of just finishing the activity.
     */
    private var followingUpdated = false
    private var isNewsSearch: Boolean? = false
    internal var newsViewPager: ViewPager2? = null
    internal var adapter: NewsMainViewPagerAdapter? = null
    /**
     * Index in newsItemList whose id matches newsItem; it stays 0 if no item matches.
     */
    internal var initialItemPosition = 0

    override fun getScreenNameForAnalytics(): String {
        // The title is added to the analytics name only when an opened item is known.
        return if (newsItem == null) "Notícia" else "Notícia (${newsItem?.title})"
    }

    override fun getScreenTypeForAnalytics(): String {
        return "news-article"
    }

    override fun getToolbarBackgroundColor(): Int {
        return R.color.transparent
    }

    override fun getToolbarTextColor(): Int {
        return R.color.white
    }

    override fun getToolbarIconColor(): Int {
        return R.color.white
    }

    override fun getToolbarLogo(): Int {
        return Application.instance.appData.currentTheme.productDetailsToolbarLogo
    }

    override fun getBackButtonIcon(): Int {
        return R.drawable.ic_close_arrow_down
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_news_main_detail
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // API 33 and above use the typed getters; older versions use the untyped ones. The keys
        // match newInstance and onSaveInstanceState.
        newsItemList = if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) arguments.getParcelableArrayList("NEWS_ITEM_LIST_PARAM", NewsItem::class.java) else arguments.getParcelableArrayList("NEWS_ITEM_LIST_PARAM")
        newsItem = if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) arguments.getParcelable("NEWS_ITEM_PARAM", NewsItem::class.java) else arguments.getParcelable<android.os.Parcelable>("NEWS_ITEM_PARAM") as? NewsItem
        // getBoolean returns false when the key is missing, so after this call the field is never
        // null.
        isNewsSearch = arguments.getBoolean("NEWS_ITEM_SEARCH_AUDIO")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("NEWS_ITEM_LIST_PARAM", newsItemList)
        outState.putParcelable("NEWS_ITEM_PARAM", newsItem)
        // The !! throws if isNewsSearch is null; newInstance makes the same demand.
        outState.putBoolean("NEWS_ITEM_SEARCH_AUDIO", isNewsSearch!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(Kite.string.get(R.string.title_activity_product_details))
        UIUtil.adjustToolbarPadding(requireActivity(), view)
        showToolbarBackButton(true)
        // Because the provider is tied to viewLifecycleOwner at RESUMED, the menu shows only while
        // this view is resumed and is removed when the view is destroyed.
        requireActivity().addMenuProvider(newsDetailsMenuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onBackPressed(): Boolean {
        return UIUtil.dismissCheckingParent(this)
    }

    override fun createAll(view: View) {
        // The offset is read before the pages are built, so the derived sizes are ready when the
        // pages are built.
        fontSize = SharedDataHelper.getNewsDetailsFontSize()
        updateAllFontSizes()
        UIUtil.setStatusBarConfiguration(activity, view, true)
        newsViewPager = view.findViewById(R.id.newsViewPager)

        newsViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // The check skips calls that arrive before the view exists or before getPageData
                // has set a selected item.
                if (this@NewsMainDetailsFragment.view != null && selectedNewsItem != null) {
                    setupFontSizes()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Pages are built off the main thread and attached to the pager on the main thread
        launch(Dispatchers.IO) {
            adapter = NewsMainViewPagerAdapter(this@NewsMainDetailsFragment)
            // The single pass both finds the starting index and creates the pages. If ids repeat,
            // the last match wins: for ids [5, 8, 8] and an opened id of 8, the start is 2. Both
            // newsItemList and newsItem must be non-null.
            for (i in newsItemList!!.indices) {
                val item = newsItemList!![i]
                if (item.newsItemId == newsItem!!.newsItemId) initialItemPosition = i
                val fragment = NewsDetailsFragment.newInstance(item)
                adapter?.addFragment(fragment)
            }
            withContext(Dispatchers.Main) {
                // This skips the attach step if the fragment lost its context while the IO work
                // was running.
                if(isValidContext()){
                    newsViewPager?.setAdapter(adapter)
                    // Page data is loaded before the jump, so the selected fields already match
                    // the starting page.
                    getPageData(initialItemPosition)
                    newsViewPager?.setCurrentItem(initialItemPosition)
                }
            }
        }
    }

    private fun getPageData(i: Int) {
        // The page fragment at index i is cast to NewsDetailsFragment; the channel is looked up
        // from its item and left unchanged if the item is null.
        selectedDetailsFragment = adapter?.createFragment(i) as NewsDetailsFragment
        selectedNewsItem = selectedDetailsFragment!!.newsItem
        if (selectedNewsItem != null) selectedChannel = NewsChannelRepository.findByNewsChannelId(selectedNewsItem!!.newsChannelId)
    }

    private fun finishActivity() {
        // Once following has changed, the news deep-link URI is started in a new task rather than
        // only finishing this activity.
        if (followingUpdated) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("brisatia-app://goto/news")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else {
            requireActivity().finish()
        }
    }

    override fun setupToolbar(title: String?) {
        super.setupToolbar(title)
        // The navigation listener is attached only when a view exists; onViewCreated calls this
        // after the view is created.
        if (view != null) {
            val toolbar = requireView().findViewById<View>(R.id.toolbar) as Toolbar
            toolbar.setNavigationOnClickListener {
                if (activity != null) finishActivity()
            }
        }
    }

    /**
     * Always 0, and passed as the list id to both the download lookup and the download call.
     */
    private val newsListId: Long
        get() {
            return 0L
        }

    private fun showSettingsDialog() {
        if (activity == null) return
        // The system brightness is read only while nothing is stored; if the setting is missing,
        // the value stays 0 and the next opening tries again.
        if (brightnessValue == 0) {
            try {
                brightnessValue = Settings.System.getInt(requireActivity().contentResolver, Settings.System.SCREEN_BRIGHTNESS)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
        }
        // Audio counts as present only for a non-null, non-empty URL.
        val hasAudio = selectedNewsItem!!.audioUrl != null && selectedNewsItem!!.audioUrl!!.isNotEmpty()
        val isFavorite = selectedDetailsFragment!!.isFavoriteChecked
        var isDownloaded = false
        val download = DownloadQueueSystemService.getByNewsItem(selectedNewsItem!!.newsItemId, newsListId)
        // The item is shown as downloaded only when its queue entry is in the DOWNLOADED state.
        if (download!!.state == DownloadStateEnum.DOWNLOADED) isDownloaded = true
        val fragment = NewsSettingsDialogFragment.newInstance(selectedChannel!!.following,
                isFavorite,
                brightnessValue,
                selectedChannel!!.name,
                selectedNewsItem!!.newsItemId,
                isDownloaded,
                hasAudio,
                true)
        fragment.setListerner(object : NewsSettingsDialogFragment.DialogListener {
            override fun onFavorite(isChecked: Boolean) {
                // setFavorite toggles the stored state; the event carries the dialog's checked
                // value.
                setFavorite()
                EventBus.getDefault().post(NewsFavoriteEvent(isChecked))
            }

            override fun onFollow(isChecked: Boolean) {
                // The follow change is written at once, and the flag makes the next close take the
                // deep-link path.
                NewsChannelRepository.setFollowingByNewsChannelId(selectedChannel!!.newsChannelId, isChecked)
                followingUpdated = true
            }

            override fun onDownload(downloader: DialogDownloader?) {
                // The download result is sent back to the dialog's downloader as true on success
                // and false on error.
                DownloadSystemService.downloadNewsItem(context!!, selectedNewsItem, newsListId, ReferenceAction("news-article", getScreenNameForAnalytics()), ReferenceScreen("news-article", getScreenNameForAnalytics()), object : DownloadSystemServiceDownloadListener {
                    override fun onSuccess() {
                        downloader!!.notifyDownloadFinish(true)
                    }

                    override fun onError() {
                        downloader!!.notifyDownloadFinish(false)
                    }
                })
            }

            override fun onFontSizeIncrease() {
                // Each step moves all three sizes by 1. getPageData runs first so that
                // setupFontSizes targets the page now on screen.
                fontSize += 1f
                updateAllFontSizes()
                getPageData(newsViewPager!!.currentItem)
                setupFontSizes()
            }

            override fun onFontSizeDecrease() {
                fontSize -= 1f
                updateAllFontSizes()
                getPageData(newsViewPager!!.currentItem)
                setupFontSizes()
            }

            override fun onBrightnessChange(value: Int) {
                if (activity == null) return
                val params = activity!!.window.attributes
                // Only this window's brightness is changed. A value of 128 gives 0.502; a value of
                // 20 gives 0.078, which is raised to the 0.1 floor.
                var valueF = value / 255.0f
                valueF = if (valueF > 0.1f) valueF else 0.1f
                params.screenBrightness = valueF
                activity!!.window.attributes = params
                brightnessValue = value
            }
        })
        fragment.show(childFragmentManager, "settings")
    }

    private fun setupFontSizes() {
        // The offset is persisted first, then the selected page is told to apply the sizes again.
        SharedDataHelper.setNewsDetailsFontSize(fontSize)
        selectedDetailsFragment!!.setupFontSizes()
    }

    /**
     * Toggles the favorite state for the current page: if the repository holds the item, it is
     * removed through a one-element list; otherwise it is added. Both calls use the customer
     * token, and the list-update event is posted on the main thread.
     */
    fun setFavorite() {
        getPageData(newsViewPager!!.currentItem)
        launch(Dispatchers.IO) {
            if (MyNewsItemRepository.hasByNewsItemId(selectedNewsItem!!.newsItemId)) {
                val favorites = ArrayList<Long>()
                favorites.add(selectedNewsItem!!.newsItemId)
                MyNewsSystemService.removeByList(favorites, CustomerHelper.getToken())
            } else {
                MyNewsSystemService.add(selectedNewsItem!!.newsItemId, CustomerHelper.getToken())
            }
            withContext(Dispatchers.Main) { EventBus.getDefault().post(EventUpdateNewsItemList()) }
        }
    }

    private fun updateAllFontSizes() {
        // Bases are 15 for the title and 10 for content and detail.
        titleFontSize = 15f + fontSize
        contentFontSize = 10f + fontSize
        detailFontSize = 10f + fontSize
    }

    private val newsDetailsMenuProvider: MenuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.news_detail, menu)
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            val itemId = menuItem.itemId

            // Menu item clicados
            if (itemId == android.R.id.home) {
                // Home closes the screen the same way as the toolbar navigation button.
                if (activity != null) finishActivity()
                return true
            } else if (itemId == R.id.nav_settings) {
                // The data is refreshed first because showSettingsDialog reads the selected item,
                // page and channel.
                getPageData(newsViewPager!!.currentItem)
                showSettingsDialog()
                return true
            }
            // Returning false leaves unhandled items to other menu providers.
            return false
        }
    }

    fun listenNews(startingNewsItem: NewsItem) {
        val audioList = ArrayList<NewsItem>()
        // The playlist keeps list order but holds only items with a non-empty audio URL. For [A
        // without audio, B, C] with a start of C, the playlist is [B, C] and the index is 1;
        // indexOf gives -1 if the start is missing.
        for (item in newsItemList!!) if (item.audioUrl != null && item.audioUrl!!.isNotEmpty()) audioList.add(item)
        val startingIndex = audioList.indexOf(startingNewsItem)
        PlayerSystemService.listenNews(context, audioList, startingIndex, false, 0L, true, "Details", object : PlayerSystemServiceListenForNewsListener {
            override fun onListen() {
                Logger.i("The player was opened")
            }

            override fun onError(message: String?) {
                // Errors close any progress dialog before the message is shown.
                UIUtil.hideProgressDialog()
                UIUtil.showErrorDialog(requireContext(), Kite.string.get(R.string.dialog_title), message)
            }

            override fun onShowLoading() {
                UIUtil.showProgressDialog(context)
            }

            override fun onHideLoading() {
                UIUtil.hideProgressDialog()
            }

            override fun onCannotAccess() {
                UIUtil.hideProgressDialog()
                // The subscription screen opens only when EnvironmentUtil allows the popup;
                // otherwise the loading dialog is simply closed.
                if (EnvironmentUtil.showSubscriptionPopup()) AppUtil.goToSubscription(context, null, null,
                        ReferenceAction("news-block", "pricing-page"),
                        ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
            }

            override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? {
                return null
            }
        })
    }

    companion object {
        /**
         * isNewsSearch must be non-null because of the !!. The list and item may be stored as
         * null, but createAll dereferences both with !!.
         */
        fun newInstance(newsItemList: ArrayList<NewsItem>?, newsItem: NewsItem?, isNewsSearch: Boolean?): NewsMainDetailsFragment {
            val fragment = NewsMainDetailsFragment()
            val args = Bundle()
            args.putParcelableArrayList("NEWS_ITEM_LIST_PARAM", newsItemList)
            args.putParcelable("NEWS_ITEM_PARAM", newsItem)
            args.putBoolean("NEWS_ITEM_SEARCH_AUDIO", isNewsSearch!!)
            fragment.setArguments(args)
            return fragment
        }
    }
}
