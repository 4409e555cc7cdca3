/*
 * Reports that a news item was shared. It calls AppEvents.checkSession first, then sends the same
 * id, title and channel to the Facebook, Firebase and CleverTap helpers, in that order.
 */
package br.com.brisatia.ubookapp.utils

/**
 * The id may be null and is passed on as it is to every helper, like the other news events.
 */
internal fun sendNewsShare(id: Long?, title: String?, channel: String?) {
    AppEvents.checkSession()

    FacebookUtils.onNewsShare(id, title, channel)
    FirebaseUtils.onNewsShare(id, title, channel)
    CleverTapUtils.onNewsShare(id, title, channel)
}
