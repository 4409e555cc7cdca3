/*
 * Reports reading a news article: the nullable id, title and channel go unchanged to all three
 * helpers.
 */
package br.com.brisatia.ubookapp.utils

fun sendNewsArticleRead(id: Long?, title: String?, channel: String?){
    AppEvents.checkSession()

    FacebookUtils.onNewsArticleRead(id, title, channel)
    FirebaseUtils.onNewsArticleRead(id, title, channel)
    CleverTapUtils.onNewsArticleRead(id, title, channel)
}
