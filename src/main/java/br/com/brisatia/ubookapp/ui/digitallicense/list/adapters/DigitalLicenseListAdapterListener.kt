package br.com.brisatia.ubookapp.ui.digitallicense.list.adapters

import com.brisatia.domain.SubscriptionAddon

/**
 * Listener para tratar cliques nos items da DigitalLicenseListAdapter
 */
interface DigitalLicenseListAdapterListener {
    /**
     * Called with the item at the clicked position, from both the whole row and the card.
     */
    fun onDigitalLicenseSelectedItem(subscription: SubscriptionAddon)
}
