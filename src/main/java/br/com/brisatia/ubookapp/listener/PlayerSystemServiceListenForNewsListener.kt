/*
 * Callbacks for a news item: building a nullable player Intent, toggling loading, and reporting a
 * listen, a refusal of access or an error message.
 */
package br.com.brisatia.ubookapp.listener

import android.content.Context
import android.content.Intent
import com.brisatia.domain.NewsItem

interface PlayerSystemServiceListenForNewsListener {
    fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent?
    fun onCannotAccess()
    fun onError(message: String?)
    fun onHideLoading()
    fun onListen()
    fun onShowLoading()
}
