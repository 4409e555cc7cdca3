/*
 * Loads product details data in two stages: an IO stage that fills one Ref.ObjectRef holder per
 * source, then a main-thread stage that applies them. It first works out from the current view
 * model state which optional lists still need fetching. It passes those flags and the empty
 * holders to loadNewProductData and waits for it inside coroutineScope. It then switches to
 * Dispatchers.Main and hands the holders and its start time to applyLoadedNewData.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import android.os.SystemClock
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.ProductSystemServiceGetChaptersData
import com.brisatia.systemservice.ProductSystemServiceGetListByChannelData
import com.brisatia.systemservice.ProductSystemServiceGetListByRecommendationData
import com.brisatia.systemservice.ProductSystemServiceGetListBySerieIdData
import com.brisatia.systemservice.ProductSystemServiceGetPodcastInfoByCatalogIdData
import com.brisatia.util.Logger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

suspend fun ProductDetailsViewModel.loadNewData(product: Product) {
    val totalStart = SystemClock.elapsedRealtime()
    Logger.d("[ProductDetailsViewModel : onLoadNewData] Start load new data catalogId=${product.catalogId}")

    // Series products are fetched only for a series and only while none are held. Same-channel
    // products are fetched whenever none are held yet.
    val shouldLoadSeries = seriesProductsList == null && product.isSerie

    val shouldLoadChannel = sameChannelProductListData.value == null

    // Recommendations are skipped for series and podcasts, and applyLoadedNewData gives those
    // products an empty list instead.
    val shouldLoadRecommendation = recommendedProductListData.value == null
            && !product.isSerie && !ProductHelper.isPodcastType(product)

    val needsBundleCheck =
            EnvironmentUtil.hasBundleDigitalLicensesCheckOnProductDetails()
    val isPodcast = ProductHelper.isPodcastType(product)

    val serviceDataChapters   = Ref.ObjectRef<ProductSystemServiceGetChaptersData?>()
    val serviceDataBookmarks  = Ref.ObjectRef<ArrayList<LocalBookmark>?>()
    val serviceDataSeries     = Ref.ObjectRef<ProductSystemServiceGetListBySerieIdData?>()
    val serviceDataChannel    = Ref.ObjectRef<ProductSystemServiceGetListByChannelData?>()
    val serviceDataReco       = Ref.ObjectRef<ProductSystemServiceGetListByRecommendationData?>()
    val serviceDataPodcastInfo = Ref.ObjectRef<ProductSystemServiceGetPodcastInfoByCatalogIdData?>()
    // coroutineScope returns only after any coroutines started on this scope finish, so the
    // holders are complete before they are applied. If one fails, the rest are cancelled, the
    // error is rethrown and nothing is applied.
    coroutineScope {
        loadNewProductData(
            this,
            serviceDataChapters,
            serviceDataBookmarks,
            serviceDataSeries,
            serviceDataChannel,
            serviceDataReco,
            serviceDataPodcastInfo,
            this@loadNewData,
            product,
            shouldLoadSeries,
            shouldLoadChannel,
            shouldLoadRecommendation,
            needsBundleCheck,
            isPodcast
        )
    }
    Logger.d("[ProductDetailsViewModel : onLoadNewData] IO steps total took" +
            " ${SystemClock.elapsedRealtime() - totalStart}ms")

    // The state updates in applyLoadedNewData run on the main dispatcher. totalStart lets its
    // final log cover both stages.
    withContext(Dispatchers.Main) {
        applyLoadedNewData(
            serviceDataPodcastInfo,
            totalStart,
            serviceDataChapters,
            product,
            serviceDataSeries,
            serviceDataBookmarks,
            serviceDataReco,
            serviceDataChannel
        )
    }
}
