/*
 * Model for one entry in a download queue, which is either a catalog product (whole or one
 * chapter) or a news item, with its state, progress and messages. The kind follows from which id
 * is nonzero: the four-argument constructor sets catalogId, and the two-argument one sets
 * newsItemId. setFindawayData stores the request, content, part and chapter identifiers, and
 * getFindawayDownloadRequestToCancel builds a DownloadRequest from them. Before setFindawayData
 * runs, that request carries the blank and zero defaults.
 */
package br.com.brisatia.ubookapp.model

import br.com.brisatia.ubookapp.enums.DownloadQueueItemStateEnum

import io.audioengine.mobile.DownloadRequest

class DownloadQueueItem : BaseModel {
    var catalogId: Long = 0
    var chapterId: Long = 0
    var isFullProduct: Boolean = false
    /**
     * lateinit, but both constructors assign it, so every instance has a state.
     */
    lateinit var state: DownloadQueueItemStateEnum
    var catalogType: String? = null
    var listId: Long = 0
    var chaptersTotal: Int = 0
    var chaptersCurrentDownloading: Int = 0
    var currentChapterId: Long = 0
    var progress: Int = 0
    var latestProgressUpdate: Long = 0
    var errorMessage: String? = null
    var onQueueMessage: String? = null
    var findawayContentId: String = ""
    var findawayRequestId: String = ""
    var findawayPartNumber: Int = 0
    var findawayChapterNumber: Int = 0
    var findawayContentDefined: Boolean = false
    var newsItemId: Long = 0
    val isCatalogItem: Boolean
        get() = catalogId != 0L
    val isNewsItem: Boolean
        get() = newsItemId != 0L
    fun setFindawayData(requestId: String, contentId: String, chapterNumber: Int, partNumber: Int){
        this.findawayRequestId = requestId
        this.findawayContentId = contentId
        this.findawayPartNumber = partNumber
        this.findawayChapterNumber = chapterNumber
        this.findawayContentDefined = true;
    }

    /**
     * Picks CANCEL_ALL or CANCEL from the flag. The type is always SINGLE, with an empty fifth
     * argument and false as the last argument.
     */
    fun getFindawayDownloadRequestToCancel(cancelAll: Boolean): DownloadRequest{
        var action = if (cancelAll) DownloadRequest.Action.CANCEL_ALL else DownloadRequest.Action.CANCEL
        return DownloadRequest(findawayRequestId,findawayContentId,findawayPartNumber,findawayChapterNumber,"",action, DownloadRequest.Type.SINGLE,false)
    }

    constructor(catalogId: Long, chapterId: Long, fullProduct: Boolean, state: DownloadQueueItemStateEnum){

        this.catalogId = catalogId
        this.chapterId = chapterId
        this.isFullProduct = fullProduct
        this.state = state
    }

    constructor(newsItemId: Long, state: DownloadQueueItemStateEnum){
        this.newsItemId = newsItemId
        this.state = state
    }

    companion object {
        //CREATE A DOWNLOAD QUEUE ITEM UNDEFINED
        fun newInstance(): DownloadQueueItem {
            // Uses catalogId 0, newsItemId 0 and NOT_ON_QUEUE, so both isCatalogItem and
            // isNewsItem are false.
            return DownloadQueueItem(0, 0, false, DownloadQueueItemStateEnum.NOT_ON_QUEUE)
        }
    }
}
