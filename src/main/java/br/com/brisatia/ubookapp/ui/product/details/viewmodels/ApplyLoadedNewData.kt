/*
 * Publishes the results of a product details load into the view model, with one step for each data
 * source and then podcast info and the favorite flag. Each step reads a Ref.ObjectRef holder that
 * loadNewData filled, and a null element means that source returned nothing. Chapter, series,
 * recommendation and same-channel lists already held are not replaced by a later response. A
 * failed response gives an empty list only when nothing was held before. The function ends by
 * marking the list loaded and logging main-thread and total durations.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import android.os.SystemClock
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.utils.Utils
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.ProductHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.ProductSystemServiceGetChaptersData
import com.brisatia.systemservice.ProductSystemServiceGetListByChannelData
import com.brisatia.systemservice.ProductSystemServiceGetListByRecommendationData
import com.brisatia.systemservice.ProductSystemServiceGetListBySerieIdData
import com.brisatia.systemservice.ProductSystemServiceGetPodcastInfoByCatalogIdData
import com.brisatia.util.Logger
import kotlin.jvm.internal.Ref

/**
 * loadNewData calls this inside withContext(Dispatchers.Main) and passes its own start time as
 * loadStartMs.
 */
suspend fun ProductDetailsViewModel.applyLoadedNewData(
    podcastInfoData: Ref.ObjectRef<ProductSystemServiceGetPodcastInfoByCatalogIdData?>,
    loadStartMs: Long,
    serviceDataChapters: Ref.ObjectRef<ProductSystemServiceGetChaptersData?>,
    product: Product,
    serviceDataSeriesProducts: Ref.ObjectRef<ProductSystemServiceGetListBySerieIdData?>,
    serviceDataBookmarks: Ref.ObjectRef<ArrayList<LocalBookmark>?>,
    serviceDataRecommendation: Ref.ObjectRef<ProductSystemServiceGetListByRecommendationData?>,
    serviceDataSameChannelProductList: Ref.ObjectRef<ProductSystemServiceGetListByChannelData?>
) {
    val mainStart = SystemClock.elapsedRealtime()

    Utils.elapsedTimeLog(source = javaClass.simpleName, step = "applyChapterList") {
        // Runs only when a chapters response arrived. On success chapterList is filled only if
        // still null, so an earlier list wins. On failure an empty list is set only if none is
        // held, so a held list of 10 chapters stays at 10 after a failed reload.
        serviceDataChapters.element?.let { response ->
            if (response.response.success) {
                if (chapterList == null) {
                    Logger.d("[ProductDetailsViewModel : onLoadNewData] Notify chapter list")
                    chapterList = response.list
                }
            } else if (chapterList == null) {
                Logger.d("[ProductDetailsViewModel : onLoadNewData] Notify chapter list as empty")
                chapterList = arrayListOf()
            }

            // This reset runs on every chapters response, even when chapterList was already set.
            // The query, season and order are set before searchForChapters is called. When
            // offline, the season is set to null instead of being read from SharedDataHelper.
            searchQuery = ""
            selectedSeason.value =
                if (isNetworkAvailable) SharedDataHelper.getProductSeason(product)
                else null
            selectedChapterOrder.value = SharedDataHelper.getProductChapterOrder(product)
            searchForChapters()
        }
    }

    Utils.elapsedTimeLog(source = javaClass.simpleName, step = "applySeriesProducts") {
        serviceDataSeriesProducts.element?.let { response ->
            if (response.response.success) {
                if (seriesProductsList == null) {
                    Logger.d("[ProductDetailsViewModel : onLoadNewData] Notify series products list")
                    seriesProductsList = response.list
                }
            } else if (seriesProductsList == null) {
                Logger.d("[ProductDetailsViewModel : onLoadNewData] Notify series products list as empty")
                seriesProductsList = arrayListOf()
            }
        }
        // A non-series product gets an empty list even with no response, so its data is still
        // published. A series with no response and no list publishes nothing.
        if (seriesProductsList == null && !product.isSerie) seriesProductsList = arrayListOf()
        seriesProductsList?.let {
            seriesProductsListData.value =
                ProductDetailsViewModel.ProductDetailsSeriesProductsListData(ViewModelDataStatusEnum.LOAD_SUCCESS, it)
        }
    }

    Utils.elapsedTimeLog(source = javaClass.simpleName, step = "applyBookmarkList") {
        // Unlike the other lists, a bookmarks response always replaces bookmarkList. The held list
        // is republished even when no new one arrived.
        serviceDataBookmarks.element?.let { response ->
            Logger.d("[ProductDetailsViewModel : onLoadNewData] Notify bookmark list as empty")
            bookmarkList = response
        }
        bookmarkList?.let {
            bookmarkListData.value =
                ProductDetailsViewModel.ProductDetailsBookmarkListData(ViewModelDataStatusEnum.LOAD_SUCCESS, it)
        }
    }

    Utils.elapsedTimeLog(source = javaClass.simpleName, step = "applyRecommendedProductListData") {
        serviceDataRecommendation.element?.let { response ->
            if (response.response.success) {
                if (recommendedProductListData.value == null) {
                    Logger.d("[ProductDetailsViewModel : onLoadNewData] Notify recommendation list")
                    recommendedProductListData.value = response.list
                }
            } else if (recommendedProductListData.value == null) {
                Logger.d("[ProductDetailsViewModel : onLoadNewData] Notify recommendation list as empty")
                recommendedProductListData.value = arrayListOf()
            }
        } ?: run {
            if ((product.isSerie || ProductHelper.isPodcastType(product)) && recommendedProductListData.value == null) {
                recommendedProductListData.value = arrayListOf()
            }
        }
    }

    Utils.elapsedTimeLog(source = javaClass.simpleName, step = "applySameChannelProductList") {
        // Same rule as chapters, but with no fallback: when no response arrived, the value stays
        // as it was.
        serviceDataSameChannelProductList.element?.let { response ->
            if (response.response.success) {
                if (sameChannelProductListData.value == null) {
                    Logger.d("[ProductDetailsViewModel : onLoadNewData] Notify same channel list")
                    sameChannelProductListData.value = response.list
                }
            } else if (sameChannelProductListData.value == null) {
                Logger.d("[ProductDetailsViewModel : onLoadNewData] Notify same channel list as empty")
                sameChannelProductListData.value = arrayListOf()
            }
        }
    }

    // Reassigned on every call, becoming null when no podcast response arrived or it failed, so
    // earlier podcast info is dropped.
    podcastMoreInfoData = podcastInfoData.element?.let {
        if (it.response.success) it
        else {
            Logger.d("[ProductDetailsViewModel : onLoadNewData] Cannot get podcast info")
            null
        }
    }

    // list id -1 is the favorites list
    isProductFavorited.value = Utils.elapsedTimeLog(
        source = javaClass.simpleName, step = "hasByCatalogIdAndListId(Favorites)"
    ) {
        MyProductRepository.hasByCatalogIdAndListId(product.catalogId, -1L)
    }
    listData.value = ProductDetailsViewModel.ProductDetailsListData(ViewModelDataStatusEnum.LOAD_SUCCESS)
    remoteDataLoadState = LoadStateEnum.NOT_LOADED
    val mainMs = SystemClock.elapsedRealtime() - mainStart
    // totalMs counts from loadNewData's start and so includes the IO stage, while mainMs covers
    // only this function.
    val totalMs = SystemClock.elapsedRealtime() - loadStartMs
    Logger.d("[ProductDetailsViewModel : onLoadNewData] Main apply took ${mainMs}ms")
    Logger.d("[ProductDetailsViewModel : onLoadNewData] TOTAL (IO+Main) took ${totalMs}ms")
}
