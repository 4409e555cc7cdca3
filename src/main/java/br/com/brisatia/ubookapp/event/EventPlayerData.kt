/*
 * Player snapshot that is read-only from outside, because every property has a private setter, so
 * the constructor that built it fixes all its values. Each of the three constructors fills the
 * shared timing fields, the preview flag, the tag and the download flag. Each one also sets
 * exactly one media source: a Product with its chapter list and index, a NewsItem, or a
 * RadioChannel. The sources that are not chosen stay null.
 */
package br.com.brisatia.ubookapp.event

import br.com.brisatia.ubookapp.enums.PlayerStateEnum

import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioChannel

import java.util.ArrayList

class EventPlayerData {
    /**
     * The type is nullable, but all three constructors take a non-null PlayerStateEnum, so every
     * instance has a state.
     */
    var state: PlayerStateEnum? = null
        private set
    var product: Product? = null
        private set
    var newsItem: NewsItem? = null
        private set
    var chapters: ArrayList<ProductChapter>? = null
        private set
    var tag: String? = null
        private set
    /**
     * Position and duration arrive twice, raw and in seconds; nothing here converts between them,
     * so callers must keep each pair consistent.
     */
    var currentPosition: Long = 0L
        private set
    var duration: Long = 0L
        private set
    var currentPositionInSeconds: Long = 0L
        private set
    var durationInSeconds: Long = 0L
        private set
    /**
     * Stored exactly as passed; it is not derived from the position and duration.
     */
    var progress: Int = 0
        private set
    var isPreviewMode: Boolean = false
        private set
    var isDownloaded: Boolean = false
        private set
    /**
     * Only the product constructor sets this, so news and radio snapshots keep 0, which is also a
     * valid first index; check product before trusting it.
     */
    var chapterIndex: Int = 0
        private set
    var radioChannel: RadioChannel? = null
        private set

    constructor(state: PlayerStateEnum, product: Product?, chapters: ArrayList<ProductChapter>?, chapterIndex: Int,
                currentPosition: Long, duration: Long,
                currentPositionInSeconds: Long, durationInSeconds: Long, progress: Int, previewMode: Boolean,
                tag: String, isDownloaded: Boolean) {
        this.state = state
        this.product = product
        this.chapters = chapters
        this.tag = tag
        this.currentPosition = currentPosition
        this.duration = duration
        this.currentPositionInSeconds = currentPositionInSeconds
        this.durationInSeconds = durationInSeconds
        this.progress = progress
        this.chapterIndex = chapterIndex
        isPreviewMode = previewMode
        this.isDownloaded = isDownloaded
    }

    /**
     * Leaves product, chapters and radioChannel null.
     */
    constructor(state: PlayerStateEnum, newsItem: NewsItem?,
                currentPosition: Long, duration: Long, currentPositionInSeconds: Long, durationInSeconds: Long, progress: Int,
                previewMode: Boolean, tag: String, isDownloaded: Boolean) {
        this.state = state
        this.newsItem = newsItem
        this.tag = tag
        this.currentPosition = currentPosition
        this.duration = duration
        this.currentPositionInSeconds = currentPositionInSeconds
        this.durationInSeconds = durationInSeconds
        this.progress = progress
        isPreviewMode = previewMode
        this.isDownloaded = isDownloaded
    }

    constructor(state: PlayerStateEnum, radioChannel: RadioChannel?,
                currentPosition: Long, duration: Long, currentPositionInSeconds: Long, durationInSeconds: Long, progress: Int,
                previewMode: Boolean, tag: String, isDownloaded: Boolean) {
        this.state = state
        this.radioChannel = radioChannel
        this.tag = tag
        this.currentPosition = currentPosition
        this.duration = duration
        this.currentPositionInSeconds = currentPositionInSeconds
        this.durationInSeconds = durationInSeconds
        this.progress = progress
        isPreviewMode = previewMode
        this.isDownloaded = isDownloaded
    }

}
