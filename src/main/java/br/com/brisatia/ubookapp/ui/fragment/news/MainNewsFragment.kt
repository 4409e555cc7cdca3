/*
 * Builds a pager of news channel tabs from the followed channels stored on the device, then
 * refreshes that list when new data is requested. createAll fills channels and wires the pager
 * adapter and the tab mediator to it. onLoadNewData calls the server on the IO dispatcher and
 * rereads the followed channels. Back on the main thread, it replaces channels and notifies the
 * adapter only when the ordered ids differ. The adapter and the tab titles read the field on every
 * call, so it must be replaced before notifying.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment

import com.brisatia.domain.NewsChannel
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.NewsChannelSystemService
import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The news home: one tab per followed news channel, each listing that channel's items. As a
 * bottom-bar tab it is the tab's root; opened over another screen it shows a back button.
 */
class MainNewsFragment : BackStackFragment() {

    private var showBackButton: Boolean = false
    /**
     * Replaced only on the main thread, which is where the adapter reads it.
     */
    private var channels: List<NewsChannel> = emptyList()

    companion object {
        private const val EXTRA_PARAM_SHOW_BACK_BUTTON = "show-back-button"

        fun newInstance(showBackButton: Boolean): MainNewsFragment {
            val fragment = MainNewsFragment()
            val args = Bundle()
            args.putBoolean(EXTRA_PARAM_SHOW_BACK_BUTTON, showBackButton)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_main_news

    override fun getScreenNameForAnalytics(): String = "Notícias"

    override fun getScreenTypeForAnalytics(): String = "news"

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        showBackButton = arguments.getBoolean(EXTRA_PARAM_SHOW_BACK_BUTTON, false)
    }

    override fun createAll(view: View) {
        super.createAll(view)

        // Only the channels the customer follows get a tab, in the order of their weight.
        channels = NewsChannelRepository.findAllByFollowingOrderByWeight(true)

        val viewPager = view.findViewById<ViewPager2>(R.id.viewPager) ?: return
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = channels.size

            override fun createFragment(position: Int): Fragment =
                NewsItemListFragment.newInstance(channels[position])

            // Keyed by channel, so a changed list of followed channels gets its own pages.
            override fun getItemId(position: Int): Long = channels[position].newsChannelId

            // Must agree with getItemId, so that after a change the pages of channels no longer in
            // the list are dropped.
            override fun containsItem(itemId: Long): Boolean = channels.any { it.newsChannelId == itemId }
        }

        view.findViewById<TabLayout>(R.id.tabs)?.let { tabLayout ->
            TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                tab.text = channels[position].name
            }.attach()
        }
    }

    /**
     * New data loads only while the fragment is resumed.
     */
    override fun needLoadNewData(): Boolean = isResumed

    /**
     * The channel list comes from the server (with what the customer follows) into the local
     * table; the tabs then show the followed channels as stored.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()

        launch(Dispatchers.IO) {
            val data = NewsChannelSystemService.getList(CustomerHelper.getToken())
            val followed = NewsChannelRepository.findAllByFollowingOrderByWeight(true)

            withContext(Dispatchers.Main) {
                // The load state follows the server call alone; the local reread above runs either
                // way.
                remoteDataLoadState = if (data.response.success) LoadStateEnum.LOADED else LoadStateEnum.NOT_LOADED
                // Ids are compared in order, so [1, 3] against [3, 1] differs and rebuilds the
                // pages, as does a followed or unfollowed channel. The same ids leave the pager
                // alone.
                if (followed.map { it.newsChannelId } != channels.map { it.newsChannelId }) {
                    channels = followed
                    // If the view is gone by now, only the field changes; createAll reads the
                    // table again for a new view.
                    view?.findViewById<ViewPager2>(R.id.viewPager)?.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(Kite.string[R.string.tab_news])
        showToolbarBackButton(showBackButton)
    }
}
