/*
 * Binds one channel's news items into rows and reports taps to a single
 * NewsItemListAdapterListener. Item and read clicks also carry a window of up to 20 neighbours
 * built by getNewsAround, and listen clicks carry the items from the clicked one to the end.
 * Favorite state is not stored on the items: each bind asks MyNewsItemRepository, and an EventBus
 * subscription, active only while attached, rebinds all rows when favorites change. Theme colors
 * are applied on every bind by setupTheme, and environment flags decide which buttons appear.
 */
package br.com.brisatia.ubookapp.adapter.news

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.NewsChannelIcons
import br.com.brisatia.ubookapp.event.EventUpdateNewsItemList
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil3.load
import coil3.request.placeholder

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsItem
import com.brisatia.repository.MyNewsItemRepository

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * News of one channel, one row per item: title, image, the channel's name and icon, the audio
 * length and the read, listen, share and favorite buttons. Every item comes from the channel given
 * here, so the rows show it without looking each item's channel up. The list arrives later through
 * updateData, while the fragment loads it page by page.
 */
class NewsItemListAdapter(
    private val context: Context,
    private var newsItemList: ArrayList<NewsItem>?,
    private val newsChannel: NewsChannel
) : RecyclerView.Adapter<NewsItemListAdapter.ViewHolder>() {

    /**
     * Rows wire their click handlers only when a listener is present at bind time, so it must be
     * set before the rows bind, or the visible rows need a rebind. The handlers themselves read
     * this field when tapped.
     */
    private var listener: NewsItemListAdapterListener? = null

    fun setListener(listener: NewsItemListAdapterListener?) {
        this.listener = listener
    }

    /**
     * Registered only while a RecyclerView shows the adapter, so favorite changes made elsewhere
     * rebind the rows on screen.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Paired with the unregister on detach, so the bus drops the adapter when the list goes
        // away.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_news_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Runs first so the checkbox's change listener is in place before the bind sets isChecked.
        setupTheme(holder)

        // getItemCount is zero for a null list, so a bind only happens with a list present.
        val item = newsItemList!![position]

        holder.apply {
            tvNewsTitle?.text = item.title
            tvChannelTitle?.text = newsChannel.name
            // The channel's icon key is mapped to a drawable by NewsChannelIcons, the same for
            // every row.
            ivChannelIcon?.setImageResource(NewsChannelIcons.getChannelIconRes(newsChannel.icon))

            // Items without an image hide the image card, so the row shrinks to the text.
            val imageFilename = item.imageFilename
            if (!imageFilename.isNullOrEmpty()) {
                cvNews?.visibility = View.VISIBLE
                ivNews?.visibility = View.VISIBLE
                // The image URL is built from the item id, the file name and the news image width
                // in pixels.
                ivNews?.load(
                    AppUtil.getNewsImageUrl(
                        item.newsItemId,
                        imageFilename,
                        Kite.dimension[R.dimen.news_image_width].toInt()
                    )
                ) {
                    placeholder(R.drawable.news_placeholder)
                }
            } else {
                cvNews?.visibility = View.GONE
                ivNews?.visibility = View.GONE
            }

            // Read and share buttons follow environment flags, checked on every bind.
            btRead?.visibility = if (EnvironmentUtil.canReadContent()) View.VISIBLE else View.GONE
            btShare?.visibility = if (EnvironmentUtil.canShareContent()) View.VISIBLE else View.GONE

            if (listener != null) {
                // Listening plays the clicked item and the ones below it; the list is taken at
                // click time, so it follows the rows loaded since this bind.
                val listenClickListener = View.OnClickListener { v ->
                    if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@OnClickListener
                    // Copies the tail into a new list, so later page loads do not change what the
                    // listener got; for row 3 of 10 it holds items 3 to 9.
                    val list = ArrayList(newsItemList!!.subList(absoluteAdapterPosition, newsItemList!!.size))
                    listener?.onListenClick(v, list)
                }

                // Without the details screen, tapping the row plays the news instead.
                if (EnvironmentUtil.canShowNewsDetails()) {
                    // getOrNull drops taps on a row whose position is gone, before getNewsAround
                    // is called with it.
                    itemView.setOnClickListener { v ->
                        listener?.onItemClick(
                            v,
                            newsItemList!!.getOrNull(absoluteAdapterPosition) ?: return@setOnClickListener,
                            getNewsAround(absoluteAdapterPosition)
                        )
                    }
                } else {
                    itemView.setOnClickListener(listenClickListener)
                }

                // The listen button, the play button and the audio time all act as listening from
                // the row.
                btListen?.setOnClickListener(listenClickListener)
                btPlay?.setOnClickListener(listenClickListener)
                tvAudioTime?.setOnClickListener(listenClickListener)

                btRead?.setOnClickListener { v ->
                    listener?.onReadClick(
                        v,
                        newsItemList!!.getOrNull(absoluteAdapterPosition) ?: return@setOnClickListener,
                        getNewsAround(absoluteAdapterPosition)
                    )
                }

                btShare?.setOnClickListener { v ->
                    listener?.onShareClick(v, newsItemList!!.getOrNull(absoluteAdapterPosition) ?: return@setOnClickListener)
                }

                // The box toggles itself on tap, and the state shown after the next bind comes
                // from the repository.
                cbFavorite?.setOnClickListener { v ->
                    listener?.onFavoriteClick(v, newsItemList!!.getOrNull(absoluteAdapterPosition) ?: return@setOnClickListener)
                }
            }

            cbFavorite?.let {
                // Read from the repository on every bind, so a recycled row never keeps the
                // previous item's state.
                val isFavorite = MyNewsItemRepository.hasByNewsItemId(item.newsItemId)
                // Setting isChecked fires the change listener from setupTheme when the state
                // changes; the call below sets the color either way, so an unchanged state is
                // still colored.
                it.isChecked = isFavorite
                val color =
                    if (isFavorite) Application.instance.appData.currentTheme.newsItemCheckedButtonColor
                    else Application.instance.appData.currentTheme.newsItemButtonColor
                UIUtil.setCompoundButtonStateColor(it, color)
            }

            // Rows without audio hide all three audio controls, and their time text is left
            // unchanged.
            val visibility = if (item.hasAudio) View.VISIBLE else View.GONE
            tvAudioTime?.visibility = visibility
            btListen?.visibility = visibility
            btPlay?.visibility = visibility

            if (item.hasAudio) {
                // A minute or more shows whole minutes ("2 min" for 125), less shows seconds.
                val time = item.duration
                tvAudioTime?.text =
                    if (time >= 60) "${time / 60} min"
                    else "$time ${Kite.string[R.string.news_item_seconds]}"
            }
        }
    }

    // Collects up to 20 items around the given position, alternating before and after it
    private fun getNewsAround(position: Int): ArrayList<NewsItem> {
        val items = newsItemList!!
        val list = ArrayList<NewsItem>()
        list.add(items[position])

        // For 30 items at position 10, the loop adds 9 and 11, then 8 and 12, and so on. After
        // nine rounds the list holds 1 to 19; the tenth round adds 0 and stops at 20, giving items
        // 0 to 19.
        val listSize = if (items.size < 20) items.size else 20

        var indexBefore = position
        var indexAfter = position
        // Near either end the window grows only on the side that still has items.
        while (list.size < listSize) {
            indexBefore--
            indexAfter++
            if (indexBefore >= 0) {
                // Earlier items go to the front, so the result keeps the list's order.
                list.add(0, items[indexBefore])
            }
            // The size check stops at the limit when the item before just filled it.
            if (indexAfter < items.size && list.size < listSize) {
                list.add(items[indexAfter])
            }
        }

        return list
    }

    private fun setupTheme(holder: ViewHolder) {
        val theme = Application.instance.appData.currentTheme
        // Colors come from the current theme on each bind, so a theme change shows when rows
        // rebind.
        val buttonColor = Kite.color[theme.newsItemButtonColor]

        holder.ivChannelIcon?.setColorFilter(Kite.color[theme.newsItemChannelColor])
        holder.tvChannelTitle?.setTextColor(Kite.color[theme.newsItemChannelColor])
        holder.tvNewsTitle?.setTextColor(Kite.color[theme.newsItemTitleTextColor])
        // MULTIPLY tints the button icons with the theme color.
        holder.btShare?.drawable?.colorFilter = PorterDuffColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY)
        holder.btRead?.drawable?.colorFilter = PorterDuffColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY)
        holder.btListen?.drawable?.colorFilter = PorterDuffColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY)
        holder.btPlay?.drawable?.colorFilter = PorterDuffColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY)
        holder.tvAudioTime?.setTextColor(buttonColor)
        holder.divider?.setBackgroundColor(Kite.color[theme.listDividerColor])

        // Recolors the box as the user toggles it; the bind sets the starting color.
        holder.cbFavorite?.setOnCheckedChangeListener { compoundButton, isChecked ->
            val color =
                if (isChecked) theme.newsItemCheckedButtonColor
                else theme.newsItemButtonColor
            // Passes the theme color as stored, as the bind does, not a Kite-resolved value.
            UIUtil.setCompoundButtonStateColor(compoundButton, color)
        }
    }

    /**
     * A null list counts as zero items.
     */
    override fun getItemCount(): Int = newsItemList?.size ?: 0

    /**
     * The list is replaced as a whole and every row is rebound.
     */
    fun updateData(values: ArrayList<NewsItem>?) {
        // Keeps the caller's list itself, not a copy, and the click handlers read it at tap time.
        newsItemList = values
        notifyDataSetChanged()
    }

    /**
     * A favorites change elsewhere rebinds every row, so each checkbox rereads the repository.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFavoriteNews(event: EventUpdateNewsItemList) {
        // The event's fields are not read.
        notifyDataSetChanged()
    }

    /**
     * Every lookup is nullable, so rows work with layouts that lack some of these views.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tvNewsTitle: TextView? = itemView.findViewById(R.id.tvNewsTitle)
        internal var ivNews: ImageView? = itemView.findViewById(R.id.ivNews)
        internal var cvNews: CardView? = itemView.findViewById(R.id.cvNews)
        internal var ivChannelIcon: ImageView? = itemView.findViewById(R.id.ivChannelIcon)
        internal var tvChannelTitle: TextView? = itemView.findViewById(R.id.tvChannelTitle)
        internal var tvAudioTime: TextView? = itemView.findViewById(R.id.tvAudioTime)
        internal var btRead: ImageButton? = itemView.findViewById(R.id.btRead)
        internal var btListen: ImageButton? = itemView.findViewById(R.id.btListen)
        internal var btShare: ImageButton? = itemView.findViewById(R.id.btShare)
        internal var btPlay: ImageButton? = itemView.findViewById(R.id.btPlay)
        internal var cbFavorite: CheckBox? = itemView.findViewById(R.id.cbFavorite)
        internal var divider: View? = itemView.findViewById(R.id.divider)
    }

    /**
     * Clicks on a row and its buttons. Item and read clicks carry the items around the clicked
     * one, for paging in the details screen; a listen click carries the list to play, starting
     * at the clicked item.
     */
    interface NewsItemListAdapterListener {
        fun onItemClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>)
        fun onReadClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>)
        fun onListenClick(v: View, newsItemList: ArrayList<NewsItem>)
        fun onShareClick(v: View, newsItem: NewsItem)
        fun onFavoriteClick(v: View, newsItem: NewsItem)
    }
}
