/*
 * Routes play requests for catalog products, news items and radio channels into PlayerUtil, after
 * checking whether the customer may access them, and reports each outcome through the caller's
 * listener. Product and news requests do their repository and access lookups on an IO coroutine,
 * then switch to the main thread for listener callbacks, analytics events, PlayerUtil calls and
 * opening the player screen. Radio requests run entirely on the caller's thread. All three paths
 * read the shared Application.instance.playerData to decide whether to restart playback or leave
 * the current session running. The show* helpers open the caller's own Intent when one is supplied
 * and otherwise fall back to PlayerActivity.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceShowForNewsListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceShowListener
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import br.com.brisatia.ubookapp.ui.radio.player.interfaces.PlayerSystemServiceListenForRadioListener
import br.com.brisatia.ubookapp.ui.radio.player.interfaces.PlayerSystemServiceShowForRadioListener
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.repository.ProductChapterRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.ProductSystemService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Singleton scope whose default context is the main dispatcher, so a bare launch here would run on
 * the main thread; listen and listenNews pass Dispatchers.IO explicitly to move their lookups off
 * it.
 */
object PlayerSystemService : CoroutineScope {
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Terminates playback only when the player's current catalogId equals the given one;
     * catalogType is only null-checked, never compared. Example: catalogId 42 while 42 plays
     * terminates, while catalogId 0 or a null type does nothing.
     */
    fun stopIfListen(catalogType: String?, catalogId: Long) {
        if (catalogType != null && catalogId != 0L) {
            if (Application.instance.playerData.catalogId == catalogId) {
                PlayerUtil.terminate()
            }
        }
    }

    /**
     * Matches on chapterId alone against the player's current chapter; catalogId and catalogType
     * only have to be non-zero and non-null to pass the guard.
     */
    fun stopIfListenChapter(catalogType: String?, catalogId: Long, chapterId: Long) {
        if (catalogType != null && catalogId != 0L && chapterId != 0L) {
            if (Application.instance.playerData.chapterId == chapterId) {
                PlayerUtil.terminate()
            }
        }
    }

