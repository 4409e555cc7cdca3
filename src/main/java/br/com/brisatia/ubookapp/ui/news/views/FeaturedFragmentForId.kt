/*
 * Shows a featured page chosen by a layout id passed in the fragment arguments, under a toolbar
 * with a back button and an options menu. The base fragment fills pageLayoutId through
 * onGetArguments and then calls getFeaturedData. That call first fetches the remote config for the
 * id and feeds it into the data service, timing and logging each step. setToolbarLayout then
 * styles the toolbar and the content area from the page's header behavior and title.
 */
package br.com.brisatia.ubookapp.ui.news.views

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.FeaturedDataResponseItem
import br.com.brisatia.ubookapp.ui.fragment.BaseFeaturedFragment
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.FirebaseRemoteConfigUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.FeaturedSystemService
import com.brisatia.util.Logger

class FeaturedFragmentForId : BaseFeaturedFragment() {
    companion object {
        /**
         * The id travels in the arguments bundle under "pageLayoutId", the same key onGetArguments
         * reads, so it is kept when Android recreates the fragment.
         */
        fun newInstance(pageLayoutId: Long): FeaturedFragmentForId {
            val fragment = FeaturedFragmentForId()
            val args = Bundle()
            args.putLong("pageLayoutId", pageLayoutId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Stays 0 until onGetArguments runs, and getFeaturedData reads this field, so loading before
     * the arguments are read would request layout 0.
     */
    var pageLayoutId: Long = 0

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_featured_for_id
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar starts with an empty title; for non-overlay headers, setToolbarLayout writes
        // the page title into tvTitle once the data is known.
        setupToolbar("")
        showToolbarBackButton(true)
        setHasOptionsMenu(true)
    }

    override fun getFeaturedData(): FeaturedDataResponseItem {
        // Shared tag added to both step timings and the total log line, so the entries for one
        // layout can be matched.
        val step = "layoutId=$pageLayoutId"
        val timeStamp = SystemClock.elapsedRealtime()

        // The remote config is keyed by the id as a string and must come first, because
        // getDataById takes it as input.
        val remoteConfigForLayout = Utils.elapsedTimeLog(javaClass.simpleName, "FirebaseRemoteConfigUtil.getCurrentRemoteConfigForLayout", step) {
            FirebaseRemoteConfigUtil
                .getCurrentRemoteConfigForLayout(pageLayoutId.toString())
        }
        val systemServiceGetData = Utils.elapsedTimeLog(javaClass.simpleName, "FeaturedSystemService.getDataById", step) {
            FeaturedSystemService
                .getDataById(pageLayoutId, remoteConfigForLayout)
        }

        // Reports the view with the id and title the service returned, not the field; a null
        // screenName is sent as an empty string.
        AppEvents.onLayoutView(systemServiceGetData.pageLayoutId, systemServiceGetData.title, screenName.orEmpty())

        // Measured from timeStamp, so the total covers both timed calls plus the event report.
        val milliseconds = SystemClock.elapsedRealtime() - timeStamp
        Logger.d("[FeaturedFragmentForId : getFeaturedData] " + "IO total took ${milliseconds}ms $step")

        return FeaturedDataResponseItem(
                systemServiceGetData.response,
                systemServiceGetData.list,
                systemServiceGetData.pageLayoutId,
                systemServiceGetData.title,
                systemServiceGetData.headerBehavior
        )
    }

    override fun setToolbarLayout(headerBehavior: String, title: String) {
        when {
            // An overlay header gets a transparent toolbar; on Brisatia the BELOW rule is also
            // dropped so the content starts under the toolbar.
            headerBehavior == "overlay" -> {
                // Only the overlay branch changes the toolbar color; the else branch leaves it as
                // set elsewhere.
                toolbar?.setBackgroundColor(Kite.color[R.color.transparent])

                if (EnvironmentHelper.isBrisatia()) {
                    view?.findViewById<RelativeLayout>(R.id.contentView)?.let {
                        val layoutParams = it.layoutParams as RelativeLayout.LayoutParams?
                        layoutParams?.removeRule(RelativeLayout.BELOW)
                        it.layoutParams = layoutParams
                    }
                }
            }

            else -> {
                view?.findViewById<TextView>(R.id.tvTitle)?.let {
                    it.text = title ?: ""
                }
                view?.findViewById<RelativeLayout>(R.id.shadowEffectLayout)?.let {
                    it.visibility = View.GONE
                }

                if (EnvironmentHelper.isBrisatia()) {
                    // On Brisatia the search icon is shown and the content margin is left
                    // untouched.
                    showSearchIcon("")
                } else {
                    val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)
                    val lp = toolbar?.layoutParams
                    val contentViewLP = (view?.findViewById<RelativeLayout>(R.id.contentView)?.layoutParams) as RelativeLayout.LayoutParams

                    if (lp != null) {
                        // Outside Brisatia, a top margin equal to the toolbar height keeps the
                        // content below it; with no toolbar params no margin is set.
                        contentViewLP.setMargins(0, lp.height, 0, 0)
                    }

                    // The params are assigned back so the view takes up the new top margin.
                    view?.findViewById<RelativeLayout>(R.id.contentView)?.layoutParams = contentViewLP
                }
            }
        }
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // getLong returns 0 when the key is absent, as when the fragment was not built through
        // newInstance.
        pageLayoutId = arguments.getLong("pageLayoutId")
    }
}
