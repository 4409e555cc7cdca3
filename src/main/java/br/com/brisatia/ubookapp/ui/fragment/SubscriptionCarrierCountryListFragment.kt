/*
 * Lets the user pick a country for carrier subscription from a CarrierListByCountry passed in
 * through the arguments. It finds the default country's position, highlights and scrolls to that
 * row, and hands the chosen CarriersByCountry to a listener set by the host. onGetArguments must
 * run before createAll, because setupSelectedItem and createAdapter both dereference listData. A
 * row tap and the confirm button both end in onSelectedItem, which does nothing until setListener
 * has supplied a listener.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.CarrierByCountryListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.CarriersByCountry
import br.com.brisatia.ubookapp.utils.CarrierUtils

import com.cioccarellia.kite.Kite
import com.brisatia.domain.CarrierListByCountry
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class SubscriptionCarrierCountryListFragment: BaseFragment(),
        CarrierByCountryListAdapter.CarrierByCountryListAdapterListener {

    private var list: RecyclerView? = null
    private var adapter: CarrierByCountryListAdapter? = null
    private var listData: CarrierListByCountry? = null
    /**
     * This single index drives the adapter's highlight, the initial scroll position and the lookup
     * in onSelectedItem, so all three must be kept in step.
     */
    private var selectedItem = 0
    private var listener: SubscriptionCarrierCountryListFragmentListener? = null

    companion object {

        @JvmStatic
        fun newInstance(carrierByCountryList: CarrierListByCountry?): SubscriptionCarrierCountryListFragment {
            val fragment = SubscriptionCarrierCountryListFragment()
            val bundle = Bundle()
            bundle.putParcelable("carrierByCountryList", carrierByCountryList)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(Kite.string[R.string.subscription])
        showToolbarBackButton(true)
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        // The key must match the one written in newInstance.
        listData = arguments.getParcelable("carrierByCountryList")
    }

    override fun createAll(view: View) {
        super.createAll(view)

        setupSelectedItem()

        val btConfirm = view.findViewById<ImageButton>(R.id.btConfirm)
        if (btConfirm != null) {
            // The confirm icon is tinted with the current theme's toolbar icon color.
            btConfirm.setColorFilter(Kite.color[Application.instance.appData.currentTheme.toolbarIconColor].toInt())
            btConfirm.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    onBtConfirmClick()
                }

            })
        }

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        if (tvTitle != null) {
            tvTitle.setTextColor(Kite.color[Application.instance.appData.currentTheme.viewTextColor].toInt())
        }

        createAdapter()
        createList(view)
    }

    // position of the default country; equals the country count when it isn't listed
    private fun setupSelectedItem() {
        // The position is counted in the key iteration order of countries. For keys A, B, C with
        // default B, the loop increments once on A and stops at B, giving 1.
        val item = listData!!.defaultCountry

        selectedItem = 0
        for (key in listData!!.countries.keys) {
            if (key == item) {
                break
            }

            selectedItem++
        }
    }

    private fun createAdapter() {
        // requireActivity throws if the fragment is not attached.
        adapter = CarrierByCountryListAdapter(requireActivity(), listData!!)
        if (adapter != null) {
            adapter!!.setListener(this)
        }
        if (adapter != null) {
            // Copying the index here makes the default country appear selected before any tap.
            adapter!!.selectedItem = selectedItem
        }
    }

    private fun createList(view: View?) {
        if (view == null) {
            return
        }

        val rLayoutManager = LinearLayoutManager(activity)
        rLayoutManager.orientation = LinearLayoutManager.VERTICAL

        list = view.findViewById<View>(R.id.list) as RecyclerView
        if (list != null) {
            list!!.layoutManager = rLayoutManager
            list!!.itemAnimator = DefaultItemAnimator()
            // A zero change duration makes the highlight move at once, without animating the rows
            // that change.
            list!!.itemAnimator!!.changeDuration = 0

            val divider = HorizontalDividerItemDecoration.Builder(context)
                    .colorResId(Application.instance.appData.currentTheme.listDividerColor)
                    .build()
            list!!.addItemDecoration(divider)
            list!!.adapter = adapter
            // This brings the default country's row into view when the list opens.
            list!!.scrollToPosition(selectedItem)
        }
    }

    /**
     * A tap updates the field and the adapter highlight and then reports the choice right away,
     * with no confirm press needed.
     */
    override fun onItemClick(view: View, position: Int) {
        selectedItem = position
        if (adapter != null) {
            adapter!!.selectedItem = position
        }
        onSelectedItem()
    }

    fun setListener(listener: SubscriptionCarrierCountryListFragmentListener?) {
        this.listener = listener
    }

    private fun onBtConfirmClick() {
        onSelectedItem()
    }

    private fun onSelectedItem() {
        if (listener == null) {
            return
        }

        // The callback is skipped when the index lookup returns null, for example when
        // selectedItem equals the country count because the default country was not found.
        val listItem = CarrierUtils.getByIndex(listData!!.countries, selectedItem)
        if (listItem != null && listener != null) {
            listener!!.onSelectedItemByCountry(listItem)
        }
    }

    override fun getScreenNameForAnalytics(): String {
        return "Assinatura - Operadora - Seleção de País"
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_subscription_carrier_country_list
    }

    /**
     * Implemented by whatever host calls setListener, to receive the entry for the selected
     * country.
     */
    interface SubscriptionCarrierCountryListFragmentListener {
        fun onSelectedItemByCountry(carrierByCountryListItem: CarriersByCountry)
    }
}
