/*
 * Shows the carriers of one country in a grid and forwards the tapped carrier to a listener.
 * createAll reads the country from arguments, builds the adapter, then builds the RecyclerView.
 * That order matters because the adapter needs the country and the list needs the adapter. The
 * grid has two columns, or one on narrow screens, and an odd last item spans the full row. Taps
 * are dropped when no listener has been set.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.CarrierListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.CarriersByCountry
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.CarrierListByCountryItem

class SubscriptionCarrierListFragment : BaseFragment(), CarrierListAdapter.CarrierListAdapterListener {

    //region VAR

    private var carrierByCountryListItem: CarriersByCountry? = null
    private var adapter: CarrierListAdapter? = null
    private var list: RecyclerView? = null
    private var layoutManager: GridLayoutManager? = null
    /**
     * Adapter position of the last tap, used by onSelectedItem as an index into the carrier list.
     */
    private var selectedItem: Int = 0
    private var listener: SubscriptionCarrierCarrierListFragmentListener? = null

    //endregion

    //region INTERFACE

    interface SubscriptionCarrierCarrierListFragmentListener {
        fun onSelectedItemByCarrier(carrier: CarrierListByCountryItem)
    }

    /**
     * Set by the parent right after newInstance; it is not kept in arguments.
     */
    fun setListener(listener: SubscriptionCarrierCarrierListFragmentListener?) {
        this.listener = listener
    }

    //endregion

    //region STATIC CALL

    companion object {
        fun newInstance(carrierByCountryListItem: CarriersByCountry?): SubscriptionCarrierListFragment {
            val fragment = SubscriptionCarrierListFragment()

            val args = Bundle()
            // The key must match the one read in setupCarrierByCountryListItem.
            args.putParcelable("carrierByCountryListItem", carrierByCountryListItem)
            fragment.arguments = args

            return fragment
        }
    }

    //endregion

    //region useful functions

    private fun isDeviceTooSmall(): Boolean {
        // if width is 240 or less it will show one column only
        val width = UIUtil.getScreenWidth()

        // A width of 240 or less switches the grid to one column.
        return width <= 240
    }

    //endregion


     //region AFTER CREATED

    override fun createAll(view: View) {
        super.createAll(view)

        view.findViewById<TextView>(R.id.textMainText)?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))

        setupCarrierByCountryListItem()
        createAdapter()
        createList(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //setup Toolbar
        setupToolbar(Kite.string.get(R.string.subscription))
        showToolbarBackButton(true)
    }

    private fun setupCarrierByCountryListItem() {
        if (arguments != null) {
            carrierByCountryListItem = arguments!!.getParcelable("carrierByCountryListItem")
        }
    }

    //endregion

    //region ADAPTER - LIST - BUTTONS

    private fun createAdapter() {
        // The non-null assertion throws if the arguments held no country.
        adapter = CarrierListAdapter(requireActivity(), carrierByCountryListItem!!)
        adapter!!.listener = this
    }

    private fun createList(rootView: View?) {
        if (rootView == null) return

        var spanCount = 2

        if (isDeviceTooSmall()) {
            spanCount = 1
        }

        // True only in the two-column layout, where an odd last item needs a wider span.
        val hasSpanChange = spanCount > 1

        layoutManager = GridLayoutManager(activity, spanCount, GridLayoutManager.VERTICAL, false)
        layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

            // Worked case with three carriers and two columns: positions 0 and 1 get span 1.
            // Position 2 gives positionEnum 3, which equals the size and is odd, so it spans 2 and
            // fills the last row alone. With four carriers, the last positionEnum is 4, which is
            // even, so it keeps span 1. Missing or empty data yields 0.
            override fun getSpanSize(position: Int): Int {
                if (carrierByCountryListItem != null && carrierByCountryListItem!!.carrierListByCountryItem != null) {
                    val carrierListByCountryItemSize = carrierByCountryListItem!!.carrierListByCountryItem!!.size

                    if (carrierListByCountryItemSize == 0) {
                        return 0
                    }

                    if (!hasSpanChange) {
                        return 1
                    }

                    val positionEnum = position + 1

                    if (positionEnum == carrierListByCountryItemSize && positionEnum % 2 != 0) { // get last line from list
                        return 2
                    }

                    return 1
                }
                return 0
            }
        }


        list = rootView.findViewById<View>(R.id.list) as RecyclerView

        if (list != null) {
            list?.layoutManager = layoutManager
            list?.itemAnimator = DefaultItemAnimator()
            // Declares that item changes never resize the RecyclerView itself.
            list?.setHasFixedSize(true)

            list?.adapter = adapter
        }
    }

    override fun onItemClick(view: View, position: Int) {
        selectedItem = position
        onSelectedItem()
    }

    private fun onSelectedItem() {
        if (listener != null) {
            // Looks up the carrier at the tapped position in the country's list and hands it to
            // the parent.
            listener!!.onSelectedItemByCarrier(carrierByCountryListItem!!.carrierListByCountryItem!![selectedItem])
        }
    }

    //endregion

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_subscription_carrier_list
    }

    override fun getScreenNameForAnalytics(): String {
        // Screen name reported to analytics for this step.
        return "Assinatura - Operadora - Seleção de Operadora"
    }

}
