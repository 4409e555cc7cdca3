/*
 * Shows news channels in a reorderable list where each row has follow and notify checkboxes, and
 * keeps the user's edits in a private list of mutable copies. The constructor copies each
 * NewsChannel into a MutableNewsChannel, and binding wires each row's checkboxes to that copy. A
 * user tap on a checkbox updates the copy, writes the flag through NewsChannelRepository on the IO
 * dispatcher, and calls the listener. Drag moves reorder the copies, and channelsForUpdate later
 * turns that order into position weights for the followed channels.
 */
package br.com.brisatia.ubookapp.adapter.news

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.NewsChannelIcons
import br.com.brisatia.ubookapp.utils.SimpleItemTouchHelperCallback
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsChannelForUpdate
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.NewsChannelRepository

import java.util.Collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

class NewsManageChannelListAdapter(
    private val context: Context,
    newsChannelList: ArrayList<NewsChannel>
) : RecyclerView.Adapter<NewsManageChannelListAdapter.ViewHolder>(),
    SimpleItemTouchHelperCallback.ItemTouchHelperAdapter, CoroutineScope {

    /**
     * With Main as the scope's context, a bare launch would run on the UI thread, so the
     * repository writes below pass Dispatchers.IO explicitly.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Row order in this list is the display order, and channelsForUpdate turns it into weights.
     */
    private val mutableNewsChannelList = ArrayList<MutableNewsChannel>()

    init {
        // This init block must stay below the list declaration, because Kotlin runs initializers
        // in source order and the list would not exist yet if the block came first.
        createMutableList(newsChannelList)
    }

    var listener: NewsManageChannelListAdapterListener? = null

    /**
     * Edits are made on these copies, not on the NewsChannel objects passed in, so toggles and
     * moves are held here until channelsForUpdate is read.
     */
    inner class MutableNewsChannel {
        internal var channelId: Long = 0
        internal var name: String? = null
        internal var following: Boolean = false
        internal var notify: Boolean = false
        internal var weight: Int = 0
        internal var icon: String? = null
    }

    /**
     * Copies each field one to one and adds the copies to the backing list. The weight is copied
     * but is not used for ordering, because channelsForUpdate recomputes it from position.
     */
    private fun createMutableList(newsChannelList: ArrayList<NewsChannel>) {
        for (newsChannel in newsChannelList) {
            val mutableChannel = MutableNewsChannel()
            mutableChannel.name = newsChannel.name
            mutableChannel.channelId = newsChannel.newsChannelId
            mutableChannel.following = newsChannel.following
            mutableChannel.notify = newsChannel.notify
            mutableChannel.weight = newsChannel.weight
            mutableChannel.icon = newsChannel.icon
            mutableNewsChannelList.add(mutableChannel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_news_manage_channels, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val newsChannel = mutableNewsChannelList[position]

        // The non-null assertion throws if a channel has no icon.
        val iconRes = NewsChannelIcons.getChannelIconRes(newsChannel.icon!!)
        holder.tvChannelTitle?.text = newsChannel.name
        holder.ivChannel?.setImageResource(iconRes)
        holder.cbNotify?.isChecked = newsChannel.notify
        // The listener captures this row's copy, so a recycled holder is rewired on every bind.
        holder.cbFollow?.setOnCheckedChangeListener { compoundButton, isChecked ->
            // Only user interaction persists the change; programmatic changes just recolor
            if (compoundButton.isPressed || holder.cbNotify!!.isPressed) {
                newsChannel.following = isChecked
                launch(context = Dispatchers.IO) {
                    NewsChannelRepository.setFollowingByNewsChannelId(
                        newsChannel.channelId,
                        isChecked
                    )
                }
                // Unfollowing also clears notify, which keeps notify from being on for a channel
                // that is not followed.
                if (!isChecked && holder.cbNotify!!.isChecked) {
                    holder.cbNotify?.toggle()
                }
                listener?.onMadeChange()
            }
            // Update button color
            val followColor =
                if (isChecked) Application.instance.appData.currentTheme.newsManageChannelItemCheckedButtonColor
                else Application.instance.appData.currentTheme.newsManageChannelItemButtonColor

            UIUtil.setCompoundButtonStateColor(
                compoundButton,
                followColor
            )
        }
        holder.cbNotify?.setOnCheckedChangeListener { compoundButton, isChecked ->
            // Only user interaction persists the change; programmatic changes just recolor
            if (compoundButton.isPressed || holder.cbFollow!!.isPressed) {
                newsChannel.notify = isChecked
                launch(context = Dispatchers.IO) {
                    NewsChannelRepository.setNotifyByNewsChannelId(
                        newsChannel.channelId,
                        isChecked
                    )
                }
                // Turning notify on also turns follow on, which is the same rule from the other
                // side.
                if (isChecked && !holder.cbFollow!!.isChecked) {
                    holder.cbFollow?.toggle()
                }
                listener?.onMadeChange()
            }

            // Update button color
            val notifyColor =
                if (isChecked) Application.instance.appData.currentTheme.newsManageChannelItemCheckedButtonColor
                else Application.instance.appData.currentTheme.newsManageChannelItemButtonColor

            UIUtil.setCompoundButtonStateColor(
                compoundButton,
                notifyColor
            )
        }

        // These assignments come after the listeners are set, so they fire the new listeners.
        // Because no box is pressed, the listeners only recolor and save nothing.
        holder.cbNotify?.isChecked = newsChannel.notify
        holder.cbFollow?.isChecked = newsChannel.following

        // The lambda returns the result of the last postDelayed call, so the long press counts as
        // handled when posting succeeds.
        holder.ivBackground?.setOnLongClickListener {
            val handler = Handler(Looper.getMainLooper())
            // Tints the row background white after 100 ms, which gives a short flash.
            handler.postDelayed({
                if (holder.itemView.background != null) {
                    holder.itemView.background.setColorFilter(
                        PorterDuffColorFilter(
                            Color.parseColor(
                                "#FFFFFF"
                            ), PorterDuff.Mode.SRC_ATOP
                        )
                    )
                }
            }, 100)
            // After one second the tint changes to a colour that depends on the environment flag.
            handler.postDelayed({
                if (holder.itemView.background != null) {
                    if (EnvironmentHelper.isBrisatia()) {
                        holder.itemView.background.setColorFilter(
                            PorterDuffColorFilter(
                                Color.parseColor(
                                    "#0f0f10"
                                ), PorterDuff.Mode.SRC_ATOP
                            )
                        )
                    } else {
                        holder.itemView.background.setColorFilter(
                            PorterDuffColorFilter(
                                Color.parseColor(
                                    "#B1BCBE"
                                ), PorterDuff.Mode.SRC_ATOP
                            )
                        )
                    }
                }
            }, 1000)
        }

        // Only hides the notify box when EnvironmentHelper.isBrisatia() is true; no branch sets it
        // back to visible.
        if (EnvironmentHelper.isBrisatia()) {
            // Hide the notify toggle on Brisatia
            holder.cbNotify?.visibility = View.GONE
        }

        // Theming runs last, so each row's colours come from the current theme and the copy's
        // saved state.
        setupTheme(holder, newsChannel)
    }

    ///
    ///
    /// Theming
    ///
    ///
    private fun setupTheme(
        holder: ViewHolder,
        newsChannel: MutableNewsChannel
    ) {
        //Text color
        holder.tvChannelTitle?.setTextColor(
            Kite.color.get(Application.instance.appData.currentTheme.newsManageChannelItemTitleTextColor)
                .toInt()
        )

        //Icon color
        holder.ivChannel?.drawable
            ?.setColorFilter(
                PorterDuffColorFilter(
                    Kite.color.get(Application.instance.appData.currentTheme.newsManageChannelItemIconColor)
                        .toInt(), PorterDuff.Mode.SRC_ATOP
                )
            )

        // The drag handle uses the unchecked button colour.
        holder.ivMove?.drawable
            ?.setColorFilter(
                PorterDuffColorFilter(
                    Kite.color.get(Application.instance.appData.currentTheme.newsManageChannelItemButtonColor)
                        .toInt(), PorterDuff.Mode.SRC_ATOP
                )
            )

        //Background color
        holder.ivBackground?.background?.setColorFilter(
            PorterDuffColorFilter(
                Kite.color.get(Application.instance.appData.currentTheme.newsChannelItemBackgroundColor)
                    .toInt(), PorterDuff.Mode.SRC_ATOP
            )
        )

        //CheckBox
        val notifyColor =
            if (newsChannel.notify) Application.instance.appData.currentTheme.newsManageChannelItemCheckedButtonColor
            else Application.instance.appData.currentTheme.newsManageChannelItemButtonColor

        // Both boxes use non-null assertions here, so the layout must contain cbNotify and
        // cbFollow.
        UIUtil.setCompoundButtonStateColor(
            holder.cbNotify!!,
            notifyColor
        )

        val followColor =
            if (newsChannel.following) Application.instance.appData.currentTheme.newsManageChannelItemCheckedButtonColor
            else Application.instance.appData.currentTheme.newsManageChannelItemButtonColor

        UIUtil.setCompoundButtonStateColor(
            holder.cbFollow!!,
            followColor
        )
    }

    /**
     * Returns only followed channels, but the weight counts every row. For example, [A followed, B
     * not, C followed] gives A weight 1 and C weight 3.
     */
    val channelsForUpdate: ArrayList<NewsChannelForUpdate>
        get() {
            val channelList = ArrayList<NewsChannelForUpdate>()
            for ((index, channel) in mutableNewsChannelList.withIndex()) {
                if (channel.following) {
                    channelList.add(
                        NewsChannelForUpdate(
                            channel.channelId,
                            channel.notify,
                            index + 1
                        )
                    )
                }
            }
            return channelList
        }

    override fun getItemCount(): Int {
        return mutableNewsChannelList.size
    }

    /**
     * The removed channel drops out of the backing list and so out of channelsForUpdate. The
     * listener is not called here.
     */
    override fun onItemDismiss(position: Int) {
        mutableNewsChannelList.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Moves one item by swapping neighbours, so the items in between shift by one place. For
     * example, moving from 0 to 2 on [A,B,C] runs swap(0,1), giving [B,A,C], then swap(1,2),
     * giving [B,C,A].
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(mutableNewsChannelList, i, i + 1)
            }
        } else {
            // Going upward, the loop walks down from fromPosition and swaps each item with the one
            // above it until toPosition is reached.
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(mutableNewsChannelList, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)

        listener?.onMadeChange()
        // Returning true tells the touch helper that the move was accepted.
        return true
    }

    /**
     * Each view lookup is nullable, and binding mostly uses safe calls, so a missing view is
     * skipped in most places.
     */
    inner class ViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal var tvChannelTitle: TextView? = itemView.findViewById(R.id.tvChannelTitle)
        internal var ivChannel: ImageView? = itemView.findViewById(R.id.ivChannel)
        internal var cbFollow: CheckBox? = itemView.findViewById(R.id.cbFollow)
        internal var cbNotify: CheckBox? = itemView.findViewById(R.id.cbNotify)
        internal var ivBackground: View? = itemView.findViewById(R.id.ivBackground)
        internal var ivMove: ImageView? = itemView.findViewById(R.id.ivMove)
    }

    /**
     * Adds copies of the given channels through createMutableList and then redraws every row.
     */
    fun updateList(newsChannelList: ArrayList<NewsChannel>) {
        createMutableList(newsChannelList)
        notifyDataSetChanged()
    }

    /**
     * Called after each user checkbox change and after each drag move.
     */
    interface NewsManageChannelListAdapterListener {
        fun onMadeChange()
    }

}
