/*
 * Runs the session check, then forwards one subscription failure, with its plan details unchanged,
 * to three trackers.
 */
package br.com.brisatia.ubookapp.utils

internal fun sendSubscriptionError(planId: String, planName: String?, planPrice: String?, errorMessage: String?) {
    AppEvents.checkSession()
    FirebaseUtils.onSubscriptionError(planId, planName, planPrice, errorMessage)
    FacebookUtils.onSubscriptionError(planId, planName, planPrice, errorMessage)
    CleverTapUtils.onSubscriptionError(planId, planName, planPrice, errorMessage)
}
