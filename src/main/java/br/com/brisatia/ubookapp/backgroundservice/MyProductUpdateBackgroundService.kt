/*
 * Refreshes one owned product from the remote server in the background and pushes the result to
 * the player. newIntent packs the catalog type and id into extras, and enqueueWork schedules that
 * intent under a fixed job id. process checks the extras and the network, then calls
 * updateFromRemote with the customer token. Only an updated result reaches the player, with its
 * chapters reloaded from the repository.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import androidx.core.app.JobIntentService

import br.com.brisatia.ubookapp.enums.JobEnum
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.util.Logger
import com.brisatia.repository.ProductChapterRepository
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.MyProductSystemService

import kotlin.jvm.JvmStatic

class MyProductUpdateBackgroundService : BaseBackgroundService() {
    companion object {
        @JvmStatic
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(
                context,
                MyProductUpdateBackgroundService::class.java,
                JobEnum.MY_PRODUCT_UPDATE_SERVICE.id,
                work
            )
        }

        fun newIntent(context: Context, catalogType: String, catalogId: Long): Intent {
            Logger.d("[MyProductUpdateBackgroundService : newIntent]")
            val intent = Intent(context, MyProductUpdateBackgroundService::class.java)
            // These extra keys must match the ones process reads.
            intent.putExtra("catalogType", catalogType)
            intent.putExtra("catalogId", catalogId)
            return intent
        }
    }

    override fun process(intent: Intent?) {
        super.process(intent)

        intent?.let {
            val catalogType = it.getStringExtra("catalogType")
            // A missing id defaults to 0. That fails the check below, so an intent without
            // catalogId logs the invalid-data message and does nothing.
            val catalogId = it.getLongExtra("catalogId", 0)
            // TextUtils.isEmpty is also true for a null type, so the check rejects both a missing
            // and an empty catalogType.
            if (!TextUtils.isEmpty(catalogType) && catalogId > 0) {

                Logger.d("[MyProductUpdateBackgroundService : process] Produto a ser atualizado: ${catalogType} / ${catalogId}")

                // Offline runs are not retried; the work only logs and ends.
                if (Utils.isNetworkAvailable) {
                    Logger.d("[MyProductUpdateBackgroundService : process] Atualizando o produto: ${catalogType} / ${catalogId}...")

                    val result =
                        MyProductSystemService.updateFromRemote(catalogId, catalogType, CustomerHelper.getToken())
                    if (result.updated) {
                        updatePlayerProductAndChaptersData(
                            result.product,
                            result.productChapterList
                        )
                    }
                } else {
                    Logger.d("[MyProductUpdateBackgroundService : process] Produto não atualizado, pois não há conexão com a internet")
                }

            } else {
                Logger.d("[MyProductUpdateBackgroundService : process] Os dados do produto a ser atualizado são inválidos")
            }
        }
    }

    /**
     * Both arguments must be non-null. The incoming chapter list only gates the update: the
     * chapters given to the player are reread from the repository, ordered by sequence, for the
     * product's catalogId.
     */
    private fun updatePlayerProductAndChaptersData(
        product: Product?,
        productChapters: ArrayList<ProductChapter>?
    ) {
        Logger.d("[MyProductUpdateBackgroundService : updatePlayerProductAndChaptersData]")
        product?.let { productItem ->
            productChapters?.let {
                val playerProductChapters =
                    ProductChapterRepository.findAllByCatalogIdOrderBySequence(
                        productItem.catalogId,
                        true
                    )
                PlayerUtil.updateProductAndChaptersData(productItem, playerProductChapters)
            }
        }
    }

    override val logClassName: String get() = "MyProductUpdateBackgroundService"
}
