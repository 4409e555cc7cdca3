/*
 * Fetches a product by catalog id and, on the main thread, opens its details only when
 * ProductHelper allows it; in every other case it just hides the progress dialog. The four
 * reference values are passed unchanged to AppUtil.processProductAction.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProductDetailsLoader(
    private val catalogId: Long,
    private val context: Context,
    private val refAction: ReferenceAction?,
    private val refScreen: ReferenceScreen?,
    private val refSearch: ReferenceSearch?,
    private val refActionForCarousel: ReferenceAction?
) {

    /**
     * Call from a coroutine; the fetch forces a refresh and also returns a disabled product, which
     * the check below turns away, before any UI work.
     */
    suspend fun load() {
        val data = ProductSystemService.get(
            catalogId,
            true,
            true
        )

        // Both outcomes switch to the main thread because each ends in dialog or navigation work.
        if (data.response.success) {
            withContext(Dispatchers.Main) {
                // A successful response can still carry a product that is not allowed; such a
                // product is logged and dropped without any message to the user.
                if (ProductHelper.isAllowed(data.product)) {
                    // Proceed to product details
                    UIUtil.hideProgressDialog()
                    AppUtil.processProductAction(
                        context = context,
                        product = data.product,
                        refAction = refAction,
                        refScreen = refScreen,
                        refSearch = refSearch,
                        refActionForCarousel = refActionForCarousel
                    )
                } else {
                    Logger.e("[AppUtil : openProductDetails] Product is not allowed")

                    UIUtil.hideProgressDialog()
                }
            }
        } else {
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
            }
        }
    }
}
