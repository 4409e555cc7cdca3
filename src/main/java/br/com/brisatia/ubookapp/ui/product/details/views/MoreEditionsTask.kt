/*
 * Loads the product's series through ProductSystemService and, back on the main dispatcher, hands
 * the result to OpenProductListTask to show the other editions.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import com.brisatia.domain.Product
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.ProductSystemServiceGetData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MoreEditionsTask(private val product: Product,private val fragment: ProductDetailsFragment) {

    suspend fun run() {
        // The series id, not the product id, selects what is fetched.
        val data: ProductSystemServiceGetData =
            ProductSystemService.get(product.serieId, false, true)
        withContext(Dispatchers.Main) {
            OpenProductListTask(data, fragment).run()
        }
    }
}