    /**
     * Full play flow for a product. It either starts a preview, or checks access, loads the
     * chapter list locally or from the server, and starts playback. When access is denied, it maps
     * the denial reason to an error callback. Loading and hiding the spinner, errors and playback
     * notices all reach the caller through the listener.
     */
    fun listen(
        context: Context?,
        product: Product?,
        chapterIndex: Int,
        chapter: ProductChapter?,
        time: Int,
        previewMode: Boolean,
        listId: Long,
        showPlayer: Boolean,
        accessSource: String,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?,
        listener: PlayerSystemServiceListenListener?
    ) {

        launch(Dispatchers.IO) {

            // A null context or product ends the coroutine silently, with no listener callback of
            // any kind.
            if (context == null || product == null) return@launch

            // Mutable copy of the requested index; it is replaced by the chapter's real position
            // in the loaded list when a chapter is given, the list is non-empty and the index is
            // not -1.
            var newChapterIndex = chapterIndex

            // podcasts bound to a subscription plan are treated as exclusive content
            val isExclusiveProduct =
                ProductHelper.isPodcastType(product) && product.mainSubscriptionPlanId > 0L

            // A preview skips the access check and chapter loading entirely. Exclusive podcasts
            // never take this path, so for them a preview request goes through the full access
            // check below.
            if (previewMode && !isExclusiveProduct) {

                val referenceProduct = ReferenceProduct(
                    product.catalogId,
                    product.catalogType,
                    product.title,
                    product.analyticsCategoryName,
                    product.analyticsSubcategoryName,
                    product.catalogPlus
                )

                AppEvents.onProductPreview(referenceProduct, refAction, refScreen, refSearch)

                // In the preview path the player screen is opened before PlayerUtil.start runs,
                // the reverse of the order used by the full play path.
                withContext(Dispatchers.Main) {

                    listener?.onHideLoading()

                    if (showPlayer)
                        // The anonymous listener forwards to the caller's listener; when that
                        // listener is null, getPlayerIntent returns null and showPlayer falls back
                        // to the default PlayerActivity intent.
                        showPlayer(
                            context,
                            product,
                            chapterIndex,
                            time,
                            listId,
                            object : PlayerSystemServiceShowListener {
                                override fun getPlayerIntent(
                                    context: Context?,
                                    product: Product?,
                                    chapterIndex: Int,
                                    time: Int,
                                    listId: Long
                                ): Intent? {
                                    return listener?.getPlayerIntent(
                                        context,
                                        product,
                                        chapterIndex,
                                        time,
                                        listId
                                    )
                                }
                            })

                    // A preview starts with an empty chapter list and chapter index -1, so no
                    // chapter is selected.
                    PlayerUtil.start(
                        product,
                        ArrayList<ProductChapter>(),
                        -1,
                        time,
                        previewMode,
                        listId
                    )

                    listener?.onListenPreview(product)
                }

                return@launch
            }

            // The denial reason is always read from this product-level result, even when the gate
            // below uses the chapter-level check.
            val accessData = CustomerSystemService.canAccessProduct(product)

            // A given chapter is checked on its own; without one, the product-level check decides.
            if ((if (chapter != null) {
                    CustomerSystemService.canAccessProductChapter(product, chapter).canAccess
                } else {
                    CustomerSystemService.canAccessProduct(product).canAccess
                })
            ) {

                // Online, every chapter is taken from the repository; offline, only downloaded
                // chapters are, so an offline product with nothing downloaded falls into the
                // remote fetch below.
                val networkAvailable = Utils.isNetworkAvailable

                val productChapters = if (networkAvailable) {
                    ProductChapterRepository.findAllByCatalogIdOrderBySequence(product.catalogId, true)
                } else {
                    ProductChapterRepository.findAllByCatalogIdAndDownloadedOrderBySequence(
                        product.catalogId,
                        true,
                        true
                    )
                }

                // Example: chapterIndex 3 passed in with a chapter whose id sits at position 5 of
                // this list gives newChapterIndex 5. An incoming -1 stays -1 even if a chapter is
                // given.
                if (productChapters.size > 0 && newChapterIndex > -1) {
                    if (chapter != null) {
                        newChapterIndex = ProductChapterHelper.getIndexByChapterIdAndList(
                            chapter.chapterId,
                            productChapters
                        )
                    }
                }

                // With no local chapters, the list is fetched from the server in ascending
                // sequence order while the loading indicator is shown.
                if (productChapters.size == 0) {

                    withContext(Dispatchers.Main) {
                        listener?.onShowLoading()
                    }

                    // This call runs on the IO coroutine, so it may block without holding up the
                    // main thread.
                    val listResponse = ProductSystemService.getChapters(
                        product.catalogId,
                        "sequence-asc",
                        true
                    )

                    // The fetched chapters are appended into the same list object the repository
                    // returned, so that list must be mutable.
                    productChapters.addAll(listResponse.list)

                    // The same index remapping as above, now against the server-fetched list.
                    if (productChapters.size > 0 && newChapterIndex > -1)
                        if (chapter != null) {
                            newChapterIndex = ProductChapterHelper.getIndexByChapterIdAndList(
                                chapter.chapterId,
                                productChapters
                            )
                        }

                    // The server also returned nothing, so the spinner is hidden and an error is
                    // reported; playback never starts.
                    if (productChapters.size == 0) {

                        withContext(Dispatchers.Main) {
                            listener?.onHideLoading()

                            listener?.onError(
                                Kite.string.get(R.string.error_no_chapter_found_to_play),
                                false,
                                false
                            )
                        }

                    } else {

                        val referenceProduct = ReferenceProduct(
                            product.catalogId,
                            product.catalogType,
                            product.title,
                            product.analyticsCategoryName,
                            product.analyticsSubcategoryName,
                            product.catalogPlus
                        )

                        AppEvents.onProductReproduce(
                            referenceProduct,
                            refAction,
                            refScreen,
                            refSearch
                        )

                        withContext(Dispatchers.Main) {
                            listener?.onHideLoading()

                            // When something is already playing, playback restarts only for a
                            // different catalog, a changed preview mode or an explicit chapter
                            // index. Example: the same product playing with newChapterIndex -1
                            // keeps its current session, but listeners are still notified and the
                            // player can still open.
                            if (Application.instance.playerData.playerState == PlayerStateEnum.PLAYING) {
                                if (Application.instance.playerData.catalogId != product.catalogId ||
                                    Application.instance.playerData.isPreviewMode != previewMode ||
                                    newChapterIndex >= 0
                                ) {
                                    PlayerUtil.start(
                                        product,
                                        productChapters,
                                        newChapterIndex,
                                        time,
                                        previewMode,
                                        listId
                                    )
                                }
                            } else {
                                PlayerUtil.start(
                                    product,
                                    productChapters,
                                    newChapterIndex,
                                    time,
                                    previewMode,
                                    listId
                                )
                            }

                            // onListen fires whether or not playback was restarted.
                            listener?.onListen()

                            if (showPlayer)
                                showPlayer(
                                    context,
                                    product,
                                    newChapterIndex,
                                    time,
                                    listId,
                                    object : PlayerSystemServiceShowListener {
                                        override fun getPlayerIntent(
                                            context: Context?,
                                            product: Product?,
                                            chapterIndex: Int,
                                            time: Int,
                                            listId: Long
                                        ): Intent? {
                                            return listener?.getPlayerIntent(
                                                context,
                                                product,
                                                chapterIndex,
                                                time,
                                                listId
                                            )
                                        }
                                    })
                        }
                    }

                } else {

                    val referenceProduct = ReferenceProduct(
                        product.catalogId,
                        product.catalogType,
                        product.title,
                        product.analyticsCategoryName,
                        product.analyticsSubcategoryName,
                        product.catalogPlus
                    )

                    AppEvents.onProductReproduce(referenceProduct, refAction, refScreen, refSearch)

                    withContext(Dispatchers.Main) {
                        listener?.onHideLoading()

                        if (Application.instance.playerData.playerState == PlayerStateEnum.PLAYING) {
                            // In this branch the third restart condition is a time above -1, not
                            // the chapter index. Example: the same product playing, time -1 and
                            // newChapterIndex 2 does not restart; time 120 does.
                            if (Application.instance.playerData.catalogId != product.catalogId ||
                                Application.instance.playerData.isPreviewMode != previewMode ||
                                time > -1
                            ) {
                                PlayerUtil.start(
                                    product,
                                    productChapters,
                                    newChapterIndex,
                                    time,
                                    previewMode,
                                    listId
                                )
                            }
                        } else {
                            PlayerUtil.start(
                                product,
                                productChapters,
                                newChapterIndex,
                                time,
                                previewMode,
                                listId
                            )
                        }

                        listener?.onListen()

                        if (showPlayer)
                            showPlayer(
                                context,
                                product,
                                newChapterIndex,
                                time,
                                listId,
                                object : PlayerSystemServiceShowListener {
                                    override fun getPlayerIntent(
                                        context: Context?,
                                        product: Product?,
                                        chapterIndex: Int,
                                        time: Int,
                                        listId: Long
                                    ): Intent? {
                                        // Passes the captured newChapterIndex rather than the
                                        // chapterIndex parameter, which carries the same value
                                        // because showPlayer is called with newChapterIndex.
                                        return listener?.getPlayerIntent(
                                            context,
                                            product,
                                            newChapterIndex,
                                            time,
                                            listId
                                        )
                                    }
                                }
                            )
                    }
                }

            } else {
                // Denial reasons are matched by exact string, in the order not-logged,
                // product-engine-not-allowed and unauthorized; any other reason, including null,
                // gets the generic request error.
                if (accessData.reason == "not-logged") {

                    withContext(Dispatchers.Main) {
                        listener?.onError(
                            Kite.string.get(R.string.error_access_denied_not_logged), false, false
                        )
                    }

                } else {
                    if (accessData.reason == "product-engine-not-allowed") {
                        withContext(Dispatchers.Main) {
                            listener?.onError(
                                Kite.string.get(R.string.error_access_denied_engine_not_allowed), false, false
                            )
                        }

                    } else {
                        if (accessData.reason == "unauthorized") {
                            withContext(Dispatchers.Main) {
                                // A customer with a pending plan change gets a message chosen by
                                // the product's media type.
                                if (ApplicationCore.shared().customer.hasPlanChange) {

                                    // Only the "listen" and "read" media types pass true for both
                                    // error flags; any other type gets the library message with
                                    // both flags false.
                                    when (ProductHelper.getProductMediaType(product)) {
                                        "listen" -> listener?.onError(
                                            Kite.string.get(R.string.error_user_cannot_access_product_listen), true, true
                                        )
                                        "read" -> listener?.onError(
                                            Kite.string.get(R.string.error_user_cannot_access_product_read), true, true
                                        )
                                        else -> listener?.onError(
                                            Kite.string.get(R.string.error_customer_dont_have_product_library), false, false
                                        )
                                    }

                                } else {
                                    // For exclusive podcasts the first error flag is true, and the
                                    // message variant depends on the environment check.
                                    if (isExclusiveProduct) {
                                        if (EnvironmentHelper.isBrisatia()) {
                                            listener?.onError(
                                                Kite.string.get(R.string.error_customer_dont_have_product_library), true, false
                                            )
                                        } else {
                                            listener?.onError(
                                                Kite.string.get(R.string.error_customer_dont_have_product_library_white_label), true, false
                                            )
                                        }
                                    } else {
                                        // Subscribers to the app get the library message with both
                                        // flags false. Others get onError with a null message and
                                        // the first flag true, leaving the caller to decide what
                                        // to show.
                                        if (CustomerHelper.hasAppSubscription()) {
                                            if (EnvironmentHelper.isBrisatia()) {
                                                listener?.onError(
                                                    Kite.string.get(R.string.error_customer_dont_have_product_library), false, false
                                                )
                                            } else {
                                                listener?.onError(
                                                    Kite.string.get(R.string.error_customer_dont_have_product_library_white_label), false, false
                                                )
                                            }
                                        } else {
                                            listener?.onError(null, true, false)
                                        }
                                    }
                                }
                            }

                        } else {
                            withContext(Dispatchers.Main) {
                                listener?.onError(
                                    Kite.string.get(R.string.error_generic_request),
                                    false,
                                    false
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays either one item from a news list or the full news shelf. The access check and channel
     * lookup run on IO, and the analytics event, the PlayerUtil call, the listener callbacks and
     * the optional player screen follow on the main thread.
     */
    fun listenNews(
        context: Context?,
        newsItemList: ArrayList<NewsItem>?,
        newsItemIndex: Int,
        fullShelf: Boolean,
        listId: Long,
        showPlayer: Boolean,
        accessSource: String,
        listener: PlayerSystemServiceListenForNewsListener?
    ) {

        // A null context returns before the spinner is hidden or any callback fires.
        if (context == null) return

        // The spinner is hidden right away on the caller's thread, before any lookup has run.
        listener?.onHideLoading()

        launch(Dispatchers.IO) {

            // When the list is non-empty, newsItemIndex must be a valid position in it; a null or
            // empty list yields no item, which later leads to the full-shelf start.
            val newsItem = if (newsItemList != null && newsItemList.size > 0) {
                newsItemList[newsItemIndex]
            } else null

            // Without an item, the channel is looked up with id 0.
            val channel = NewsChannelRepository.findByNewsChannelId(newsItem?.newsChannelId ?: 0L)

            // The access check takes no argument, so it depends on the customer and not on the
            // particular news item.
            val canAccessNewsItem = CustomerHelper.canAccessNewsItem()

            withContext(Dispatchers.Main) {
                if (canAccessNewsItem) {

                    AppEvents.onNewsArticleListen(
                        newsItem?.newsItemId,
                        newsItem?.title,
                        channel.name
                    )

                    val playerState = Application.instance.playerData.playerState

                    // While playing, a different item starts the list at that index; the same item
                    // restarts only when fullShelf is true and otherwise leaves playback alone.
                    // When not playing, an item starts the list and no item starts the full shelf.
                    if (playerState == PlayerStateEnum.PLAYING) {
                        if (newsItem != null && newsItem.newsItemId != Application.instance.playerData.newsItemId) {
                            // A non-null newsItem could only come from a non-null, non-empty list,
                            // so the !! assertion holds here.
                            PlayerUtil.startForNewsList(newsItemList!!, newsItemIndex, listId)
                        } else if (fullShelf) {
                            PlayerUtil.startForNewsFullShelf(listId)
                        }
                    } else if (newsItem != null) {
                        PlayerUtil.startForNewsList(newsItemList!!, newsItemIndex, listId)
                    } else {
                        PlayerUtil.startForNewsFullShelf(listId)
                    }

                    listener?.onListen()

                    if (showPlayer)
                        showPlayerForNewsItem(
                            context,
                            newsItem,
                            fullShelf,
                            listId,
                            object : PlayerSystemServiceShowForNewsListener {
                                override fun getPlayerIntent(
                                    context: Context?,
                                    newsItem: NewsItem?,
                                    listId: Long
                                ): Intent? {
                                    return listener?.getPlayerIntent(context, newsItem, listId)
                                }
                            })

                } else {
                    // Denied access reaches the caller only through onCannotAccess, with no
                    // message and no analytics event.
                    listener?.onCannotAccess()
                }
            }
        }
    }

    /**
     * Opens the caller's intent when the listener supplies one; otherwise it opens a bare
     * PlayerActivity intent that carries no list id, unlike showPlayer.
     */
    private fun showPlayerForNewsItem(
        context: Context?,
        newsItem: NewsItem?,
        fullShelf: Boolean,
        listId: Long,
        listener: PlayerSystemServiceShowForNewsListener?
    ) {

        if (context == null || listener == null) return

        val playerIntent = listener.getPlayerIntent(context, newsItem, listId)

        if (playerIntent == null)
            context.startActivity(
                Intent(
                    context,
                    PlayerActivity::class.java
                )
            )
        else
            context.startActivity(playerIntent)
    }

    /**
     * Does nothing when either the context or the listener is null, so callers who want the
     * default screen must still pass a listener that returns null.
     */
    fun showPlayer(
        context: Context?,
        product: Product?,
        chapterIndex: Int,
        time: Int,
        listId: Long,
        listener: PlayerSystemServiceShowListener?
    ) {

        if (context == null || listener == null) return

        val playerIntent =
            listener.getPlayerIntent(context, product, chapterIndex, time, listId)

        // The fallback intent carries listId, so the default player screen can pick up the current
        // list.
        if (playerIntent == null)
            context.startActivity(
                PlayerActivity.newIntent(
                    context,
                    listId
                )
            )
        else
            context.startActivity(playerIntent)
    }

    /**
     * Runs synchronously on the caller's thread, with no coroutine or repository lookup. It hides
     * the spinner first, then checks access, starts or keeps playback, notifies the listener and
     * optionally opens the player screen.
     */
    fun listenRadio(
        context: Context?,
        radioChannel: RadioChannel,
        showPlayer: Boolean,
        listener: PlayerSystemServiceListenForRadioListener?
    ) {

        if (context == null) return

        listener?.onHideLoading()

        // The channel with id 1 bypasses the access check, so it plays for every customer.
        if (radioChannel.id == 1L || CustomerHelper.canAccessRadioChannel(radioChannel)) {
            // When not playing, the channel always starts from position 0.
            if (Application.instance.playerData.playerState != PlayerStateEnum.PLAYING) {
                PlayerUtil.startForMusic(radioChannel, 0L)
            } else {
                when {
                    // While playing, only a positive id that differs from the current channel
                    // restarts the stream. The same id, or an id of 0 or below, just swaps the
                    // stored channel object. Example: id 0 while playing updates
                    // playerData.radioChannel and keeps the stream running.
                    radioChannel.id > 0L -> {
                        if (radioChannel.id != Application.instance.playerData.radioChannelId) {
                            PlayerUtil.startForMusic(radioChannel, 0L)
                        } else {
                            Application.instance.playerData.radioChannel = radioChannel
                        }
                    }
                    else -> {
                        Application.instance.playerData.radioChannel = radioChannel
                    }
                }
            }

            listener?.onListen()

            if (showPlayer)
                showPlayerMusic(
                    context,
                    radioChannel,
                    object : PlayerSystemServiceShowForRadioListener {
                        override fun getPlayerRadioIntent(
                            context: Context,
                            radioChannel: RadioChannel
                        ): Intent? {
                            return listener?.getPlayerMusicIntent(context, radioChannel)
                        }
                    })
        } else {
            // Denied channels only trigger onCannotAccess; nothing starts and no screen opens.
            listener?.onCannotAccess()
        }
    }

    /**
     * Requires a non-null radioChannel whenever context and listener are present, because of the
     * !! assertion. The fallback PlayerActivity intent uses list id 0.
     */
    fun showPlayerMusic(
        context: Context?,
        radioChannel: RadioChannel?,
        listener: PlayerSystemServiceShowForRadioListener?
    ) {

        if (context == null || listener == null) return

        val playerIntent = listener.getPlayerRadioIntent(context, radioChannel!!)

        if (playerIntent == null)
            context.startActivity(
                PlayerActivity.newIntent(
                    context,
                    0L
                )
            )
        else
            context.startActivity(playerIntent)
    }
}
