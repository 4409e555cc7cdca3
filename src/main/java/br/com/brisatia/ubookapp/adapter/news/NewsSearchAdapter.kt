/*
 * Binds a list of news items to rows of list_item_news_item and turns taps on those rows into
 * calls on a NewsSearchAdapterListener. Each bind first styles the row from the current theme in
 * setupTheme, then fills it from the item and its channel, then wires click handlers. The
 * favourite state and audio controls are worked out on every bind. The adapter joins the default
 * EventBus while attached to a RecyclerView, and an EventUpdateNewsItemList event rebinds every
 * row against the same list.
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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.NewsChannelIcons
import br.com.brisatia.ubookapp.event.EventUpdateNewsItemList
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsItem
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.NewsChannelRepository

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * newsItemList is the only data source. It may be null, in which case getItemCount reports 0, but
 * the bind and click paths read it with !! and assume it is set.
 */
class NewsSearchAdapter(
    private val context: Context,
    private var newsItemList: ArrayList<NewsItem>?,
    private val searchTerms: String?
) : RecyclerView.Adapter<NewsSearchAdapter.ViewHolder>() {

    /**
     * Set before rows are bound. Rows bound while it is null get no click handlers and no button
     * tint until they are bound again.
     */
    var listener: NewsSearchAdapterListener? = null

    /**
     * Registration is tied to attach and detach so that the adapter receives events only while
     * some RecyclerView shows it.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        EventBus.getDefault().register(this)
    }

    /**
     * Unregistering here pairs with the register above and keeps the bus from holding the adapter
     * after detach.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_news_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Theme styling runs before the data is filled in. That way the favourite checkbox already has
     * its recolouring listener when its checked state is set further down.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        setupTheme(holder)

        val item = newsItemList!![position]
        // The channel supplies the name and icon key shown beside the title.
        val channel = NewsChannelRepository.findByNewsChannelId(item.newsChannelId)

        holder.apply {

            tvNewsTitle?.text = item.title
            tvChannelTitle?.text = channel.name
            ivChannelIcon?.setImageResource(
                NewsChannelIcons.getChannelIconRes(
                    channel.icon
                )
            )

            // The image area is hidden on every bind, so these rows always show text and buttons
            // only.
            ivNews?.visibility = View.GONE
            cvNews?.visibility = View.GONE

            // These two buttons are hidden only when the environment flags forbid them. Otherwise
            // their visibility is left as the layout or an earlier bind set it.
            if (!EnvironmentUtil.canReadContent())
                holder.btRead?.visibility = View.GONE

            if (!EnvironmentUtil.canShareContent())
                holder.btShare?.visibility = View.GONE

            if (listener != null) {

                // Used for listen, play, audio-time and, when details are off, whole-row taps. It
                // passes the item captured at bind time plus a copy of the list from the current
                // adapter position to the end. For example, with 10 items and a tap at position 3,
                // it passes items 3 to 9.
                val clickListener: View.OnClickListener = View.OnClickListener { v ->
                    val list = ArrayList(newsItemList!!.subList(absoluteAdapterPosition, newsItemList!!.size))
                    listener?.onListenClick(
                        v!!,
                        item,
                        list
                    )
                }

                // When details are allowed, a row tap opens the item together with the neighbours
                // from getNewsAround. Otherwise a row tap behaves like the listen button.
                if (EnvironmentUtil.canShowNewsDetails())
                    itemView.setOnClickListener { v ->
                        listener?.onItemClick(
                            v!!,
                            newsItemList!![absoluteAdapterPosition],
                            getNewsAround(absoluteAdapterPosition)
                        )
                    }
                else
                    itemView.setOnClickListener(clickListener)

                // These handlers read absoluteAdapterPosition when the tap happens, not the
                // position given to onBindViewHolder, so they follow the row if items shift.
                cbFavorite?.setOnClickListener { v ->
                    listener?.onFavoriteClick(
                        v!!,
                        newsItemList!![absoluteAdapterPosition]
                    )
                }

                btListen?.setOnClickListener(clickListener)
                btPlay?.setOnClickListener(clickListener)
                tvAudioTime?.setOnClickListener(clickListener)

                btRead?.setOnClickListener { v ->
                    listener?.onReadClick(
                        v!!,
                        newsItemList!![absoluteAdapterPosition],
                        getNewsAround(absoluteAdapterPosition)
                    )
                }

                btShare?.setOnClickListener { v ->
                    listener?.onShareClick(
                        v!!,
                        newsItemList!![absoluteAdapterPosition]
                    )
                }

                // These tints are applied only inside the listener branch, in addition to the
                // drawable filters already set in setupTheme.
                btShare?.setColorFilter(Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!)
                btRead?.setColorFilter(Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!)
                btListen?.setColorFilter(Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!)
                btPlay?.setColorFilter(Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!)

            }

            // The checked state comes from the stored favourites on every bind. Setting it also
            // fires the checked-change listener from setupTheme, and the explicit colour call
            // keeps the tint right when the state did not change.
            cbFavorite?.let {
                val isFavorite = MyNewsItemRepository.hasByNewsItemId(item.newsItemId)
                it.isChecked = isFavorite

                val color =
                    if (isFavorite)
                        Application.instance.appData.currentTheme.newsItemCheckedButtonColor
                    else
                        Application.instance.appData.currentTheme.newsItemButtonColor
                UIUtil.setCompoundButtonStateColor(it, color)
            }

            val hasAudio = item.hasAudio
            // Audio time, listen and play share one visibility, so they appear only together, when
            // the item has audio.
            val visibility = if (hasAudio) View.VISIBLE else View.GONE
            tvAudioTime?.visibility = visibility
            btListen?.visibility = visibility
            btPlay?.visibility = visibility

            if (hasAudio) {

                val time = item.duration

                // Durations of 60 or more show whole minutes by integer division: 125 gives "2
                // min". Shorter durations show the raw number followed by the seconds label.
                var timeText =
                    if (time >= 60)
                        "${time / 60} min"
                    else
                        "$time ${Kite.string[R.string.news_item_seconds]!!}"

                tvAudioTime?.text = timeText
            }

        }
    }

    // Collects up to 20 items around the given position, alternating before and after it
    private fun getNewsAround(position: Int): ArrayList<NewsItem> {
        // The tapped item always comes first, so the result is never empty.
        val list = ArrayList<NewsItem>()
        list.add(newsItemList!![position])

        // The target is the whole list when it holds fewer than 20 items, otherwise 20.
        val listSize = if (newsItemList!!.size < 20) itemCount else 20

        var indexBefore = 0
        var indexAfter = 0
        // Each pass steps one further out on both sides. Before-items are inserted at the front
        // and after-items appended, so the result keeps list order. An index that falls off either
        // end throws and is skipped. For example, with 5 items and position 0, only the after-side
        // adds, giving items 0 to 4.
        while (list.size < listSize) {
            indexBefore--
            indexAfter++
            try {
                list.add(0, newsItemList!![position + indexBefore])
            } catch (e: Exception) {
            }

            try {
                list.add(newsItemList!![position + indexAfter])
            } catch (e: Exception) {
            }
        }

        return list
    }

    /**
     * Every colour comes from the current theme through Kite, so a theme change shows up on the
     * next bind of each row.
     */
    private fun setupTheme(holder: ViewHolder) {
        holder.ivChannelIcon?.setColorFilter(Kite.color[Application.instance.appData.currentTheme.newsItemChannelColor]!!)
        holder.tvChannelTitle?.setTextColor(Kite.color[Application.instance.appData.currentTheme.newsItemChannelColor]!!)
        holder.tvNewsTitle?.setTextColor(Kite.color[Application.instance.appData.currentTheme.newsItemTitleTextColor]!!)
        holder.btShare?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!,
            PorterDuff.Mode.MULTIPLY
        )
        holder.btRead?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!,
            PorterDuff.Mode.MULTIPLY
        )
        holder.btListen?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!,
            PorterDuff.Mode.MULTIPLY
        )
        holder.btShare?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!,
            PorterDuff.Mode.MULTIPLY
        )
        holder.btPlay?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!,
            PorterDuff.Mode.MULTIPLY
        )
        holder.tvAudioTime?.setTextColor(Kite.color[Application.instance.appData.currentTheme.newsItemButtonColor]!!)
        holder.divider?.setBackgroundColor(Kite.color[Application.instance.appData.currentTheme.listDividerColor]!!)

        // Recolours the checkbox whenever its state flips, whether the flip comes from the user or
        // from the bind setting isChecked.
        holder.cbFavorite?.setOnCheckedChangeListener { compoundButton, isChecked ->

            val color =
                if (isChecked)
                    Application.instance.appData.currentTheme.newsItemCheckedButtonColor
                else
                    Application.instance.appData.currentTheme.newsItemButtonColor
            UIUtil.setCompoundButtonStateColor(compoundButton, color)

        }

        // The query field cannot take focus, so a tap on it goes to the click listener below
        // instead of opening a keyboard.
        holder.edQuery?.isFocusable = false

        // The search field, its container and the search button all open the search screen with an
        // empty query.
        val touchListener = object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AppUtil.goToNewsSearchFragment(context, "")
            }
        }
        holder.edQuery?.setOnClickListener(touchListener)
        holder.queryContainer?.setOnClickListener(touchListener)
        holder.btSearch?.setOnClickListener(touchListener)

        holder.btClear?.visibility = View.GONE
        holder.edQuery?.setTextColor(Kite.color[R.color.red_A100]!!)
        holder.edQuery?.setHintTextColor(Kite.color[Application.instance.appData.currentTheme.searchTextColor]!!)

        holder.btSearch?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color[Application.instance.appData.currentTheme.searchTextColor]!!,
            PorterDuff.Mode.SRC_IN
        )
        holder.btClear?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color[Application.instance.appData.currentTheme.searchTextColor]!!,
            PorterDuff.Mode.SRC_IN
        )
        holder.queryContainer?.background?.colorFilter = PorterDuffColorFilter(
            Kite.color[
                    Application.instance.appData.currentTheme.searchBackgroundColor]!!,
            PorterDuff.Mode.SRC_IN
        )
    }

    /**
     * A null list counts as empty.
     */
    override fun getItemCount(): Int = newsItemList?.size ?: 0

    /**
     * Replaces the list reference and redraws every row, which also reloads each row's favourite
     * state.
     */
    fun updateData(values: ArrayList<NewsItem>?) {
        newsItemList = values
        notifyDataSetChanged()
    }

    /**
     * Every view is looked up by id and kept nullable, so a field stays null when the inflated
     * layout lacks that id and the ?. calls above skip it.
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

        /**
         * The search-bar views are styled and wired in setupTheme only when the row layout
         * contains them.
         */
        val edQuery: AppCompatAutoCompleteTextView? = itemView.findViewById(R.id.edQuery)
        val queryContainer: LinearLayout? = itemView.findViewById(R.id.queryContainer)
        val btSearch: ImageButton? = itemView.findViewById(R.id.btSearch)
        val btClear: ImageButton? = itemView.findViewById(R.id.btClear)

    }

    /**
     * Runs on the main thread. It rebinds all rows against the current list, so favourite marks
     * match the repository after a change elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFavoriteNews(event: EventUpdateNewsItemList) {
        updateData(newsItemList)
    }

    /**
     * Callbacks for row actions. Each one receives the tapped view and the item, and the item,
     * read and listen callbacks also receive a list of nearby or following items.
     */
    interface NewsSearchAdapterListener {
        fun onItemClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>)
        fun onFavoriteClick(v: View, newsItem: NewsItem)
        fun onListenClick(v: View, newsItem: NewsItem, newsItemList: ArrayList<NewsItem>)
        fun onReadClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>)
        fun onShareClick(v: View, newsItem: NewsItem)
    }

}
