/*
 * Runs as a queued background job that connects to the Play Billing client, gathers the account's
 * subscription purchases, saves them in the local purchase repository and uploads the rows not yet
 * marked uploaded to the remote subscription service. process reads the intent extras, starts the
 * billing connection and then polls until onBillingSetupFinished sets iabSetupFinished. Only a
 * setup that connected goes on to processAllPurchases. The billing callbacks and the job thread
 * share state through the private fields: the setup flags, googlePurchases and purchasesCount.
 * afterProcess then posts a completion event with the tag and purchase count, and closes the
 * billing connection.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import br.com.brisatia.ubookapp.enums.JobEnum
import br.com.brisatia.ubookapp.event.EventProcessIAPPurchasesFinished
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.PurchaseRepository
import com.brisatia.systemservice.SubscriptionSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

/**
 * Implements BillingClientStateListener so the billing client reports connection results straight
 * back to this instance, which passes itself to startConnection.
 */
class ProcessIABPurchasesBackgroundService : BaseBackgroundService(), BillingClientStateListener {
    override val logClassName: String
        get() = "ProcessIABPurchasesBackgroundService"

    /**
     * Set by onBillingSetupFinished, or by process when setup throws; process busy-waits on it, so
     * it must be set on every path for the job to move on.
     */
    private var iabSetupFinished = false
    /**
     * True only after a setup result of OK, and the single gate for processAllPurchases.
     */
    private var iabSetupConnected = false
    /**
     * Filled by the queryPurchasesAsync callback; while it is null the ?.forEach loops below do
     * nothing.
     */
    private var googlePurchases: MutableList<Purchase>? = null
    private var billingClient: BillingClient? = null
    /**
     * Size of the list returned by the subscription query; it is reported in the finished event.
     */
    private var purchasesCount: Int = 0
    /**
     * Rows returned by findAllNotUploaded, which are the ones sent to the server.
     */
    private var localPurchases: MutableList<com.brisatia.domain.Purchase>? = null
    private var addedToOtherCustomer = false
    /**
     * Taken from the "restorePurchaseMode" extra; it picks between rebuilding the table with one
     * batch upload and adding new orders with one upload per row.
     */
    private var restorePurchaseMode = false
    private var email: String? = null
    /**
     * Sent back in the finished event so a subscriber can match the event to its request.
     */
    private var tag: String? = null

    companion object {
        @JvmStatic
        fun enqueueWork(context: Context, work: Intent) {
            // Work is queued under the fixed PROCESS_IAB_BACKGROUND_SERVICE job id, which
            // JobIntentService uses to group the work for this service class.
            JobIntentService.enqueueWork(
                context,
                ProcessIABPurchasesBackgroundService::class.java, JobEnum.PROCESS_IAB_BACKGROUND_SERVICE.id, work)
        }
    }

    override fun process(intent: Intent?) {
        super.process(intent)
        // A null intent leaves tag null and restore mode off.
        intent?.let {
            tag = intent.getStringExtra("tag")
            restorePurchaseMode = intent.getBooleanExtra("restorePurchaseMode", false)
        }
        try {
            setupGooglePlayBilling()
        } catch (error: Exception) {
            Logger.e("[$logClassName : process] Error when process: ${error.message}")
            error.printStackTrace()
            // Marking setup as finished lets the wait loop below exit; iabSetupConnected stays
            // false, so no purchases are processed.
            iabSetupFinished = true
        }

        // wait until the billing setup callback has run
        while (!iabSetupFinished) {
            // Polls every 100 ms with no timeout, so the job stays here until a billing callback
            // or the catch above sets the flag.
            Utils.sleep(100)
        }

        if (iabSetupConnected) {
            processAllPurchases()
        }
    }

