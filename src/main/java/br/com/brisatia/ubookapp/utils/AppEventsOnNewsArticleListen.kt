/*
 * Reports listening to a news article by passing the id, title and channel, each possibly null, to
 * three helpers.
 */
package br.com.brisatia.ubookapp.utils

fun sendNewsArticleListen(id: Long?, title: String?, channel: String?) {
    AppEvents.checkSession()

    FacebookUtils.onNewsArticleListen(id, title, channel)
    FirebaseUtils.onNewsArticleListen(id, title, channel)
    CleverTapUtils.onNewsArticleListen(id, title, channel)
}
