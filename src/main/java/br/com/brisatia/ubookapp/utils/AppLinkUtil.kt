package br.com.brisatia.ubookapp.utils

import android.content.Context
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.RadioSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AppLinkUtil {

    private suspend fun openProductMoreDetailsTask(id: Long, context: Context, refScreen: ReferenceScreen) {
        val responseChapter = ProductSystemService.getChapter(id, CustomerHelper.getToken())

        if (responseChapter != null) {
            if (responseChapter.response.success) {
                // The chapter response alone is not enough: the full product with its chapter list
                // is fetched by catalogId so the chapter's position can be found.
                val responseProduct =
                    ProductSystemService.get(responseChapter.product.catalogId, true, true)

                if (responseProduct.response.success) {
                    val index = ProductChapterHelper.getIndexByChapterIdAndList(
                        id,
                        responseProduct.chapters
                    )

                    AppUtil.processProductPodcastAction(
                        context, responseChapter.product,
                        responseChapter.chapter, refScreen, null, -1L, index
                    )

                    // Unlike the failure branches, this runs without switching to
                    // Dispatchers.Main, so the dialog is hidden on whatever dispatcher called this
                    // function.
                    UIUtil.hideProgressDialog()
                } else {
                    // Each failure path switches to Dispatchers.Main before touching UI, so the
                    // fallback dialogs run on the main thread.
                    withContext(Dispatchers.Main) {
                        showProductDataFallback(responseProduct, context)
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    showProductChapterFallback(responseChapter, context)
                }
            }
        } else {
            // A null chapter response shows no fallback; the progress dialog is only dismissed.
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
            }
        }
    }

    private suspend fun openRadioCategoryDetailsTask(categoryId: Long, context: Context) {
        val response = RadioSystemService.getChannelsByCategory(categoryId)

        if (response != null) {
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
                AppUtil.openRadioCategoryDetail(context, response.category)
            }
        } else {
            // A null response only dismisses the progress dialog and opens nothing.
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
            }
        }
    }
}
