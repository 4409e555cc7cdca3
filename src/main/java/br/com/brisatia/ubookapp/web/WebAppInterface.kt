/*
 * Serves as the JavaScript bridge for a WebView shown inside a popup Dialog, so the page can close
 * the popup, navigate, read the customer token, reload customer data or ask Google Play for
 * subscription details. Android calls JavascriptInterface methods on a background thread, so each
 * UI action is launched on the main dispatcher through this class's own CoroutineScope. The
 * constructor starts a BillingClient connection whose callbacks keep a readiness flag that
 * getPlanData checks first. Plan data then flows through fetchPlanDataFromBilling and
 * mapProductDetailsToData, is serialized to JSON and pushed back into the popup's WebView. Most
 * actions dismiss the popup and then set it to null, so later replies have nowhere to go.
 */
package br.com.brisatia.ubookapp.web

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventCustomerDataReloaded
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB
import br.com.brisatia.ubookapp.model.iab.GoogleIabPlanDataResult
import br.com.brisatia.ubookapp.model.iab.GoogleIabPricingPhaseData
import br.com.brisatia.ubookapp.model.iab.GoogleIabProductDetailsData
import br.com.brisatia.ubookapp.model.iab.GoogleIabSubscriptionOfferData
import br.com.brisatia.ubookapp.ui.activity.VoucherActivity
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * Context must be non-null when constructing, because init dereferences it with !!. refAction and
 * refScreen go to analytics, plan events and external links; the ForSubscription pair is used only
 * by goToSubscription.
 */
