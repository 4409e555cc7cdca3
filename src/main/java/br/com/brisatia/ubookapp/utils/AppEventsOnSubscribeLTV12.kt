package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

/**
 * Same flow as sendSubscribe, including the stored "subscribe" action lookup, but sends the LTV12
 * events.
 */
suspend fun sendSubscribeLTV12(refAction: ReferenceAction?, planId: String, planName: String?, planPrice: Float?, planCurrency: String?, subscriptionId: Long?, refScreen: ReferenceScreen?) {
    AppEvents.checkSession()
    // A stored "subscribe" reference action takes precedence over the given one
    val action = (ReferenceUtil.getReferenceAction("subscribe", true) ?: refAction)
    FirebaseUtils.onSubscribeLTV12(planId, planName, planPrice, planCurrency, subscriptionId, action, refScreen)
    FacebookUtils.onSubscribeLTV12(planId, planName, planPrice, planCurrency, subscriptionId, action, refScreen)
    CleverTapUtils.onSubscribeLTV12(planId, planName, planPrice, planCurrency, subscriptionId, action, refScreen)
}
