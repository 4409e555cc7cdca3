/*
 * Shows a swipeable pager of news item detail pages that opens at a chosen item, with a settings
 * dialog for follow, favorite, font size, brightness and download. newInstance packs the item list
 * and starting item into arguments, onGetArguments reads them back, and createAll builds one
 * NewsDetailsFragment per item off the main thread before attaching the adapter on the main
 * thread. getPageData refreshes the selected page, item and channel from a pager position, and the
 * settings actions call it before they act. Font sizes are a stored base value plus fixed offsets,
 * exposed through read-only public properties. Closing either finishes the activity or, after a
 * follow change, opens the news deep link.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.NewsMainViewPagerAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.dialog.DialogDownloader
import br.com.brisatia.ubookapp.dialog.NewsSettingsDialogFragment
import br.com.brisatia.ubookapp.event.NewsFavoriteEvent
import br.com.brisatia.ubookapp.listener.AppUtilDownloadListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsItem
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.MyNewsSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class NewsMainDetailFragment : BaseFragment() {

    /**
     * Both values come from arguments and must be non-null by the time createAll runs, since it
     * dereferences them with !!.
     */
    internal var newsItemList: ArrayList<NewsItem>? = null
    internal var newsItem: NewsItem? = null
    /**
     * Index in newsItemList of the entry whose id matches newsItem; it stays 0 when nothing
     * matches, and the last match wins if ids repeat.
     */
    internal var initialItemPosition: Int = 0
    internal var adapter: NewsMainViewPagerAdapter? = null
    internal var newsViewPager: ViewPager? = null

    /**
     * Derived from fontSize by updateAllFontSizes and never set elsewhere, so they change only
     * together with the base size.
     */
    var titleFontSize: Float = 0.toFloat()
        private set
    var contentFontSize: Float = 0.toFloat()
        private set
    var detailFontSize: Float = 0.toFloat()
        private set

    /**
     * Snapshot of the current page, refreshed by getPageData; all three stay null until the
     * adapter is attached.
     */
    private var selectedNewsItem: NewsItem? = null
    private var selectedDetailFragment: NewsDetailsFragment? = null
    private var selectedChannel: NewsChannel? = null
    /**
     * Set once the user toggles follow in the dialog; it makes finishActivity open the news deep
     * link instead of just finishing.
     */
    private var followingUpdated: Boolean = false

    /**
     * 0 means not read yet, so showSettingsDialog loads the system brightness only once; later
     * values come from the dialog's 0–255 slider callback.
     */
    private var brightnessValue = 0
    private var fontSize: Float = 0.toFloat()

    /**
     * Without this flag onCreateOptionsMenu is never called and the settings item would not
     * appear.
     */
    init {
        this.setHasOptionsMenu(true)
    }

    override fun getToolbarLogo(): Int {
        return Application.instance.appData.currentTheme.productDetailsToolbarLogo
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        // Keys must match the ones written by newInstance and onSaveInstanceState.
        newsItemList = arguments.getParcelableArrayList("NEWS_ITEM_LIST_PARAM")
        newsItem = arguments.getParcelable("NEWS_ITEM_PARAM")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelableArrayList("NEWS_ITEM_LIST_PARAM", newsItemList)
        outState.putParcelable("NEWS_ITEM_PARAM", newsItem)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(Kite.string.get(R.string.title_activity_product_details))
        UIUtil.adjustToolbarPadding(requireActivity() as Activity, view)
        showToolbarBackButton(true)
    }

    override fun createAll(view: View) {
        // Loaded before any page is built so the derived sizes are ready when page fragments are
        // created.
        this.fontSize = SharedDataHelper.getNewsDetailsFontSize()
        updateAllFontSizes()

        newsViewPager = view.findViewById(R.id.newsViewPager)

        if (newsViewPager != null) {
            newsViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                // Only reapplies fonts to selectedDetailFragment as last set by getPageData; the
                // selection itself is not updated on swipe.
                override fun onPageSelected(position: Int) {
                    if (getView() != null && selectedNewsItem != null) {
                        setupFontSizes()
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }

        // Builds every page on the IO dispatcher. For a list of three items where newsItem matches
        // the third, three fragments are added and initialItemPosition becomes 2.
        launch(Dispatchers.IO) {
            adapter = NewsMainViewPagerAdapter(childFragmentManager)

            for (i in 0 until newsItemList!!.size) {
                val item = newsItemList!![i]
                if (item.newsItemId == newsItem!!.newsItemId) {
                    initialItemPosition = i
                }

                val fragment = NewsDetailsFragment.newInstance(item)
                adapter?.addFragment(fragment)
            }

            // The pager must be touched on the main thread, and isValidContext skips the update if
            // the fragment is no longer usable.
            withContext(Dispatchers.Main) {
                if (isValidContext()) {
                    newsViewPager?.adapter = adapter

                    // Selecting the page data first means onPageSelected, which setting
                    // currentItem can fire, already finds a non-null selectedNewsItem.
                    getPageData(initialItemPosition)

                    newsViewPager?.currentItem = initialItemPosition
                }
            }
        }
    }

    /**
     * Assumes the adapter is set and every page is a NewsDetailsFragment; the channel is then
     * looked up by the item's newsChannelId.
     */
    fun getPageData(position: Int) {
        selectedDetailFragment = adapter!!.getItem(position) as NewsDetailsFragment
        selectedNewsItem = selectedDetailFragment!!.newsItem
        if (selectedNewsItem != null) {
            selectedChannel = NewsChannelRepository.findByNewsChannelId(selectedNewsItem!!.newsChannelId)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.news_detail, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Settings re-reads the current page first so the dialog reflects the item on screen, not
        // the one selected at load.
        if (item.itemId == android.R.id.home && activity != null) {
            finishActivity()
        } else if (item.itemId == R.id.nav_settings) {
            getPageData(newsViewPager!!.currentItem)
            showSettingsDialog()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * With a follow change it starts an ACTION_VIEW intent on the news deep link in a new task;
     * otherwise it just finishes the host activity.
     */
    private fun finishActivity() {
        if (followingUpdated) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("brisatia-app://goto/news")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else {
            requireActivity().finish()
        }
    }

    /**
     * Routes the toolbar navigation icon to the same close path as the home menu item, but only
     * once the view exists.
     */
    override fun setupToolbar(title: String?) {
        super.setupToolbar(title)
        val currentView = view
        if (currentView != null) {
            requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
                if (activity != null) {
                    finishActivity()
                }
            }
        }
    }

    private fun showSettingsDialog() {
        if (activity == null) {
            return
        }

        // Uses the activity's platform fragmentManager, which is what the dialog's show call
        // receives below.
        val fm = requireActivity().fragmentManager

        if (brightnessValue == 0) {
            try {
                brightnessValue = Settings.System.getInt(requireActivity().contentResolver, Settings.System.SCREEN_BRIGHTNESS)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
        }

        // Audio counts as available only when the url is both non-null and non-empty.
        val audioPlayerAvailable = selectedNewsItem!!.audioUrl != null && selectedNewsItem!!.audioUrl.isNotEmpty()

        // Arguments are positional: follow state, favorite state, brightness, channel name and
        // item id, then three booleans, the middle one being audio availability.
        val settingsFragment = NewsSettingsDialogFragment.newInstance(
            selectedChannel!!.following,
            selectedDetailFragment!!.isFavoriteChecked,
            brightnessValue,
            selectedChannel!!.name,
            selectedNewsItem!!.newsItemId,
            false,
            audioPlayerAvailable,
            true
        )
        settingsFragment.setListerner(object : NewsSettingsDialogFragment.DialogListener {
            override fun onFollow(isChecked: Boolean) {
                // Persists the follow change at once; followingUpdated defers its effect on
                // navigation until the screen closes.
                NewsChannelRepository.setFollowingByNewsChannelId(selectedChannel!!.newsChannelId, isChecked)
                followingUpdated = true
            }

            // setFavorite toggles based on the repository, not on isChecked; isChecked is only
            // carried in the posted event.
            override fun onFavorite(isChecked: Boolean) {
                setFavorite()
                EventBus.getDefault().post(NewsFavoriteEvent(isChecked))
            }

            // Each step moves the base by 1 and all derived sizes follow, e.g. base 5 becomes 6,
            // giving title 21 and content and detail 16.
            override fun onFontSizeIncrease() {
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
                val activity: Activity = getActivity() ?: return
                val window = activity.window
                val layoutParams = window.attributes

                // Maps the 0–255 value to window brightness with a floor of 0.1: 128 gives about
                // 0.502, while 20 gives 0.078 and is raised to 0.1.
                val br = value / 255.0f
                layoutParams.screenBrightness = if (br > 0.1f) br else 0.1f
                window.attributes = layoutParams
                brightnessValue = value
            }

            // Downloads the selected item under "Favorite" with list id newsListId, and reports
            // success or failure back to the dialog's downloader.
            override fun onDownload(dialogDownloader: DialogDownloader?) {
                AppUtil.downloadNewsItem(context!!, selectedNewsItem, "Favorite",
                    newsListId,
                    object : AppUtilDownloadListener {
                        override fun onSuccess() {
                            dialogDownloader!!.notifyDownloadFinish(true)
                        }

                        override fun onError() {
                            dialogDownloader!!.notifyDownloadFinish(false)
                        }
                    })
            }
        })

        settingsFragment.show(fm, "settings")
    }

    /**
     * Saves the base size so the next screen opens with it, then tells the current page to restyle
     * itself.
     */
    private fun setupFontSizes() {
        SharedDataHelper.setNewsDetailsFontSize(this.fontSize)
        selectedDetailFragment!!.setupFontSizes()
    }

    /**
     * Toggles the favorite for the page on screen: an item already in the local repository is
     * removed through a one-element list, otherwise it is added, both using the customer token.
     */
    fun setFavorite() {
        getPageData(newsViewPager!!.currentItem)
        if (MyNewsItemRepository.hasByNewsItemId(selectedNewsItem!!.newsItemId)) {
            val list = ArrayList<Long>()
            list.add(selectedNewsItem!!.newsItemId)

            MyNewsSystemService.removeByList(list, CustomerHelper.getToken())
        } else {
            MyNewsSystemService.add(selectedNewsItem!!.newsItemId, CustomerHelper.getToken())
        }
    }

    /**
     * Offsets above the base: title +15, content and detail +10; a base of 0 yields 15, 10 and 10.
     */
    private fun updateAllFontSizes() {
        titleFontSize = fontSize + 15
        contentFontSize = fontSize + 10
        detailFontSize = fontSize + 10
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_news_main_detail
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

    override fun getBackButtonIcon(): Int {
        return R.drawable.ic_close_arrow_down
    }

    /**
     * Queues only items with a non-empty audioUrl; the start index is the position of
     * startingNewsItem in that filtered list, found by equality, or -1 when it is absent.
     */
    fun listenNews(startingNewsItem: NewsItem) {
        val newsItems = ArrayList<NewsItem>()
        for (newsItem in newsItemList!!) {
            if (newsItem.audioUrl.isNotEmpty()) {
                newsItems.add(newsItem)
            }
        }
        val startIndex = newsItems.indexOf(startingNewsItem)
        PlayerSystemService.listenNews(context, newsItems, startIndex, false,
            0, true, "Details",
            object : PlayerSystemServiceListenForNewsListener {

                override fun onListen() {
                    Logger.i("The player was opened")
                }

                override fun onError(message: String?) {
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(requireContext(), Kite.string.get(R.string.dialog_title), message) {}
                }

                override fun onShowLoading() {
                    UIUtil.showProgressDialog(context)
                }

                override fun onHideLoading() {
                    UIUtil.hideProgressDialog()
                }

                // Returns null, supplying no player intent for this source.
                override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? {
                    return null
                }
            })
    }

    /**
     * Always 0; passed as the list id for downloads.
     */
    private val newsListId: Long
        get() = 0

    companion object {
        /**
         * Stores the list and starting item under the keys that onGetArguments reads back.
         */
        fun newInstance(newsItemList: ArrayList<NewsItem>, newsItem: NewsItem): NewsMainDetailFragment {
            val fragment = NewsMainDetailFragment()

            val args = Bundle()
            args.putParcelableArrayList("NEWS_ITEM_LIST_PARAM", newsItemList)
            args.putParcelable("NEWS_ITEM_PARAM", newsItem)
            fragment.arguments = args

            return fragment
        }
    }
}
