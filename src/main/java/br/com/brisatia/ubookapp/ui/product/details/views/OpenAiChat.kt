/*
 * Starts an AI chat session for a product. On success, it opens the chat message list with the
 * returned thread and suggested questions. The initialization call runs on the caller's context,
 * and both outcomes hide the progress dialog on the main thread.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import android.content.Context
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.systemservice.AiChatSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openAiChat(
    context: Context,
    product: Product
) {
    val data = AiChatSystemService.initializeForProduct(
        product.catalogId
    )

    withContext(Dispatchers.Main) {
        if (data.response.success) {
            UIUtil.hideProgressDialog()

            AppUtil.openAiChatMessageListFragment(
                context,
                data.thread,
                product,
                "",
                data.suggestedQuestions
            )
        } else {
            UIUtil.hideProgressDialog()
            // Unlike buyWithCredit, the failure path shows the raw response message without
            // passing it through ResponseUtils.
            UIUtil.showErrorDialog(
                context,
                Kite.string[R.string.dialog_title],
                data.response.message
            )
        }
    }
}
