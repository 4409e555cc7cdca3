/*
 * Fetches the product for a message part's catalog ID into a Compose state holder, then clears the
 * loading flag on the main thread.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import androidx.compose.runtime.MutableState

import com.brisatia.domain.AiChatMessagePart
import com.brisatia.domain.Product
import com.brisatia.systemservice.ProductSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadProduct(
    message: AiChatMessagePart,
    product: MutableState<Product?>,
    showLoadingView: MutableState<Boolean>
) {
    val catalogID = message.catalogId
    product.value = ProductSystemService.get(catalogID, true, true).product
    // Only the flag write is moved to the main thread; if ProductSystemService.get throws, the
    // flag stays true and product keeps its old value.
    withContext(Dispatchers.Main) {
        showLoadingView.value = false
    }
}
