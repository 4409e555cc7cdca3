/*
 * Runs a subscription-by-carrier flow by swapping child fragments in R.id.fragmentContainer: a
 * country list, a carrier list for one country, or a form for one carrier. The country data
 * arrives through arguments and is read in onGetArguments. startLoadData then picks the first
 * screen, skipping steps when a single country or a single API carrier leaves no choice. The
 * children report choices through the listener methods, which store selectedCarrierByCountry and
 * selectedCarrier before the next child is shown. Each show method clears the selections made at
 * later steps, and a successful subscription leaves for the main activity.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.enums.SubscriptionCarrierTypeEnum
import br.com.brisatia.ubookapp.model.CarriersByCountry
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.CarrierUtils
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.domain.CarrierListByCountry
import com.brisatia.domain.CarrierListByCountryItem
import com.brisatia.helper.MarketplaceHelper

class SubscriptionCarrierFragment : BaseFragment(), SubscriptionCarrierCountryListFragment.SubscriptionCarrierCountryListFragmentListener, SubscriptionCarrierListFragment.SubscriptionCarrierCarrierListFragmentListener, SubscriptionCarrierFormFragment.SubscriptionCarrierFragmentListener {

    /**
     * Child fragment most recently placed in the container.
     */
    private var currentFragment: Fragment? = null
    /**
     * Country data taken from arguments; when it is null, startLoadData finishes the host
     * activity.
     */
    private var carrierByCountryList: CarrierListByCountry? = null
    /**
     * Country chosen by the user, or picked automatically when only one exists; reset when the
     * country list is shown again.
     */
    private var selectedCarrierByCountry: CarriersByCountry? = null
    /**
     * Carrier handed to the form; cleared whenever a list screen is shown.
     */
    private var selectedCarrier: CarrierListByCountryItem? = null


    companion object {
        /**
         * Stores the list under "carrierByCountryList", the same key onGetArguments reads back; a
         * null list is accepted and handled later in startLoadData.
         */
        fun newInstance(carrierByCountryList: CarrierListByCountry?): SubscriptionCarrierFragment {
            val fragment = SubscriptionCarrierFragment()

            val args = Bundle()
            args.putParcelable("carrierByCountryList", carrierByCountryList)
            fragment.arguments = args

            return fragment
        }
    }

    //region AFTER CREATED

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        carrierByCountryList = arguments.getParcelable("carrierByCountryList")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //setup Toolbar
        setupToolbar(Kite.string.get(R.string.subscription))
        showToolbarBackButton(true)
        onFragmentVisible()
    }

    //endregion

    //region LOAD NEW DATA

    override fun onLoadNewData() {
        super.onLoadNewData()

        startLoadData()
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    /**
     * Chooses the first screen from the country data. For example, one country with a single API
     * carrier goes straight to the form, and one country with two carriers shows the carrier list.
     * Three countries show the country list, and so do zero countries, since the size check is for
     * exactly one.
     */
    private fun startLoadData() {
        // if null
        if (this.carrierByCountryList == null) {
            // The activity check keeps requireActivity from throwing when the fragment is
            // detached.
            if (activity != null) {
                requireActivity().finish()
            }
            return
        }
        val carrierByCountryList = this.carrierByCountryList!!

        //verify if has only one country
        if (carrierByCountryList.countries.size == 1 ) {
            selectedCarrierByCountry = CarrierUtils.getByIndex(carrierByCountryList.countries, 0)

            // if doesn't has the list, go to carrier select
            if (selectedCarrierByCountry!!.carrierListByCountryItem == null || selectedCarrierByCountry!!.carrierListByCountryItem!!.size != 1 ) {
                showSubscriptionCarrierListFragment()
            }
            // if only has one carrier so go to subscription form
            else {
                val carrierByCountryItemList = selectedCarrierByCountry!!.carrierListByCountryItem!!
                val carrierListEE = carrierByCountryItemList[0]

                // Only an API carrier has a form screen, so a lone URL-type carrier is still shown
                // in the list, where tapping it opens its URL.
                if (SubscriptionCarrierTypeEnum.API.toString() == carrierListEE.type) {
                    selectedCarrier =  carrierListEE
                    showSubscriptionCarrierFragment()
                } else {
                    showSubscriptionCarrierListFragment()
                }
            }
        }
        // if countries has more than one so go to select country
        else {
            showSubscriptionCarrierCountryListFragment()
        }
    }

    //endregion


    //region GO TO NEXT FRAGMENT

    private fun showSubscriptionCarrierCountryListFragment() {
        // Returning to country selection discards both earlier choices so stale values are not
        // passed on.
        selectedCarrierByCountry = null
        selectedCarrier = null

        currentFragment = SubscriptionCarrierCountryListFragment.newInstance(carrierByCountryList)
        (currentFragment as SubscriptionCarrierCountryListFragment?)!!.setListener(this)

        if (currentFragment != null) {
            val fragmentManager = activity?.supportFragmentManager
            val fragmentTransaction = fragmentManager?.beginTransaction()

            if (fragmentTransaction != null) {
                // replace removes whichever child held the container, so only one step is shown at
                // a time.
                fragmentTransaction.replace(R.id.fragmentContainer, currentFragment!!).commit()
            }
        }
    }

    private fun showSubscriptionCarrierListFragment() {
        selectedCarrier = null

        // Relies on selectedCarrierByCountry having been set by startLoadData or
        // onSelectedItemByCountry first.
        currentFragment = SubscriptionCarrierListFragment.newInstance(selectedCarrierByCountry)
        (currentFragment as SubscriptionCarrierListFragment?)!!.setListener(this)

        if (currentFragment != null) {
            val fragmentManager = activity?.supportFragmentManager
            val fragmentTransaction = fragmentManager?.beginTransaction()

            if (fragmentTransaction != null) {
                fragmentTransaction.replace(R.id.fragmentContainer, currentFragment!!).commit()
            }
        }
    }

    private fun showSubscriptionCarrierFragment() {
        // Both callers set selectedCarrier just before this, so the form receives the chosen
        // carrier.
        currentFragment = SubscriptionCarrierFormFragment.newInstance(selectedCarrier)

        (currentFragment as SubscriptionCarrierFormFragment?)!!.setListener(this)


        if (currentFragment != null) {
            val fragmentManager = activity?.supportFragmentManager
            val fragmentTransaction = fragmentManager?.beginTransaction()

            if (fragmentTransaction != null) {
                fragmentTransaction.replace(R.id.fragmentContainer, currentFragment!!).commit()
            }
        }
    }

    //endregion

    //region SUBSCRIPTION COUNTRY LIST FRAGMENT LISTENER

    override fun onSelectedItemByCountry(carrierByCountryListItem: CarriersByCountry) {
        selectedCarrierByCountry = carrierByCountryListItem

        showSubscriptionCarrierListFragment()
    }

    //endregion

    override fun onSubscriptionSuccess() {
        AppUtil.goToMainActivity(context)
    }


    //region SUBSCRIPTION CARRIER LIST FRAGMENT LISTENER

    override fun onSelectedItemByCarrier(carrier: CarrierListByCountryItem) {
        selectedCarrier = carrier

        // Both URL types join the marketplace base and the carrier's subscriptionUrl with a slash,
        // so base B and path p give B/p. INTERNAL_URL opens it in a popup with GET, and
        // EXTERNAL_URL opens it outside the app. Any other type only stores selectedCarrier.
        if (SubscriptionCarrierTypeEnum.INTERNAL_URL.toString() == carrier.type) {
            val url = String.format("%s/%s", MarketplaceHelper.getMarketplaceUrl(), carrier.subscriptionUrl)
            Utils.showPopupWithURL(context, url, PopupWebMethodType.GET, null)
        }
        else if (SubscriptionCarrierTypeEnum.EXTERNAL_URL.toString() == carrier.type) {
            val url = String.format("%s/%s", MarketplaceHelper.getMarketplaceUrl(), carrier.subscriptionUrl)
            Utils.openExternalURL(context, url, null)
        }
        else if (SubscriptionCarrierTypeEnum.API.toString() == carrier.type) {
            showSubscriptionCarrierFragment()
        }
    }

    //endregion


    //region ABSTRACT FUNCTIONS

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_subscription_carrier
    }

    override fun getScreenNameForAnalytics(): String {
        return "Assinatura - Operadora - Inicial"
    }

    //endregion





}
