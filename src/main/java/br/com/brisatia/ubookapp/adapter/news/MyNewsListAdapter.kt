/*
 * Binds a list of saved news items to RecyclerView rows, each showing the title, the channel name
 * and icon, the audio length and action buttons. onBindViewHolder looks up the item's channel,
 * hides buttons the environment does not allow, wires clicks to the optional listener, and picks
 * the download icon or progress bar from the item's download queue entry for listId. The two
 * position lists persist across binds: loadingPositions is filled and emptied by bind, and
 * notifyDownloadStateChange reads it to decide whether a row needs rebinding.
 */
package br.com.brisatia.ubookapp.adapter.news

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.NewsChannelIcons
import br.com.brisatia.ubookapp.theme.ThemeUtils
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.cioccarellia.kite.Kite.string
import com.brisatia.domain.MyNewsItem
import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsItem
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.DownloadQueueSystemService

/**
 * myNewsItems is the backing list, changed in place by removeItem; listId is passed with every
 * download queue lookup.
 */
class MyNewsListAdapter(
    val myNewsItems: ArrayList<MyNewsItem>,
    private val listId: Long
) : RecyclerView.Adapter<MyNewsListAdapter.ViewHolder>() {

    /**
     * Positions seen in the DOWNLOADED state, so the checked download icon is chosen even when the
     * item's own getDownloaded() is false.
     */
    private val recentlyDownloaded = ArrayList<Int>()
    /**
     * Positions currently showing the progress bar; a position is added while queued, processing
     * or downloading and removed on any other state.
     */
    private val loadingPositions = ArrayList<Int>()

    interface NewsFavoriteListAdapterListener {
        fun onItemClick(v: View, myNewsItem: MyNewsItem, newsAround: ArrayList<NewsItem>)
        fun onDeleteClick(v: View, myNewsItem: MyNewsItem)
        fun onDownloadClick(v: View, myNewsItem: MyNewsItem, adapterPosition: Int)
        fun onListenClick(v: View, myNewsItem: MyNewsItem, listToPlay: ArrayList<NewsItem>)
        fun onReadClick(v: View, myNewsItem: MyNewsItem, newsAround: ArrayList<NewsItem>)
        fun onShareClick(v: View, myNewsItem: MyNewsItem)
    }

    /**
     * Handlers are wired in onBindViewHolder only if this is non-null at bind time, so it should
     * be set before rows are bound.
     */
    var listener: NewsFavoriteListAdapterListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tvNewsTitle: TextView? = null
        internal var ivChannelIcon: ImageView? = null
        internal var tvChannelTitle: TextView? = null
        internal var tvAudioTime: TextView? = null
        internal var btRead: ImageButton? = null
        internal var btListen: ImageButton? = null
        internal var btShare: ImageButton? = null
        internal var btDelete: ImageButton? = null
        internal var btDownload: ImageButton? = null
        internal var pbDownload: ProgressBar? = null

        init {
            tvNewsTitle = itemView.findViewById(R.id.tvNewsTitle)

            ivChannelIcon = itemView.findViewById(R.id.ivChannelIcon)
            tvChannelTitle = itemView.findViewById(R.id.tvChannelTitle)
            tvAudioTime = itemView.findViewById(R.id.tvAudioTime)

            btRead = itemView.findViewById(R.id.btRead)
            btListen = itemView.findViewById(R.id.btListen)
            btShare = itemView.findViewById(R.id.btShare)
            btDelete = itemView.findViewById(R.id.btDelete)
            btDownload = itemView.findViewById(R.id.btDownload)
            pbDownload = itemView.findViewById(R.id.pbProcess)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_my_news_item,
            parent,
            false
        )
        return ViewHolder(itemView)
    }

    /**
     * The click lambdas read holder.absoluteAdapterPosition when clicked, not the bound position,
     * so they act on the row's current item after insertions or removals.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val myNewsItem = myNewsItems[position]
        val channel: NewsChannel =
            NewsChannelRepository.findByNewsChannelId(myNewsItem.newsItem.newsChannelId)

        holder.tvNewsTitle?.text = myNewsItem.newsItem.title
        holder.tvChannelTitle?.text = channel.name
        holder.ivChannelIcon?.setImageResource(NewsChannelIcons.getChannelIconRes(channel.icon))

        if (!EnvironmentUtil.canReadContent()) {
            holder.btRead?.visibility = View.GONE
        }
        if (!EnvironmentUtil.canShareContent()) {
            holder.btShare?.visibility = View.GONE
        }

        // Each lambda calls listener?. again, so clearing the listener later turns clicks into
        // no-ops without rebinding.
        if (listener != null) {
            if (EnvironmentUtil.canShowNewsDetails()) {
                // With details enabled a row tap opens the item with up to 20 neighbours;
                // otherwise it starts playback from this row.
                holder.itemView.setOnClickListener {
                    listener?.onItemClick(
                        it, myNewsItems[holder.absoluteAdapterPosition], getNewsAround(
                            holder.absoluteAdapterPosition
                        )
                    )
                }
            } else {
                holder.itemView.setOnClickListener {
                    // The list starts at this row and runs to the last element, built at click
                    // time. For example, with 5 items at position 1 it holds items 1, 2, 3 and 4.
                    // The map result is cast to ArrayList for the listener signature.
                    val newsThisList: ArrayList<NewsItem> = ArrayList(
                        myNewsItems.subList(
                            holder.absoluteAdapterPosition,
                            myNewsItems.size
                        )
                    ).map { it.newsItem } as ArrayList<NewsItem>

                    listener?.onListenClick(
                        it, myNewsItems[holder.absoluteAdapterPosition],
                        newsThisList
                    )
                }
            }

            // onDeleteClick runs only from the positive choice of the confirmation dialog.
            holder.btDelete?.setOnClickListener {
                UIUtil.showDoubleChoiceAlertSimpleWithoutMessage(
                    holder.itemView.context,
                    string[R.string.remove_this_product],
                    string[R.string.remove_form_my_list],
                    string[R.string.remove],
                    string[R.string.dont_remove],
                    {
                        listener?.onDeleteClick(
                            it,
                            myNewsItems[holder.absoluteAdapterPosition]
                        )
                    }
                )
            }

            // Builds the same tail of the list as the row tap without details, from this row to
            // the end.
            holder.btListen?.setOnClickListener {
                val newsThisList: ArrayList<NewsItem> = ArrayList(
                    myNewsItems.subList(
                        holder.absoluteAdapterPosition,
                        myNewsItems.size
                    )
                ).map { it.newsItem } as ArrayList<NewsItem>

                listener?.onListenClick(
                    it, myNewsItems[holder.absoluteAdapterPosition],
                    newsThisList
                )
            }

            holder.btRead?.setOnClickListener {
                listener?.onReadClick(it, myNewsItems[holder.absoluteAdapterPosition],
                    getNewsAround(holder.absoluteAdapterPosition))
            }

            holder.btShare?.setOnClickListener {
                listener?.onShareClick(it, myNewsItems[holder.absoluteAdapterPosition])
            }

            // Tints the progress spinner with the current theme's loading colour on every bind.
            holder.pbDownload?.indeterminateDrawable?.colorFilter =
                PorterDuffColorFilter(
                    Kite.color[Application.instance.appData.currentTheme.loadingAnimationColor]!!,
                    PorterDuff.Mode.MULTIPLY
                )
            holder.pbDownload?.visibility = GONE

            // This icon may be replaced below by the when on the live queue state.
            if (!myNewsItem.getDownloaded() && !recentlyDownloaded.contains(position)) {
                holder.btDownload?.setImageResource(R.drawable.ic_news_download_unchecked)
            } else {
                holder.btDownload?.setImageResource(R.drawable.ic_news_download_checked)
            }

            // The queue state is read again at click time, so an item that finished downloading
            // after bind does not trigger onDownloadClick.
            holder.btDownload?.setOnClickListener {
                val downloadQueueItem = DownloadQueueSystemService.getByNewsItem(
                    myNewsItem.newsItemId,
                    listId
                )

                if (downloadQueueItem.state != DownloadStateEnum.DOWNLOADED) {
                    listener?.onDownloadClick(it, myNewsItems[holder.absoluteAdapterPosition],
                        holder.absoluteAdapterPosition)
                }
            }
        }

        ThemeUtils.applyThemeForTextViews(holder.tvNewsTitle)

        val newsItem = myNewsItem.newsItem
        // True only when audioUrl is non-null and non-empty; it controls the duration text, the
        // listen button and, outside the loading and downloaded states, the download button.
        val hasAudio = newsItem.audioUrl?.let { it.length > 0 } ?: false

        when (DownloadQueueSystemService.getByNewsItem(myNewsItem.newsItemId, listId).state) {
            // Adds the position only if absent, keeping one entry per row, and swaps the download
            // button for the progress bar.
            DownloadStateEnum.ON_QUEUE, DownloadStateEnum.PROCESSING, DownloadStateEnum.DOWNLOADING -> {
                if (!loadingPositions.contains(position)) {
                    loadingPositions.add(position)
                }

                holder.btDownload?.visibility = GONE
                holder.pbDownload?.visibility = VISIBLE
                holder.tvAudioTime?.visibility = if (hasAudio) VISIBLE else GONE
                holder.btListen?.visibility = if (hasAudio) VISIBLE else GONE
            }
            // Here the download button stays visible with the checked icon whether or not the item
            // has audio.
            DownloadStateEnum.DOWNLOADED -> {
                if (loadingPositions.contains(position)) {
                    loadingPositions.remove(position)
                }


                holder.btDownload?.setImageResource(R.drawable.ic_news_download_checked)

                holder.btDownload?.visibility = VISIBLE
                holder.pbDownload?.visibility = GONE
                holder.tvAudioTime?.visibility = if (hasAudio) VISIBLE else GONE
                holder.btListen?.visibility = if (hasAudio) VISIBLE else GONE

                // This runs on every bind in this state, so the same position can be added
                // repeatedly; the contains checks give the same answer either way.
                recentlyDownloaded.add(holder.absoluteAdapterPosition)
            }
            // Unlike the downloaded state, the download button is hidden when there is no audio to
            // download.
            DownloadStateEnum.NOT_ON_QUEUE, DownloadStateEnum.ERROR -> {
                if (loadingPositions.contains(position)) {
                    loadingPositions.remove(position)
                }

                holder.btDownload?.setImageResource(R.drawable.ic_news_download_unchecked)

                holder.tvAudioTime?.visibility = if (hasAudio) VISIBLE else GONE
                holder.btListen?.visibility = if (hasAudio) VISIBLE else GONE
                holder.btDownload?.visibility = if (hasAudio) VISIBLE else GONE
            }
            else -> {
                if (loadingPositions.contains(position)) {
                    loadingPositions.remove(position)
                }

                holder.btDownload?.setImageResource(R.drawable.ic_news_download_unchecked)

                holder.tvAudioTime?.visibility = if (hasAudio) VISIBLE else GONE
                holder.btListen?.visibility = if (hasAudio) VISIBLE else GONE
                holder.btDownload?.visibility = if (hasAudio) VISIBLE else GONE
            }
        }

        // Durations of 60 or more show whole minutes by integer division, so 125 gives "2 min"; 45
        // gives "45" followed by the localized seconds word.
        if (hasAudio) {
            val duration: Int = newsItem.duration
            val duracao: String =
                if (duration >= 60) "${duration / 60} min" else "$duration ${string[R.string.news_item_seconds]}"
            holder.tvAudioTime?.text = duracao
        }
    }

    /**
     * Rebinds the row of the first item whose newsItemId matches. The rebind is skipped only when
     * the queue still says DOWNLOADING, the row already shows the progress bar and
     * everythingDownloaded is false, which avoids repeated refreshes during a download.
     */
    fun notifyDownloadStateChange(everythingDownloaded: Boolean, newsItemId: Long) {
        for (myNewsItem in myNewsItems) {
            if (myNewsItem.newsItemId == newsItemId) {
                val downloadQueueItem = DownloadQueueSystemService.getByNewsItem(
                    myNewsItem.newsItemId,
                    listId
                )

                val pos = myNewsItems.indexOf(myNewsItem)

                if (downloadQueueItem.state != DownloadStateEnum.DOWNLOADING ||
                    !loadingPositions.contains(pos) ||
                    everythingDownloaded
                ) {
                    notifyItemChanged(pos)
                }
                // Stops after the first match, so only one row per id is refreshed.
                break
            }
        }
    }

    override fun getItemCount(): Int {
        return myNewsItems.size
    }

    /**
     * The item must be in the list, matched with equals; the list is changed before
     * notifyItemRemoved so the count matches.
     */
    fun removeItem(myNewsItem: MyNewsItem) {
        val index = myNewsItems.indexOf(myNewsItem)
        myNewsItems.removeAt(index)
        notifyItemRemoved(index)
    }

    // Collects up to 20 news items around the given position, alternating backwards and forwards
    private fun getNewsAround(atualIndex: Int): ArrayList<NewsItem> {
        // The result keeps list order, with the current item placed first and others inserted
        // before or after it.
        val news: ArrayList<NewsItem> = ArrayList()

        //Add Current News
        news.add(myNewsItems[atualIndex].newsItem)
        var backIndex = 0
        var forwardIndex = 0

        val windowSize = 20
        // itemCount equals myNewsItems.size, so the window is the whole list when it holds fewer
        // than 20 items, otherwise 20.
        val dataSize: Int = if (myNewsItems.size < windowSize) itemCount else windowSize

        // Each pass tries one item behind and one ahead; indices outside the list throw and are
        // skipped, so the window slides toward the side that still has items. With 5 items at
        // index 1: pass one adds 0 and 2, pass two skips -1 and adds 3, pass three adds 4, giving
        // items 0 to 4. With 30 items at index 0 it returns 0 to 19.
        while (news.size < dataSize) {
            backIndex -= 1
            forwardIndex += 1

            // The loop ends because dataSize never exceeds the list size, so enough in-range
            // indices always exist.
            try {
                news.add(0, myNewsItems[atualIndex + backIndex].newsItem)
            } catch (_: java.lang.Exception) {
            }

            try {
                news.add(myNewsItems[atualIndex + forwardIndex].newsItem)
            } catch (_: java.lang.Exception) {
            }
        }

        return news
    }
}
