/*
 * Answers the billing library's binder calls in-process for Robolectric tests. install registers
 * the service and its bind filter with the shadow package manager. It then hands bindService a
 * Binder whose local interface is a dynamic proxy of the library's interface, and every call
 * except asBinder is routed by name to answer. The paid map, guarded by its own monitor, is filled
 * by pay, read by closePurchaseScreen to finish a flow, and listed by the owned-purchases call.
 * install must run before the library binds, and it forgets earlier payments.
 */
package br.com.brisatia.ubookapp

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Bundle
import android.os.IInterface
import com.google.android.gms.internal.play_billing.zzan
import java.lang.reflect.Proxy
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A plain stand-in for the Play Store's in-app billing service, which the billing library binds to
 * on a phone with Google Play (the service itself is not rebuilt). ProgramRunner puts it in the
 * Play Store package and answers the library's binding with it, as the system would. It answers
 * only what the library asks of it: whether billing is supported, the details of each product
 * asked for (a monthly subscription at the stand-in's price), the buy intent of the billing flow
 * and the purchases owned. Its purchase screen answers each purchase as cancelled by the buyer,
 * unless a test's own call ([pay]) paid that product: then it returns the purchase of that order.
 */
object PlayBillingService {
    private const val BIND = "com.android.vending.billing.InAppBillingService.BIND"
    private const val DESCRIPTOR = "com.android.vending.billing.IInAppBillingService"
    private val component = ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService")

    /** The purchases that tests paid, by product: the device's paid orders. */
    private val paid = mutableMapOf<String, JSONObject>()
    /**
     * Order counter, raised only inside pay under the paid lock; install clears paid but not this,
     * so order ids keep rising across installs.
     */
    private var orders = 0

    /** Puts the service in the Play Store package, with no paid order, and answers the library's binding with it. */
    fun install(app: Application) {
        synchronized(paid) { paid.clear() }
        shadowOf(app.packageManager).addServiceIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForService(component, IntentFilter(BIND))
        // Only asBinder is answered without arguments; every other method reaches answer with its
        // argument array, which must not be null.
        val service = Binder()
        // The library takes the binder's local interface as the service, as it does in one process.
        val calls = Proxy.newProxyInstance(zzan::class.java.classLoader, arrayOf(zzan::class.java)) { _, method, args ->
            if (method.name == "asBinder") service else answer(method.name, args!!)
        }
        // attachInterface makes queryLocalInterface for DESCRIPTOR on this Binder return the
        // proxy.
        service.attachInterface(calls as IInterface, DESCRIPTOR)
        // bindService with an intent matching this action, package and component gets the
        // component name and this Binder back.
        val binding = Intent(BIND).setPackage(component.packageName).setComponent(component)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(binding, component, service)
    }

    /** A test's own call: the buyer pays [productId]; answers the paid order's id. */
    fun pay(productId: String): String = synchronized(paid) {
        // The counter is raised before formatting, so the first payment's id ends in 00001 and the
        // second in 00002.
        val orderId = "GPA.3300-0000-0000-%05d".format(++orders)
        // Keyed by product, so paying the same product again replaces its earlier order; the
        // purchase token is built from the order id.
        paid[productId] = JSONObject().put("orderId", orderId).put("productId", productId)
            .put("packageName", RuntimeEnvironment.getApplication().packageName).put("purchaseTime", System.currentTimeMillis())
            .put("purchaseState", 0).put("purchaseToken", "token.$orderId").put("quantity", 1).put("autoRenewing", true)
        orderId
    }

    /**
     * The Play Store's purchase screen that the library's [proxy] screen opened closes: with the
     * purchase, for the flow's account, when a test paid its product; else the buyer cancelled.
     */
    fun closePurchaseScreen(proxy: Activity) {
        // The proxy activity's last startIntentSenderForResult request; its requestCode must go
        // back with the result.
        val request = shadowOf(proxy).lastIntentSenderRequest
        // The productId and accountId that the buy-intent answer put on the screen intent are read
        // back from the PendingIntent's saved intent.
        @Suppress("DEPRECATION")
        val flow = shadowOf(proxy.intent.getParcelableExtra<PendingIntent>("BUY_INTENT")).savedIntent
        // put changes the stored JSONObject itself, so the account id stays on the paid order and
        // later owned-purchase answers include it; an unpaid product yields null.
        val purchase = synchronized(paid) { paid[flow.getStringExtra("productId")]?.put("obfuscatedAccountId", flow.getStringExtra("accountId")) }
        // Response code 1 when nothing was paid and 0 with a purchase, whose data is sent as JSON
        // with an empty signature.
        val result = Intent().putExtra("RESPONSE_CODE", if (purchase == null) 1 else 0)
        purchase?.let { result.putExtra("INAPP_PURCHASE_DATA", it.toString()).putExtra("INAPP_DATA_SIGNATURE", "") }
        // Delivered to the proxy's onActivityResult under the original request code; the result is
        // RESULT_OK only when a purchase exists.
        shadowOf(proxy).callOnActivityResult(request.requestCode, if (purchase == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, result)
    }

    /** The library's calls, by their names in the served library (the interface's arguments in its order). */
    private fun answer(method: String, args: Array<out Any?>): Any = when (method) {
        // Whether billing (apiVersion, packageName, type) is supported: for each version and type.
        "zzy" -> 0
        // The details (apiVersion, packageName, type, {ITEM_ID_LIST}, extraParams) of each product asked for.
        "zzl" -> Bundle().apply {
            putInt("RESPONSE_CODE", 0)
            // One details JSON per requested id, in the request's order; the fourth argument must
            // be a Bundle holding ITEM_ID_LIST.
            putStringArrayList("DETAILS_LIST", ArrayList((args[3] as Bundle).getStringArrayList("ITEM_ID_LIST")!!.map { details(it) }))
        }
        // The buy intent (apiVersion, packageName, productId, type, developerPayload, extraParams): the purchase screen.
        "zzg" -> Bundle().apply {
            // Only productId and accountId travel on the screen intent, and closePurchaseScreen
            // reads them back, so both sides must use the same extra names.
            val screen = Intent().setPackage(component.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("productId", args[2] as String).putExtra("accountId", (args[5] as Bundle).getString("accountId"))
            putInt("RESPONSE_CODE", 0)
            putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen, PendingIntent.FLAG_IMMUTABLE))
        }
        // The purchases owned (apiVersion, packageName, type, continuationToken, extraParams): the paid subscriptions.
        "zzj" -> Bundle().apply {
            // Only a subs query sees paid orders, and any other type gets empty lists; the
            // snapshot is taken under the lock, and the three lists below stay parallel in the
            // same order.
            val owned = synchronized(paid) { if (args[2] == "subs") paid.values.toList() else emptyList() }
            putInt("RESPONSE_CODE", 0)
            putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ArrayList(owned.map { it.getString("productId") }))
            putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(owned.map { it.toString() }))
            putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ArrayList(owned.map { "" }))
        }
        else -> error("the Play Store's billing service stand-in has no $method")
    }

    /** A product as a monthly subscription at the stand-in's price, with one offer. */
    private fun details(productId: String) = JSONObject().put("productId", productId).put("type", "subs")
        .put("title", productId).put("name", productId).put("description", "")
        .put("subscriptionOfferDetails", JSONArray().put(JSONObject().put("basePlanId", "monthly")
            .put("offerIdToken", "offer.$productId").put("offerTags", JSONArray())
            .put("pricingPhases", JSONArray().put(JSONObject().put("priceAmountMicros", 19_900_000L)
                .put("priceCurrencyCode", "BRL").put("formattedPrice", "R$ 19,90").put("billingPeriod", "P1M")
                .put("recurrenceMode", 1).put("billingCycleCount", 0)))))
        .toString()
}
