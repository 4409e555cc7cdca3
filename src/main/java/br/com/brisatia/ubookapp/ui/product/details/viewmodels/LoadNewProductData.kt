/*
 * Loads a newly shown product's data by starting seven calls concurrently in the given scope, then
 * awaiting them and storing each result in the caller's matching Ref holder. The holders work as
 * out-parameters, so the caller should read them only after this function returns. The optional
 * calls each receive their own flag and decide whether to fetch. The digital-license result is
 * awaited but not stored.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.systemservice.ProductSystemServiceGetChaptersData
import com.brisatia.systemservice.ProductSystemServiceGetListByChannelData
import com.brisatia.systemservice.ProductSystemServiceGetListByRecommendationData
import com.brisatia.systemservice.ProductSystemServiceGetListBySerieIdData
import com.brisatia.systemservice.ProductSystemServiceGetPodcastInfoByCatalogIdData

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun loadNewProductData(
    scope: CoroutineScope,
    serviceDataChapters: Ref.ObjectRef<ProductSystemServiceGetChaptersData?>,
    serviceDataBookmarks: Ref.ObjectRef<ArrayList<LocalBookmark>?>,
    serviceDataSeriesProducts: Ref.ObjectRef<ProductSystemServiceGetListBySerieIdData?>,
    serviceDataSameChannelProductList: Ref.ObjectRef<ProductSystemServiceGetListByChannelData?>,
    serviceDataRecommendation: Ref.ObjectRef<ProductSystemServiceGetListByRecommendationData?>,
    podcastInfoData: Ref.ObjectRef<ProductSystemServiceGetPodcastInfoByCatalogIdData?>,
    model: ProductDetailsViewModel,
    product: Product,
    shouldFetchSeries: Boolean,
    shouldFetchSameChannel: Boolean,
    shouldFetchRecommendation: Boolean,
    shouldFetchDigitalLicense: Boolean,
    shouldFetchPodcast: Boolean
) {
    // All seven async blocks are created before any await, so the calls overlap; awaiting each one
    // right after starting it would run them one by one.
    val getChapterDataAsync = scope.async { model.loadNewDataChaptersBlock(product) }
    val localBookmarksAsync = scope.async { model.loadNewDataBookmarksBlock(product) }
    val getListBySerieIdAsync =
        scope.async { fetchSeries(shouldFetchSeries, model, product) }
    val getListByChannelAsync =
        scope.async { model.loadNewDataSameChannelBlock(shouldFetchSameChannel, product) }
    val getListByRecommendationAsync =
        scope.async { model.loadNewDataRecommendationBlock(shouldFetchRecommendation, product) }
    val getDigitalLicenseAsync =
        scope.async { model.loadNewDataDigitalLicenseBlock(shouldFetchDigitalLicense) }
    val getPodcastInfoAsync = scope.async { model.loadNewDataPodcastBlock(shouldFetchPodcast, product) }

    // This call is awaited only for completion. If it throws, the exception surfaces here before
    // any holder is assigned.
    getDigitalLicenseAsync.await()
    // Holders are filled in await order. If a later await throws, earlier holders keep their new
    // values and later ones stay unchanged.
    serviceDataChapters.element = getChapterDataAsync.await()
    serviceDataBookmarks.element = localBookmarksAsync.await()
    serviceDataSeriesProducts.element = getListBySerieIdAsync.await()
    serviceDataSameChannelProductList.element = getListByChannelAsync.await()
    serviceDataRecommendation.element = getListByRecommendationAsync.await()
    podcastInfoData.element = getPodcastInfoAsync.await()
}
