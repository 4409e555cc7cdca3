package br.com.brisatia.ubookapp.utils

/**
 * next is forwarded unchanged to each tracker after the session check.
 */
internal fun sendSwitchedMarketplace(previous: String, next: String) {
    AppEvents.checkSession()
    FacebookUtils.onSwitchedMarketplace(previous, next)
    FirebaseUtils.onSwitchedMarketplace(previous, next)
    CleverTapUtils.onSwitchedMarketplace(previous, next)
}
