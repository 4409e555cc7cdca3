/*
 * Hosts SubscriptionCarrierFragment, handing it the CarrierListByCountry that newIntent puts into
 * the launching Intent.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.SubscriptionCarrierFragment

import com.brisatia.domain.CarrierListByCountry

class SubscriptionCarrierActivity : BaseActivity() {

    companion object {

        fun newIntent(context: Context?, carrierByCountryList: CarrierListByCountry?): Intent {
            val intent = Intent(context, SubscriptionCarrierActivity::class.java)
            intent.putExtra("carrierByCountryList", carrierByCountryList)
            return intent
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        // The key must match the one written in newIntent; if the extra is absent, null is passed
        // to the fragment.
        val carrierByCountryList = intent.getParcelableExtra<CarrierListByCountry>("carrierByCountryList")
        return SubscriptionCarrierFragment.newInstance(carrierByCountryList)
    }
}
