/*
 * Callbacks for a product: building a nullable player Intent, toggling loading, and reporting a
 * listen, a preview with its product, or an error with two Boolean flags.
 */
package br.com.brisatia.ubookapp.listener

import android.content.Context
import android.content.Intent
import com.brisatia.domain.Product

interface PlayerSystemServiceListenListener {
    fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, time: Int, listId: Long): Intent?
    fun onError(message: String?, goToSubscription: Boolean, showUpgrade: Boolean)
    fun onHideLoading()
    fun onListen()
    fun onListenPreview(product: Product?)
    fun onShowLoading()
}
