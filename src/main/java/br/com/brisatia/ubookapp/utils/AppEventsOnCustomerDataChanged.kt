/*
 * Tells the crash-reporting helper and two trackers that customer data changed, without a session
 * check.
 */
package br.com.brisatia.ubookapp.utils

suspend fun sendCustomerDataChanged() {
    CrashlyticsUtils.onCustomerDataChanged()
    FirebaseUtils.onCustomerDataChanged()
    CleverTapUtils.onCustomerDataChanged()
}
