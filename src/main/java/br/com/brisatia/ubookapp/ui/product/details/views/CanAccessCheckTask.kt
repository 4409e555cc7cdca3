/*
 * Asks the customer service whether a product chapter can be accessed, then passes the answer to
 * CheckoutRedirectTask on the main dispatcher.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.CustomerSystemServiceCanAccessProductChapterData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CanAccessCheckTask(private val product: Product,private val chapter: ProductChapter,
                         private val fragment: ProductDetailsFragment) {

    /**
     * The service call runs on the calling dispatcher; only the redirect moves to Main.
     */
    suspend fun run() {
        val data: CustomerSystemServiceCanAccessProductChapterData =
            CustomerSystemService.canAccessProductChapter(product, chapter)
        withContext(Dispatchers.Main) {
            CheckoutRedirectTask(data, product, fragment).run()
        }
    }
}