class WebAppInterface(
    var context: Context?,
    private var popup: Dialog?,
    private var refAction: ReferenceAction?,
    private var refScreen: ReferenceScreen?,
    private var refActionForSubscription: ReferenceAction?,
    private var refScreenForSubscription: ReferenceScreen?,
) : CoroutineScope {

    /**
     * Every launch in this class therefore starts on the main thread, which lets dialogs and
     * activities be touched directly.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    private var billingClient: BillingClient? = null
    /**
     * Becomes true only when setup finishes with OK and turns false on disconnect; getPlanData
     * answers with an error instead of querying while it is false.
     */
    private var isBillingClientReady = false

    init {
        initializeBillingClient()
    }

    private fun initializeBillingClient() {
        val pendingPurchasesParams = PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .build()

        // The purchases listener does nothing, so this client is used here only for product detail
        // queries.
        billingClient = BillingClient.newBuilder(context!!)
            .setListener { _, _ -> }
            .enablePendingPurchases(pendingPurchasesParams)
            .build()

        // startConnection returns at once and the flag is set later from a callback, so a
        // getPlanData call arriving before setup finishes gets the "Billing client not
        // initialized" error.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                isBillingClientReady =
                    billingResult.responseCode == BillingClient.BillingResponseCode.OK
            }

            override fun onBillingServiceDisconnected() {
                isBillingClientReady = false
            }
        })
    }

    @JavascriptInterface
    fun close() {
        // After popup is set to null, sendJavascriptResultJson finds no WebView and drops any
        // pending plan data reply.
        launch {
            UIUtil.dismissDialog(popup)
            popup = null
        }
    }

    @JavascriptInterface
    fun goToProfile() {
        launch {
            UIUtil.dismissDialog(popup)
            popup = null
            AppUtil.goToProfile(context)
        }
    }

    @JavascriptInterface
    fun goToSubscription() {
        launch {
            UIUtil.dismissDialog(popup)
            popup = null
            AppUtil.goToSubscription(
                context,
                null,
                null,
                refActionForSubscription,
                refScreenForSubscription,
            )
        }
    }

    /**
     * Runs straight on the bridge thread and returns its value to the page synchronously, unlike
     * the launched actions.
     */
    @JavascriptInterface
    fun getCustomerToken(): String = CustomerHelper.getToken()

    @JavascriptInterface
    fun openURL(url: String?) {
        launch {
            UIUtil.dismissDialog(popup)
            popup = null

            // The link is opened from the activity currently in the foreground rather than from
            // context; if there is none, the popup is still dismissed but nothing opens.
            Application.instance.lifecycleManager.currentActivity?.let { activity ->
                Utils.openExternalURL(activity, url, refScreen)
            }
        }
    }

    /**
     * Always returns {"systemName":"android"}.
     */
    @JavascriptInterface
    fun getSystemInfo(): String = JSONObject(mapOf("systemName" to "android")).toString()

    /**
     * method picks the subscription path: "voucher" opens VoucherActivity, "google-iab" posts an
     * EventStartGoogleIAB, and any other value only dismisses the popup. params is read only for
     * "google-iab", for example {"billingCode":"plan1"} starts purchase of plan1.
     */
    @JavascriptInterface
    fun goToSubscriptionByMethod(method: String, params: String?) {
        launch {
            UIUtil.dismissDialog(popup)
            popup = null

            // The popup has already been dismissed at this point, so an empty method simply closes
            // it.
            if (TextUtils.isEmpty(method))
                return@launch

            context?.let {
                when(method) {
                    "voucher" -> {
                        AppEvents.onPlanView("voucher", null, refAction, refScreen)
                        it.startActivity(VoucherActivity.newIntent(it))
                    }
                    "google-iab" -> {
                        try {
                            val jsonObj = JSONObject(params!!)
                            // getString throws JSONException when billingCode is absent; the catch
                            // below logs it and nothing is posted.
                            val planId = jsonObj.getString("billingCode")
                            if (TextUtils.isEmpty(planId))
                                return@launch
                            AppEvents.onPlanView(planId, null, refAction, refScreen)
                            EventBus.getDefault().post(EventStartGoogleIAB(planId, refAction, refScreen))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    @JavascriptInterface
    fun goToAppRating() {
        launch {
            UIUtil.dismissDialog(popup)
            AppUtil.rateAppOnStore(context)
        }
    }

    /**
     * Shows a progress dialog and, when reloadCustomer is true, refreshes customer data on the IO
     * dispatcher; either way it ends by hiding the dialog and opening the main activity.
     */
    @JavascriptInterface
    fun reset(reloadCustomer: Boolean) {
        launch {
            UIUtil.showProgressDialog(context)
            withContext(Dispatchers.IO) {
                if (reloadCustomer) {
                    // Order matters: data is fetched first, then listeners are told, the
                    // "remote-config" check is removed and EventCustomerDataReloaded is posted, so
                    // subscribers see the new data.
                    CustomerSystemService.getData()
                    AppEvents.onCustomerDataChanged()
                    SharedDataHelper.eventCheckRemove("remote-config")
                    EventBus.getDefault().post(EventCustomerDataReloaded())
                    // Navigation to the main activity waits one second after the reload event is
                    // posted.
                    delay(1000L)
                }

                // Switches back to the main thread because dialogs and activity starts must run
                // there.
                withContext(Dispatchers.Main) {
                    UIUtil.hideProgressDialog()
                    AppUtil.goToMainActivity(context)
                }
            }
        }
    }

    @JavascriptInterface
    fun updateCustomerData() {
        launch {
            UIUtil.showProgressDialog(context)
            withContext(Dispatchers.IO) {
                CustomerSystemService.getData()
                AppEvents.onCustomerDataChanged()
                SharedDataHelper.eventCheckRemove("remote-config")
                EventBus.getDefault().post(EventCustomerDataReloaded())

                withContext(Dispatchers.Main) {
                    UIUtil.hideProgressDialog()
                }
            }
        }
    }

    @JavascriptInterface
    fun isBillingClientReady(): Boolean = isBillingClientReady

    /**
     * params is JSON with a required "id" (the subscription product id) and an optional "tag", for
     * example {"id":"premium","tag":"t1"}; the tag is echoed in the reply so the page can match it
     * to its request.
     */
    @JavascriptInterface
    fun getPlanData(params: String?) {
        launch {
            val jsonObj = JSONObject(params!!)
            val planId = jsonObj.getString("id")
            val tag = jsonObj.optString("tag", "")
            if (TextUtils.isEmpty(planId)) {
                sendJavascriptResultJson("{\"error\": \"Plan ID is empty\"}")
                return@launch
            }

            try {
                if (!isBillingClientReady)  {
                    sendJavascriptResultJson("{\"error\": \"Billing client not initialized\"}")
                    return@launch
                }

                // fetchPlanDataFromBilling turns its own exceptions into an error field, so a
                // failure there still yields a normal JSON reply.
                val planData = withContext(Dispatchers.IO) {
                    fetchPlanDataFromBilling(planId, tag)
                }

                val planDataJson = Json.encodeToString(GoogleIabPlanDataResult.serializer(), planData)

                sendJavascriptResultJson(planDataJson)
            } catch (e: Exception) {
                e.printStackTrace()
                sendJavascriptResultJson("{\"error\": \"Unknown error\"}")
            } finally {
                withContext(Dispatchers.Main) {
                    UIUtil.hideProgressDialog()
                }
            }
        }
    }

    /**
     * Delivers data by calling onAppPlanDataReceived in the popup's WebView; if popup is null or
     * has no webView, the reply is silently dropped.
     */
    private suspend fun sendJavascriptResultJson(data: String) {
        withContext(Dispatchers.Main) {
            popup?.let {
                it.findViewById<WebView>(R.id.webView)?.let { webView ->
                    // The payload is passed as an escaped JS string literal
                    webView.evaluateJavascript(
                        "onAppPlanDataReceived('android', " + JSONObject.quote(data) + ");",
                        null
                    )
                }
            }
        }
    }

    /**
     * Queries one SUBS product and always returns a GoogleIabPlanDataResult carrying the caller's
     * tag: product data with an empty error on success, or an empty list with an error message
     * otherwise.
     */
    private suspend fun fetchPlanDataFromBilling(
        planId: String,
        tag: String
    ): GoogleIabPlanDataResult {
        return try {
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(planId)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    )
                )
                .build()

            // Uses the billing library's suspending extension; a null billingClient yields null
            // here and falls through to "Billing API failed".
            val productDetailsResult = billingClient?.queryProductDetails(queryProductDetailsParams)

            if (productDetailsResult?.billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                // A null or empty list returns early with "No product details found", even though
                // the API reported OK.
                val productDetailsData = productDetailsResult.productDetailsList
                    ?.takeIf { it.isNotEmpty() }
                    ?.map { mapProductDetailsToData(it) }
                    ?: return GoogleIabPlanDataResult(
                        tag = tag,
                        data = emptyList(),
                        error = "No product details found"
                    )

                GoogleIabPlanDataResult(
                    tag = tag,
                    data = productDetailsData,
                    error = ""
                )
            } else {
                GoogleIabPlanDataResult(
                    tag = tag,
                    data = emptyList(),
                    error = "Billing API failed"
                )
            }
        } catch (e: Exception) {
            // Any exception becomes the error text, falling back to "Unknown error" when the
            // exception has no message.
            e.printStackTrace()

            GoogleIabPlanDataResult(
                tag = tag,
                data = emptyList(),
                error = e.message ?: "Unknown error"
            )
        }
    }

    /**
     * Copies only the fields the page needs. A product without subscription offers gets an empty
     * offer list, and a base plan with no offerId gets "". priceAmountMicros is in millionths of
     * the currency unit, so 19990000 means 19.99.
     */
    private fun mapProductDetailsToData(productDetails: ProductDetails): GoogleIabProductDetailsData =
        GoogleIabProductDetailsData(
            productId = productDetails.productId,
            title = productDetails.title,
            description = productDetails.description,
            subscriptionOffers = productDetails.subscriptionOfferDetails?.map { offer ->
                GoogleIabSubscriptionOfferData(
                    basePlanId = offer.basePlanId,
                    offerId = offer.offerId ?: "",
                    offerIdToken = offer.offerToken,
                    pricingPhases = offer.pricingPhases.pricingPhaseList.map { phase ->
                        GoogleIabPricingPhaseData(
                            formattedPrice = phase.formattedPrice,
                            priceAmountMicros = phase.priceAmountMicros,
                            priceCurrencyCode = phase.priceCurrencyCode,
                            billingPeriod = phase.billingPeriod,
                            recurrenceMode = phase.recurrenceMode
                        )
                    }
                )
            } ?: emptyList()
        )
}
