/*
 * Reports a player state change tied to one media source, chosen by the constructor: a Product
 * with chapter, preview, play-source and download details, or a NewsItem, a RadioChannel or an
 * AiChatMessage. Every constructor assigns state, which is non-null. The other properties stay
 * null or false unless the chosen constructor sets them, and all of them stay publicly mutable.
 */
package br.com.brisatia.ubookapp.event

import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.PlayerStateEnum

import com.brisatia.domain.AiChatMessage
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioChannel

class EventPlayerStateChanged {
    var state: PlayerStateEnum

    var product: Product? = null
    var chapter: ProductChapter? = null
    var previewMode: Boolean = false
    var isDownloaded: Boolean = false
    var actionPlaySource: ActionPlaySourceEnum? = null

    var newsItem: NewsItem? = null
    var radioChannel: RadioChannel? = null
    var aiChatMessage: AiChatMessage? = null

    /**
     * Only this constructor sets actionPlaySource, previewMode and isDownloaded; the others leave
     * them null or false.
     */
    constructor(state: PlayerStateEnum, product: Product?, chapter: ProductChapter?, isPreviewMode: Boolean, actionPlaySource: ActionPlaySourceEnum, isDownloaded: Boolean) {
        this.state = state
        this.product = product
        this.chapter = chapter
        this.previewMode = isPreviewMode
        this.actionPlaySource = actionPlaySource
        this.isDownloaded = isDownloaded
    }

    /**
     * Here the source comes first and the state second, the reverse of the product constructor's
     * order.
     */
    constructor(newsItem: NewsItem?, state: PlayerStateEnum) {
        this.newsItem = newsItem
        this.state = state
    }

    constructor(radioChannel: RadioChannel?, state: PlayerStateEnum) {
        this.radioChannel = radioChannel
        this.state = state
    }

    constructor(aiChatMessage: AiChatMessage?, state: PlayerStateEnum) {
        this.aiChatMessage = aiChatMessage
        this.state = state
    }
}