    /**
     * A row is flagged uploaded only after the server reports success, so in normal mode rows that
     * failed earlier are sent again on a later run.
     */
    private fun processAllPurchases() {
        Logger.d("[$logClassName : processAllPurchases] Total de compras: $purchasesCount")

        if (restorePurchaseMode) {
            Logger.d("[$logClassName : processAllPurchases] Modo recuperação de compras")
            // Restore mode empties the local table first, so every purchase returned by Play is
            // inserted again whatever its earlier upload state.
            PurchaseRepository.truncate()

            googlePurchases?.forEach { purchase ->
                Logger.d("[$logClassName : processAllPurchases] Nova compra recuperada: ${purchase.orderId}")
                val info = HashMap<String, String?>()
                info["token"] = CustomerHelper.getToken()
                info["original-json"] = purchase.originalJson
                // Each row stores the customer token and the purchase's raw JSON under id 0 and
                // type "subs", with uploaded set to false and the current time for both
                // timestamps.
                PurchaseRepository.insert(com.brisatia.domain.Purchase(
                    0,
                    "subs",
                    purchase.orderId,
                    info,
                    false,
                    DateTime.getCurrentDateTime(),
                    DateTime.getCurrentDateTime()
                ))
            }

            // After the truncate, these are the rows inserted just above.
            localPurchases = PurchaseRepository.findAllNotUploaded()

            if (localPurchases != null) {
                if (localPurchases!!.isEmpty()) {
                    Logger.d("[$logClassName : processAllPurchases] Não há compras a serem processadas")
                } else {
                    Logger.d("[$logClassName : processAllPurchases] Total de compras a ser processada: ${localPurchases!!.size}")

                    // The whole list goes in a single call, and the cast needs findAllNotUploaded
                    // to return an ArrayList.
                    val response = SubscriptionSystemService.recoveryGoogleIabPurchaseList(localPurchases as ArrayList<com.brisatia.domain.Purchase>, true, CustomerHelper.getToken())

                    // One success flag covers the batch: on success every row is marked uploaded,
                    // and on failure none is.
                    if (response.response.success) {
                        localPurchases?.forEach { purchase ->
                            PurchaseRepository.setUploadedById(purchase.id,true);
                        }
                    } else {
                        Logger.e("[$logClassName : processAllPurchases] Falha ao enviar a compra para o servidor remoto")
                    }
                    // Runs whether or not the upload succeeded.
                    AppUtil.onSubscriptionRecovered()
                    Utils.sleep(TimeUnit.SECONDS.toMillis(1))

                    localPurchases?.forEach { purchase ->
                        Logger.d("[$logClassName : processAllPurchases] Nova compra: $purchase")
                    }
                }
            }
        } else {
            Logger.d("[$logClassName : processAllPurchases] Modo processamento de compras")

            googlePurchases?.forEach { purchase ->
                val purchaseDb = PurchaseRepository.findByOrderId(purchase.orderId)

                // An id above 0 means the order is already stored, so it is skipped. For example,
                // if the query returns three orders and two are already saved, only one is
                // inserted.
                if (purchaseDb.id > 0) {
                    Logger.d("[$logClassName : processAllPurchases] Esta compra já existe: ${purchase.orderId}")
                    return@forEach
                }

                val info = HashMap<String, String?>()
                info["token"] = CustomerHelper.getToken()
                info["original-json"] = purchase.originalJson

                PurchaseRepository.insert(com.brisatia.domain.Purchase(0,
                    "subs",
                    purchase.orderId,
                    info,
                    false,
                    DateTime.getCurrentDateTime(),
                    DateTime.getCurrentDateTime()))
            }

            // Also returns rows from earlier runs whose upload failed, not only the ones inserted
            // now.
            localPurchases = PurchaseRepository.findAllNotUploaded()

            if (localPurchases != null && localPurchases!!.isNotEmpty()) {
                Logger.d(
                    "[$logClassName : processAllPurchases] Total de compras a ser processada: ${
                        localPurchases?.size ?: 0
                    }"
                )

                localPurchases?.forEach { purchase ->
                    Logger.d("[$logClassName : processAllPurchases] Nova compra: $purchase")

                    // One purchase is sent per call, and each result sets only that row's uploaded
                    // flag.
                    val response = SubscriptionSystemService.addGoogleIabPurchase(
                        purchase,
                        true
                    )

                    if (response.response.success) {
                        Logger.i("[$logClassName : processAllPurchases] Sucesso ao enviar a compra para o servidor remoto")
                        PurchaseRepository.setUploadedById(purchase.id, true)
                    } else {
                        Logger.e("[$logClassName : processAllPurchases] Falha ao enviar a compra para o servidor remoto")
                    }

                    // Waits one second between uploads, so N pending rows add about N seconds to
                    // the job.
                    Utils.sleep(TimeUnit.SECONDS.toMillis(1))
                }
            } else {
                Logger.i("[$logClassName : processAllPurchases] Não há compras a serem processadas")
            }
        }

        Logger.i("[$logClassName : processAllPurchases] Processamento de compras concluído")
    }

    /**
     * Any response code sets iabSetupFinished, so a result other than OK ends the wait in process
     * with iabSetupConnected still false.
     */
    override fun onBillingSetupFinished(result: BillingResult) {
        Logger.d("[$logClassName : onBillingSetupFinished] Code: ${result.responseCode}")

        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            Logger.d("[$logClassName : onBillingSetupFinished] Connected")
            // Queries subscription products only; the callback saves the list and its size for
            // processAllPurchases and the finished event.
            billingClient?.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
            ) { billingResult: BillingResult, purchasesList: MutableList<Purchase> ->
                googlePurchases = purchasesList
                purchasesCount = purchasesList.size
            }
            iabSetupConnected = true
        }
        iabSetupFinished = true
    }

    override fun onBillingServiceDisconnected() {
        Logger.d("[$logClassName : onBillingServiceDisconnected] Restarting connection...")
        // Builds a new client and connects again; setupGooglePlayBilling resets both setup flags
        // first.
        setupGooglePlayBilling()
    }

    /**
     * Only logs the result code and each purchase; it changes none of the service's fields.
     */
    private val purchaseUpdateListener = PurchasesUpdatedListener { billingResult: BillingResult, list: MutableList<Purchase>? ->
        Logger.d("[$logClassName : purchaseUpdateListener] Billing result: ${billingResult.responseCode} and debug message: ${billingResult.debugMessage}")

        list?.forEach { purchase ->
            Logger.d("[$logClassName : purchaseUpdateListener] Purchase: $purchase")
        }
    }

    /**
     * Resets the flags so that process waits for the new connection's result, closes a client that
     * is still ready, builds a new one with pending one-time purchases enabled, and starts
     * connecting with this service as the listener.
     */
    private fun setupGooglePlayBilling() {
        iabSetupFinished = false
        iabSetupConnected = false

        if (billingClient != null && billingClient!!.isReady) {
            billingClient?.endConnection()
        }

        val params = PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .build()

        billingClient = BillingClient.newBuilder(this)
            .setListener(purchaseUpdateListener)
            .enablePendingPurchases(params)
            .build()

        // A client that was just built is not ready yet, so in practice this starts the
        // connection.
        if (billingClient != null && !billingClient!!.isReady) {
            billingClient!!.startConnection(this)
        }
    }

    /**
     * The event is posted even when setup failed or nothing was uploaded, so subscribers hear back
     * after every run.
     */
    override fun afterProcess(intent: Intent?) {
        super.afterProcess(intent)

        EventBus.getDefault().post(
            EventProcessIAPPurchasesFinished(
                tag,
                purchasesCount,
                addedToOtherCustomer,
                email ?: ""
            )
        )

        if (billingClient != null && billingClient!!.isReady) {
            billingClient?.endConnection()
        }
    }
}
