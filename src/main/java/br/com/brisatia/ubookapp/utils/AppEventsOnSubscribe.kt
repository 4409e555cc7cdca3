/*
 * Checks the session, chooses the reference action, then reports a subscription with its plan,
 * price, currency and subscription id to Firebase, Facebook and CleverTap, in that order.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

/**
 * planId is the only plan detail that cannot be null; the name, price, currency and subscription
 * id are passed on as given, even when null.
 */
suspend fun sendSubscribe(refAction: ReferenceAction?, planId: String, planName: String?, planPrice: Float?, planCurrency: String?, subscriptionId: Long?, refScreen: ReferenceScreen?) {
    AppEvents.checkSession()
    // A stored "subscribe" reference action takes precedence over the given one
    val action = (ReferenceUtil.getReferenceAction("subscribe", true) ?: refAction)
    FirebaseUtils.onSubscribe(planId, planName, planPrice, planCurrency, subscriptionId, action, refScreen)
    FacebookUtils.onSubscribe(planId, planName, planPrice, planCurrency, subscriptionId, action, refScreen)
    CleverTapUtils.onSubscribe(planId, planName, planPrice, planCurrency, subscriptionId, action, refScreen)
}
