/*
 * Shows one news item full screen and records that it was read. The item arrives as a Parcelable
 * in the fragment arguments and is read back into newsItem; layoutAll then fills the date, title,
 * HTML body, author, header image and channel row from it and from NewsChannelRepository. Play and
 * favorite taps, and the font sizes, come from the parent NewsMainDetailsFragment, while sharing
 * goes to Utils and AppEvents. The favorite checkbox is recolored on click, on theming and on each
 * NewsFavoriteEvent from the event bus. bindAll must find the views before layoutAll uses them,
 * and newsItem must be set before layoutAll and saveAudienceForNews, which dereference it with !!.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.NewsChannelIcons
import br.com.brisatia.ubookapp.event.NewsFavoriteEvent
import br.com.brisatia.ubookapp.ui.activity.ImageViewerActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import coil3.load
import coil3.request.placeholder

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsItem
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EventHelper
import com.brisatia.repository.EventRepository
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.EventSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import java.text.DateFormat
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewsDetailsFragment : BaseFragment() {
    companion object {
        private const val NEWS_ITEM_PARAM = "NEWS_ITEM_PARAM"

        @JvmStatic
        fun newInstance(newsItem: NewsItem): NewsDetailsFragment {
            val fragment = NewsDetailsFragment()
            NewsChannelRepository.findByNewsChannelId(newsItem.getNewsChannelId())
            val args = Bundle()
            args.putParcelable(NEWS_ITEM_PARAM, newsItem)
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * These stay null until bindAll runs; most uses go through safe calls, but tvAuthor and
     * cbFavorite are also dereferenced with !!.
     */
    private var ivNews: ImageView? = null
    private var ivChannelIcon: ImageView? = null
    private var tvChannelTitle: TextView? = null
    private var btPlay: Button? = null
    private var tvDate: TextView? = null
    private var tvTitle: TextView? = null
    private var tvContent: TextView? = null
    private var tvAuthor: TextView? = null
    private var btShare: AppCompatImageButton? = null
    private var contentView: ConstraintLayout? = null
    private var cbFavorite: CheckBox? = null
    /**
     * Set in layoutAll from the item's channel id; its icon and name fill the channel row.
     */
    private var channel: NewsChannel? = null
    private var nestedScrollView: NestedScrollView? = null

    /**
     * Transparent toolbar with white text and icons, and a close icon in place of the back arrow.
     */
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
        return R.drawable.ic_close_generic
    }

    /**
     * Returning true opts into event bus registration, which onEventChangeFeaturedTab needs to
     * receive NewsFavoriteEvent.
     */
    override fun registerForEventBus(): Boolean {
        return true
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so each time the view is rebuilt another audience event is
        // recorded.
        saveAudienceForNews()
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // getParcelable gives null when the key is absent, and newsItem then stays null.
        newsItem = arguments.getParcelable(NEWS_ITEM_PARAM)
    }

    var newsItem: NewsItem? = null
        private set

    override fun getFragmentLayout(): Int = R.layout.fragment_news_details

    override fun createAll(view: View) {
        super.createAll(view)

        UIUtil.setStatusBarConfiguration(activity, view, true)
    }

    override fun bindAll(view: View) {

        ivNews = view.findViewById(R.id.ivNews)
        ivChannelIcon = view.findViewById(R.id.ivChannelIcon)
        tvChannelTitle = view.findViewById(R.id.tvChannelTitle)
        btPlay = view.findViewById(R.id.btPlay)
        tvDate = view.findViewById(R.id.tvDate)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvContent = view.findViewById(R.id.tvContent)
        tvAuthor = view.findViewById(R.id.tvAuthor)
        btShare = view.findViewById(R.id.btShare)
        contentView = view.findViewById(R.id.contentView)
        cbFavorite = view.findViewById(R.id.cbFavorite)
        nestedScrollView = view.findViewById(R.id.nestedScrollView)
    }

    override fun layoutAll(view: View) {
        // Long date style plus short time style in the device's default locale.
        val df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)
        val date = df.format(newsItem!!.getNewsUpdatedAt())

        tvDate?.text = date
        tvTitle?.text = newsItem!!.getTitle()
        // Legacy mode separates block elements such as paragraphs with blank lines.
        tvContent?.text = Html.fromHtml(newsItem?.getContent(), Html.FROM_HTML_MODE_LEGACY)

        val authorDescription = newsItem!!.getAuthorDescription()
        // A null or empty author hides the view with GONE, so it takes no layout space.
        if (!authorDescription.isNullOrEmpty()) {
            tvAuthor!!.text = authorDescription
        } else {
            tvAuthor!!.visibility = View.GONE
        }

        // The header image is loaded only for a non-empty filename. The URL is built from item id,
        // filename and the news_image_width dimension truncated to Int, and Coil shows
        // news_placeholder until the image arrives.
        if (newsItem!!.getImageFilename() != null && newsItem!!.getImageFilename().length > 0) {
            val imageWidth = Kite.dimension[R.dimen.news_image_width].toInt()
            ivNews?.let { imageView ->
                val imageUrl =
                    AppUtil.getNewsImageUrl(
                        newsItem!!.getNewsItemId(),
                        newsItem!!.getImageFilename(),
                        imageWidth,
                    )
                imageView.load(imageUrl) {
                    placeholder(R.drawable.news_placeholder)
                }
            }
        }

        channel = NewsChannelRepository.findByNewsChannelId(newsItem!!.getNewsChannelId())
        val iconRes = NewsChannelIcons.getChannelIconRes(channel?.getIcon())
        ivChannelIcon?.setImageResource(iconRes)
        tvChannelTitle?.text = channel?.getName()

        // A null or empty audio URL hides the play button; the listener below is still attached.
        if (newsItem!!.getAudioUrl() == null || newsItem!!.getAudioUrl()!!.isEmpty()) {
            btPlay?.visibility = View.GONE
        }
        btPlay?.setOnClickListener {
            // Reads the field at click time. The nullable cast gives null when there is no parent,
            // and the tap then does nothing.
            val newsItem = this.newsItem
            if (newsItem != null) {
                val parentFragment = parentFragment as NewsMainDetailsFragment?
                parentFragment?.listenNews(newsItem)
            }
        }

        // The initial checked state comes from the local favorites repository, with id 0 used when
        // the item is null.
        val isFavorite = MyNewsItemRepository.hasByNewsItemId(newsItem?.getNewsItemId() ?: 0)
        cbFavorite?.setChecked(isFavorite)

        // A CheckBox toggles before its click listener runs, so isChecked is already the new
        // state. Checked tints with the channel title icon color and unchecked with the news item
        // button color; the parent's setFavorite does the actual change.
        cbFavorite?.setOnClickListener {
            val parentFragment = getParentFragment() as NewsMainDetailsFragment?
            parentFragment?.setFavorite()
            cbFavorite?.let {
                if (it.isChecked()) {
                    UIUtil.setCompoundButtonStateColor(
                        it,
                        Application.getInstance().appData.currentTheme.newsDetailChannelTitleIconColor,
                    )
                } else {
                    UIUtil.setCompoundButtonStateColor(
                        it,
                        Application.getInstance().appData.currentTheme.newsItemButtonColor,
                    )
                }
            }
        }

        btShare?.setOnClickListener {
            // The share analytics call, including its channel lookup, runs on the IO dispatcher,
            // while the share intent starts at once on the main thread; neither waits for the
            // other.
            launch(Dispatchers.IO) {
                val channel = NewsChannelRepository.findByNewsChannelId(newsItem?.getNewsChannelId() ?: 0)
                AppEvents.onNewsShare(newsItem?.getNewsItemId(), newsItem?.getTitle(), channel.getName())
            }
            Utils.shareNews(it.context, newsItem!!.getNewsItemId())
        }

        // Opens the image viewer with a URL built the same way as the header image, so both use
        // the same width.
        ivNews?.setOnClickListener(
            View.OnClickListener {
                val newsItem = this.newsItem
                newsItem?.let { item ->
                    val imageWidth = Kite.dimension[R.dimen.news_image_width].toInt()
                    val imageUrl = AppUtil.getNewsImageUrl(item.getNewsItemId(), item.getImageFilename(), imageWidth)

                    startActivity(
                        ImageViewerActivity.newIntent(
                            context, imageUrl
                        ),
                    )
                }
            },
        )

        // Both containers get the same theme background, so the content and the scroll area match.
        contentView?.setBackgroundColor(Kite.color[currentTheme.newsDetailBackgroundColor])
        nestedScrollView?.setBackgroundColor(Kite.color[currentTheme.newsDetailBackgroundColor])

        // With an empty filename there is no header image, so the app bar is collapsed. A null
        // filename is treated the same way.
        if (newsItem!!.getImageFilename().isNullOrEmpty()) {
            lockAppBar()
        }

        // Sizes and colors are applied after the content is set, so they cover the views shown
        // above.
        setupFontSizes()
        setupTheme()
    }

    /**
     * Resolves each view's color from the current theme through Kite.color. SRC_IN keeps the play
     * button's background shape and replaces only its color, and the checkbox tint follows the
     * same checked or unchecked rule as its click handler.
     */
    private fun setupTheme() {
        tvDate?.setTextColor(Kite.color[Application.getInstance().appData.currentTheme.newsDetailDateTextColor])
        tvTitle?.setTextColor(Kite.color[Application.getInstance().appData.currentTheme.newsDetailTitleTextColor])
        tvContent?.setTextColor(Kite.color[Application.getInstance().appData.currentTheme.newsDetailContentTextColor])
        tvAuthor?.setTextColor(Kite.color[currentTheme.newsDetailAuthorTextColor])
        ivChannelIcon?.setColorFilter(Kite.color[currentTheme.newsDetailChannelTitleIconColor])
        tvChannelTitle?.setTextColor(Kite.color[currentTheme.newsDetailChannelTitleTextColor])
        btPlay?.background?.setColorFilter(
            Kite.color[currentTheme.newsDetailPlayButtonBackgroundColor],
            PorterDuff.Mode.SRC_IN,
        )
        btPlay?.setTextColor(Kite.color[currentTheme.newsDetailPlayButtonTextColor])
        btShare?.setColorFilter(Kite.color[currentTheme.newsDetailButtonColor])

        cbFavorite?.let {
            if (it.isChecked()) {
                UIUtil.setCompoundButtonStateColor(
                    it,
                    Application.getInstance().appData.currentTheme.newsDetailChannelTitleIconColor,
                )
            } else {
                UIUtil.setCompoundButtonStateColor(
                    it,
                    Application.getInstance().appData.currentTheme.newsItemButtonColor,
                )
            }
        }
    }

    /**
     * Reapplies the parent's sizes each time this page becomes visible, so sizes changed while it
     * was off screen take effect.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        setupFontSizes()
    }

    /**
     * Sizes come from the parent in sp and lose their fraction, so 17.8 becomes 17f. Author and
     * date share the detail size, and nothing changes without a NewsMainDetailsFragment parent.
     */
    fun setupFontSizes() {
        val parentFragment = getParentFragment() as NewsMainDetailsFragment?
        if (parentFragment != null) {
            tvContent?.setTextSize(TypedValue.COMPLEX_UNIT_SP, parentFragment.contentFontSize.toInt().toFloat())
            tvTitle?.setTextSize(TypedValue.COMPLEX_UNIT_SP, parentFragment.titleFontSize.toInt().toFloat())

            tvAuthor?.setTextSize(TypedValue.COMPLEX_UNIT_SP, parentFragment.detailFontSize.toInt().toFloat())
            tvDate?.setTextSize(TypedValue.COMPLEX_UNIT_SP, parentFragment.detailFontSize.toInt().toFloat())
        }
    }

    private fun saveAudienceForNews() {
        Logger.i("[NewsDetailsFragment : saveAudienceForNews]")
        // The event carries the customer token, the item id, the audience type "text" and the
        // current time in seconds.
        val data: HashMap<String, String> = HashMap()
        data["token"] = CustomerHelper.getToken()
        data["news-item-id"] = newsItem!!.getNewsItemId().toString()
        data["news-audience-type"] = "text"
        data["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()

        val event = EventHelper.createWithData("news-audience", data)
        // The event is stored first so that the id returned by the insert can be placed on it
        // before it is processed on the IO dispatcher.
        val id = EventRepository.insert(event)
        val currentEvent = EventHelper.changeId(event, id)
        launch(Dispatchers.IO) {
            EventSystemService.process(currentEvent)
        }
    }

    // Without a header image, push the content below the app bar and hide the image view
    private fun lockAppBar() {
        // Guarded because requireActivity throws when the fragment is not attached. The top
        // padding is the dp_98 dimension, converted to pixels by getDimension and truncated.
        if (activity != null) {
            if (contentView != null) {
                contentView!!.setPadding(
                    contentView!!.paddingLeft,
                    requireActivity().resources.getDimension(R.dimen.dp_98).toInt(),
                    contentView!!.paddingRight,
                    contentView!!.paddingBottom,
                )
            }
            ivNews?.visibility = View.GONE
        }
    }

    /**
     * Runs on the main thread because it changes views. Clearing pressed drops any leftover touch
     * highlight, and the tint follows the event's favorite flag with the same colors as a click.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventChangeFeaturedTab(event: NewsFavoriteEvent) {
        cbFavorite?.isPressed = false
        cbFavorite?.isChecked = (event.isFavorite)

        cbFavorite?.let {
            UIUtil.setCompoundButtonStateColor(
                it,
                if (event.isFavorite) {
                    Application.getInstance().appData.currentTheme.newsDetailChannelTitleIconColor
                } else {
                    Application.getInstance().appData.currentTheme.newsItemButtonColor
                },
            )
        }
    }

    /**
     * Reads the checkbox directly, so it throws if used before bindAll.
     */
    val isFavoriteChecked: Boolean
        get() = cbFavorite!!.isChecked()
}
