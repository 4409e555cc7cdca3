package br.com.brisatia.ubookapp.data

import com.android.billingclient.api.Purchase

import java.util.ArrayList
import java.util.Collections

class PurchaseData {

    /**
     * Wrapped in a synchronized collection so single add and remove calls from different threads
     * do not corrupt it; iterating still needs a lock on the collection.
     */
    var purchasesToProcess: MutableCollection<Purchase> = Collections.synchronizedCollection(ArrayList())

    // Flag to check when purchase process start.
    var isStartingPurchase = false

    // Flag to check when purchases are being processed.
    var isProcessingPurchases = false
}
