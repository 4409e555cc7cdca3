/*
 * Only FacebookUtils receives this event, with the plan id and the possibly null plan name passed
 * through as given.
 */
package br.com.brisatia.ubookapp.utils

/**
 * Refreshes the session, then reports that a subscription to the given plan was started; the
 * success is reported later through onSubscribe.
 */
internal fun sendStartSubscription(planId: String, planName: String?) {
    AppEvents.checkSession()

    FacebookUtils.onStartSubscription(planId, planName)
}
