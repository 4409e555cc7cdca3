/*
 * Shows every news channel in a reorderable list and sends the adapter's update list to the
 * server. createAll finds the views, styles the title and save button, and starts loadChannels.
 * loadChannels reads the local table on the IO dispatcher and attaches the adapter and the drag
 * helper on the main thread. The adapter's listener sets madeChanges. The save button and back
 * press both go through saveAndFinish, which runs one request at a time and closes the activity
 * with RESULT_OK only when the server accepts.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.app.Activity
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.news.NewsManageChannelListAdapter
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.SimpleItemTouchHelperCallback
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsChannel
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.NewsChannelSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lets the customer choose which news channels to follow, which ones notify, and the order of the
 * tabs (drag a row to move it). The followed channels come first, in their tab order, then the
 * others. Changes to following and notify are kept on the device as they are made; the order and
 * the followed list go to the server when the customer saves or leaves the screen. On the first
 * visit there is no back arrow: the choice is confirmed with the save button.
 */
class NewsManageChannelListFragment : BaseFragment() {

    companion object {
        private const val FIRST_TIME_PARAM = "first-time"

        fun newInstance(firstTime: Boolean): NewsManageChannelListFragment {
            val args = Bundle()
            args.putBoolean(FIRST_TIME_PARAM, firstTime)
            val fragment = NewsManageChannelListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var rvChannels: RecyclerView? = null
    private var btSave: Button? = null
    /**
     * Null until loadChannels returns on the main thread, and stays null if the fragment had lost
     * its context by then.
     */
    private var adapter: NewsManageChannelListAdapter? = null

    private var firstTime: Boolean = false
    /**
     * Set by any change the adapter reports and cleared only by a successful save; it decides
     * whether back saves or just closes.
     */
    private var madeChanges: Boolean = false
    /**
     * True from the tap until the response reaches the main thread, failures included.
     */
    private var saving: Boolean = false

    override fun getFragmentLayout(): Int = R.layout.fragment_news_manage_channel_list

    override fun getScreenNameForAnalytics(): String = "Gerenciar Canais (Notícias)"

    override fun getScreenTypeForAnalytics(): String = "news"

    override fun hasToolbarLogo(): Boolean = false

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        firstTime = arguments.getBoolean(FIRST_TIME_PARAM, false)
    }

    /**
     * Stored under the same key as the argument.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(FIRST_TIME_PARAM, firstTime)
    }

    override fun createAll(view: View) {
        super.createAll(view)

        rvChannels = view.findViewById(R.id.rvChannels)
        btSave = view.findViewById(R.id.btSave)

        rvChannels?.layoutManager = LinearLayoutManager(activity)

        view.findViewById<TextView>(R.id.tvTitle)?.setTextColor(Kite.color[currentTheme.newsManageChannelTitleTextColor])

        // SRC_ATOP paints the theme color only where the background drawable is opaque, so the
        // button keeps its shape.
        btSave?.background?.colorFilter = PorterDuffColorFilter(Kite.color[currentTheme.buttonBackgroundColor], PorterDuff.Mode.SRC_ATOP)
        btSave?.setTextColor(Kite.color[currentTheme.newsManageChannelButtonTextColor])
        btSave?.setOnClickListener {
            // The first visit records the choice even when the suggested channels are kept.
            saveAndFinish()
        }

        loadChannels()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(R.string.news_manage_channel_list_title)
        showToolbarBackButton(!firstTime)
    }

    private fun loadChannels() {
        launch(Dispatchers.IO) {
            val channels = ArrayList<NewsChannel>()
            // Two queries are appended: followed channels by weight, then unfollowed ones by
            // weight. This is the order the adapter starts with.
            channels.addAll(NewsChannelRepository.findAllByFollowingOrderByWeight(true))
            channels.addAll(NewsChannelRepository.findAllByFollowingOrderByWeight(false))

            withContext(Dispatchers.Main) {
                // A fragment detached during the query has no context. The list is then dropped
                // and adapter stays null, so a later save just closes the activity.
                val context = context ?: return@withContext

                val channelAdapter = NewsManageChannelListAdapter(context, channels)
                channelAdapter.listener = object : NewsManageChannelListAdapter.NewsManageChannelListAdapterListener {
                    override fun onMadeChange() {
                        madeChanges = true
                    }
                }
                adapter = channelAdapter
                rvChannels?.adapter = channelAdapter
                // The drag callback wraps the same adapter that saveAndFinish later reads
                // channelsForUpdate from.
                ItemTouchHelper(SimpleItemTouchHelperCallback(channelAdapter)).attachToRecyclerView(rvChannels)
            }
        }
    }

    /**
     * Leaving saves what changed; with nothing changed the screen just closes.
     */
    override fun onBackPressed(): Boolean {
        if (madeChanges) {
            saveAndFinish()
        } else {
            activity?.finish()
        }
        // The press is always consumed here. The activity is finished by this screen, and after a
        // failed save it stays open.
        return true
    }

    private fun saveAndFinish() {
        val channelAdapter = adapter
        // Nothing loaded yet means nothing to send.
        if (channelAdapter == null) {
            activity?.finish()
            return
        }

        // A second tap while the request runs would send the same list twice.
        if (saving) {
            return
        }
        saving = true

        // Read on the main thread before launching; the IO block only sends it.
        val channelsForUpdate = channelAdapter.channelsForUpdate
        // Hidden on both outcomes once the response arrives.
        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            val data = NewsChannelSystemService.updateFollowingList(channelsForUpdate, CustomerHelper.getToken())

            withContext(Dispatchers.Main) {
                // Reset on both outcomes, so after an error the save button or back can try again.
                saving = false
                UIUtil.hideProgressDialog()

                if (data.response.success) {
                    Logger.d("[NewsManageChannelListFragment : saveAndFinish] ${channelsForUpdate.size} channels followed")
                    madeChanges = false
                    // Lets the activity that opened this one know the list was saved.
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                } else {
                    // The screen stays open so the customer can try again.
                    context?.let {
                        UIUtil.showErrorDialog(it, Kite.string[R.string.dialog_title], ResponseUtils.getResponseMessage(data.response))
                    }
                }
            }
        }
    }
}
