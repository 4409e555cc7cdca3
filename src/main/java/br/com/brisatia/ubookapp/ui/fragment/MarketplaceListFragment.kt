/*
 * Lists the marketplaces held by ApplicationCore and lets the user pick one. createAll builds the
 * adapter from the shared list and sets up the RecyclerView. A tap goes through the adapter's
 * listener to onMarketplaceSelected, which makes the pick the current marketplace, stores it
 * through SharedDataHelper, opens the home activity and finishes the hosting one. The toolbar
 * overrides give a black bar with white text and icons and no logo.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.MarketplaceListAdapter
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Marketplace
import com.brisatia.helper.SharedDataHelper
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import java.util.ArrayList

class MarketplaceListFragment : BaseFragment() {

    private var listData: ArrayList<Marketplace>? = null
    private var adapter: MarketplaceListAdapter? = null

    override fun createAll(view: View) {
        super.createAll(view)
        UIUtil.setActivityAsTransparent(activity)
        // The let returns its receiver unchanged, so listData refers to the core's list itself.
        listData = ApplicationCore.shared().marketplaceList.let {
            return@let it
        }
        // An adapter is created only when the list is non-null. Since createList also checks the
        // list, a null list leaves the RecyclerView without an adapter.
        listData?.let { adapter = MarketplaceListAdapter(it) }
        createList(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(Kite.string.get(R.string.title_activity_marketplace_list))
        showToolbarBackButton(true)

        UIUtil.adjustToolbarPadding(requireActivity(), view)
    }

    //Preparing list
    private fun createList(rootView: View) {
        // The list is only null-checked here; the rows come from the adapter built in createAll.
        listData?.let { _ ->
            rootView.findViewById<RecyclerView>(R.id.rvMarketplaceList)?.let { recyclerView ->
                recyclerView.setHasFixedSize(true)
                recyclerView.itemAnimator = DefaultItemAnimator()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(recyclerView.context)
                        .color(Color.GRAY).build())

                adapter?.let {
                    recyclerView.adapter = it

                    // The listener routes each row tap to onMarketplaceSelected with that row's
                    // Marketplace.
                    it.setListener(object : MarketplaceListAdapter.OnItemClickListener {
                        override fun onItemClick(marketplace: Marketplace) {
                            onMarketplaceSelected(marketplace)
                        }
                    })
                }
            }
        }
    }

    /**
     * A null marketplace is ignored. Otherwise the pick is assigned to the core before it is
     * stored and before navigation.
     */
    private fun onMarketplaceSelected(marketplace: Marketplace?) {
        if (marketplace != null) {
            ApplicationCore.shared().marketplace = marketplace

            SharedDataHelper.storeMarketplace()

            AppUtil.goToHomeActivity(activity)

            // Finishing the hosting activity means going back from the home screen does not return
            // to this list.
            activity?.finish()
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_marketplace_list
    }

    override fun getScreenNameForAnalytics(): String {
        return "Marketplaces"
    }

    override fun getToolbarBackgroundColor(): Int {
        return R.color.black
    }

    override fun getToolbarIconColor(): Int {
        return R.color.white
    }

    override fun getToolbarTextColor(): Int {
        return R.color.white
    }

    override fun hasToolbarLogo(): Boolean {
        return false
    }

    companion object {
        fun newInstance(): MarketplaceListFragment {
            return MarketplaceListFragment()
        }
    }
}
