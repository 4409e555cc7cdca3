/*
 * Turns playback commands from the rest of the app into intents for PlayerBackgroundService. Each
 * intent comes from one of the service's newIntentTo... factories and is handed to
 * Application.instance.startServiceOrForegroundService. Most methods first read the content kind
 * from Application.instance.playerData in a fixed order (catalog item, news item, radio, then AI
 * chat message) and send the intent only when the matching has...Loaded check on the service
 * passes; if no branch matches, the call returns silently. The start methods skip those checks:
 * each always sends a stop intent, then writes the new content into playerData, then sends its
 * start intent. playerData is therefore the shared state that holds the product, chapters, news
 * list, radio channel and AI message. updateProductAndChaptersData sends nothing and only edits
 * playerData.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Intent

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.PauseSourceEnum

import com.brisatia.domain.AiChatMessage
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioChannel
import com.brisatia.util.Logger

/**
 * Holds no fields of its own, so every decision depends on the values of playerData and the
 * service's loaded checks at the moment each method is called.
 */
object PlayerUtil {

    /**
     * Sends the continue-starting request with the caller's play source, and only for catalog and
     * news content; radio and AI chat content fall through every branch, so nothing is sent for
     * them.
     */
    fun continueStarting(actionPlaySource: ActionPlaySourceEnum) {
        // The kind checks form a first-match chain. If isCatalogItem is true but
        // hasProductLoaded() is false, the news branch is never tried, because it belongs to the
        // outer else-if. Nothing is sent even if a news item happens to be loaded.
        if (Application.instance.playerData.isCatalogItem) {
            // The loaded check is made on the service class itself, not on playerData, so a
            // catalog flag alone is not enough to reach the service.
            if (PlayerBackgroundService.hasProductLoaded()) {
                // The same Application.instance serves as the starter and as the context for
                // building the intent; every branch in this object dispatches this way.
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToContinueStarting(
                        Application.instance,
                        actionPlaySource
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            // Reached only when isCatalogItem is false; the news item must also be loaded in the
            // service.
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToContinueStarting(
                        Application.instance,
                        actionPlaySource
                    )
                )
            }
        }
    }

    /**
     * Same routing as continueStarting, for catalog and news only, but the pause source travels in
     * the intent together with the play source.
     */
    fun continueStartingFromPause(pauseSource: PauseSourceEnum, actionPlaySource: ActionPlaySourceEnum) {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToContinueStartingFromPause(
                        Application.instance,
                        pauseSource,
                        actionPlaySource
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToContinueStartingFromPause(
                        Application.instance,
                        pauseSource,
                        actionPlaySource
                    )
                )
            }
        }
    }

    /**
     * Requests the service status for catalog, news and radio content; there is no AI chat branch,
     * so nothing is sent while an AI chat message is the current content.
     */
    fun status() {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToStatus(
                        Application.instance
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToStatus(
                        Application.instance
                    )
                )
            }
        } else if (Application.instance.playerData.isRadio) {
            // Radio is the third test in the chain, reached only when neither the catalog nor the
            // news flag is set, and it is gated by hasRadioLoaded().
            if (PlayerBackgroundService.hasRadioLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToStatus(
                        Application.instance
                    )
                )
            }
        }
    }

    /**
     * Forwards a play request with the caller's play source for catalog, news or radio content.
     * Nothing is sent when the flag for the current kind is set but the service reports that
     * content as not loaded.
     */
    fun play(actionPlaySource: ActionPlaySourceEnum) {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToPlay(
                        Application.instance,
                        actionPlaySource
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToPlay(
                        Application.instance,
                        actionPlaySource
                    )
                )
            }
        } else if (Application.instance.playerData.isRadio) {
            if (PlayerBackgroundService.hasRadioLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToPlay(
                        Application.instance,
                        actionPlaySource
                    )
                )
            }
        }
    }

    /**
     * Forwards a toggle request for catalog, news or radio, with the same first-match checks as
     * play. Whether it plays or pauses is left to the service, since this method reads no playing
     * state.
     */
    fun toggle(actionPlaySource: ActionPlaySourceEnum) {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToToggle(
                        Application.instance,
                        actionPlaySource
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToToggle(
                        Application.instance,
                        actionPlaySource
                    )
                )
            }
        } else if (Application.instance.playerData.isRadio) {
            if (PlayerBackgroundService.hasRadioLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToToggle(
                        Application.instance,
                        actionPlaySource
                    )
                )
            }
        }
    }

    /**
     * This is the only method here with a branch for all four content kinds.
     * shouldCancelSleepTimer defaults to true, so a plain pause() passes true to newIntentToPause;
     * callers must pass false explicitly to send false.
     */
    fun pause(shouldCancelSleepTimer: Boolean = true) {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToPause(
                        Application.instance,
                        shouldCancelSleepTimer
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToPause(
                        Application.instance,
                        shouldCancelSleepTimer
                    )
                )
            }
        } else if (Application.instance.playerData.isRadio) {
            if (PlayerBackgroundService.hasRadioLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToPause(
                        Application.instance,
                        shouldCancelSleepTimer
                    )
                )
            }
        }
        else if (Application.instance.playerData.isAiChatMessage) {
            // AI chat content is tested last and is reached only when the catalog, news and radio
            // flags are all false; it also needs hasAiChatMessageLoaded().
            if (PlayerBackgroundService.hasAiChatMessageLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToPause(
                        Application.instance,
                        shouldCancelSleepTimer
                    )
                )
            }
        }
    }

    /**
     * Covers catalog, news and AI chat content; radio content matches no branch here, so this
     * method sends nothing for it. The start methods below build their own stop intent directly
     * instead of calling this, so their stop skips these flag and loaded checks.
     */
    fun stop() {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToStop(
                        Application.instance
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToStop(
                        Application.instance
                    )
                )
            }
        }
        else if (Application.instance.playerData.isAiChatMessage) {
            // As in pause, the AI chat branch is the last one and requires the message to be
            // loaded in the service.
            if (PlayerBackgroundService.hasAiChatMessageLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToStop(
                        Application.instance
                    )
                )
            }
        }
    }

    /**
     * Catalog and news only; for radio or AI chat content the call does nothing.
     */
    fun previous() {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToPrevious(
                        Application.instance
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToPrevious(
                        Application.instance
                    )
                )
            }
        }
    }

    /**
     * rewindValue is placed in the intent unchanged, with no check of sign or range here. Only
     * catalog and news content are handled.
     */
    fun rewind(rewindValue: Int) {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToRewind(
                        Application.instance,
                        rewindValue
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToRewind(
                        Application.instance,
                        rewindValue
                    )
                )
            }
        }
    }

    /**
     * Catalog and news only, with the same checks as previous.
     */
    fun next() {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToNext(
                        Application.instance
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToNext(
                        Application.instance
                    )
                )
            }
        }
    }

    /**
     * forwardValue is passed through unchanged, as rewindValue is in rewind. Only catalog and news
     * content are handled.
     */
    fun forward(forwardValue: Int) {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToForward(
                        Application.instance,
                        forwardValue
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToForward(
                        Application.instance,
                        forwardValue
                    )
                )
            }
        }
    }

    /**
     * Both chapterIndex and time are forwarded as given, with no bounds check against
     * playerData.chapters. The news branch uses the same factory, so news content also receives a
     * chapter index.
     */
    fun goToChapterIndexAndTime(chapterIndex: Int, time: Int) {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToGoToChapterIndexAndTime(
                        Application.instance,
                        chapterIndex,
                        time
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToGoToChapterIndexAndTime(
                        Application.instance,
                        chapterIndex,
                        time
                    )
                )
            }
        }
    }

    /**
     * Catalog only: there is no news, radio or AI chat branch, so for any other content kind a
     * call does nothing.
     */
    fun goToChapterIdAndTime(chapterId: Long, time: Int) {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToGoToChapterIdAndTime(
                        Application.instance,
                        chapterId,
                        time
                    )
                )
            }
        }
    }

    /**
     * progress is forwarded unchanged for catalog or news content.
     */
    fun goToProgress(progress: Int) {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToGoToProgress(
                        Application.instance,
                        progress
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToGoToProgress(
                        Application.instance,
                        progress
                    )
                )
            }
        }
    }

    /**
     * Identical to goToProgress except for the factory: the value, also named progress here, goes
     * to newIntentToGoToPosition.
     */
    fun goToPosition(progress: Int) {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToGoToPosition(
                        Application.instance,
                        progress
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToGoToPosition(
                        Application.instance,
                        progress
                    )
                )
            }
        }
    }

    /**
     * Same gating as goToProgress; the value goes to newIntentToShowSeekTime, for catalog and news
     * only.
     */
    fun goToShowSeekTime(progress: Int) {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToShowSeekTime(
                        Application.instance,
                        progress
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToShowSeekTime(
                        Application.instance,
                        progress
                    )
                )
            }
        }
    }

    /**
     * tag is passed unchanged to newIntentToPlayerData for catalog, news or radio content; nothing
     * is returned here, since the call only dispatches an intent.
     */
    fun data(tag: String) {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToPlayerData(
                        Application.instance,
                        tag
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToPlayerData(
                        Application.instance,
                        tag
                    )
                )
            }
        } else if (Application.instance.playerData.isRadio) {
            if (PlayerBackgroundService.hasRadioLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToPlayerData(
                        Application.instance,
                        tag
                    )
                )
            }
        }
    }

    /**
     * Sends no intent. It only replaces the product and chapters held in playerData, and only when
     * the new data belongs to the product already held there.
     */
    fun updateProductAndChaptersData(
        product: Product?,
        chapters: ArrayList<ProductChapter>?
    ) {
        // For news, radio and AI chat content, nothing is written and nothing is logged.
        if (Application.instance.playerData.isCatalogItem) {
            // Both arguments must be non-null. If either is null, a debug line is logged and
            // playerData keeps its previous product and chapters.
            if (product != null && chapters != null) {
                // The match needs both catalogType and catalogId to equal the values in
                // playerData. For example, with playerData holding type A and id 42, a product of
                // type B with id 42 is rejected and logged.
                if (product.catalogType == Application.instance.playerData.catalogType
                    && product.catalogId == Application.instance.playerData.catalogId
                ) {
                    // Product and chapters are replaced together inside the same matched branch,
                    // so one is never updated without the other.
                    Application.instance.playerData.product = product
                    Application.instance.playerData.chapters = chapters
                } else {
                    // Logged when the product does not match the one in playerData; playerData is
                    // left unchanged.
                    Logger.d("[PlayerBackgroundService : onActionUpdateProductAndChaptersData] O produto a ser atualizado é diferente do produto atual do player e não foi atualizado")
                }
            } else {
                // Logged when product or chapters is null.
                Logger.d("[PlayerBackgroundService : onActionUpdateProductAndChaptersData] Os dados para a atualização dos dados do produto são inválidos")
            }
        } else if (Application.instance.playerData.isNewsItem) {
            // Nothing is updated for news items
        }
    }

    /**
     * Sends the terminate request for catalog, news or radio content; there is no AI chat branch.
     */
    fun terminate() {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToTerminate(
                        Application.instance
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToTerminate(
                        Application.instance
                    )
                )
            }
        } else if (Application.instance.playerData.isRadio) {
            if (PlayerBackgroundService.hasRadioLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToTerminate(
                        Application.instance
                    )
                )
            }
        }
    }

    /**
     * Swaps in a new product only when a catalog product is already loaded in the service. If the
     * current content is not a catalog item, or no product is loaded, nothing is reset, stored or
     * sent, so this cannot bring in a product when none is loaded.
     */
    fun load(
        product: Product,
        chapters: ArrayList<ProductChapter>,
        chapterIndex: Int,
        previewMode: Boolean
    ) {
        // The news branch is empty, and radio and AI chat have no branch, so load is catalog-only.
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                // reset() repeats the catalog checks that just passed, so a reset intent is
                // dispatched before playerData is overwritten and before the load intent.
                reset()
                // The new product and chapters are stored only after the reset intent has been
                // dispatched.
                Application.instance.playerData.product = product
                Application.instance.playerData.chapters = chapters
                // Only chapterIndex and previewMode go into the intent; the product and chapters
                // are left in playerData just above.
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToLoad(
                        Application.instance,
                        chapterIndex,
                        previewMode
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            // Nothing is loaded for news items
        }
    }

    /**
     * The incoming intent may be null and is wrapped without inspection. It is forwarded for
     * catalog, news and radio content, but not for AI chat.
     */
    fun mediaSessionHandleIntent(intent: Intent?) {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToMediaSessionHandleIntent(
                        Application.instance,
                        intent
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToMediaSessionHandleIntent(
                        Application.instance,
                        intent
                    )
                )
            }
        } else if (Application.instance.playerData.isRadio) {
            if (PlayerBackgroundService.hasRadioLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToMediaSessionHandleIntent(
                        Application.instance,
                        intent
                    )
                )
            }
        }
    }

    /**
     * timeToSleep and sleepEndChapter travel together in one intent, for catalog, news or radio
     * content. The radio branch passes sleepEndChapter too, exactly as the caller set it.
     */
    fun startSleepTimer(timeToSleep: Long, sleepEndChapter: Boolean) {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToStartSleepTimer(
                        Application.instance,
                        timeToSleep,
                        sleepEndChapter
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToStartSleepTimer(
                        Application.instance,
                        timeToSleep,
                        sleepEndChapter
                    )
                )
            }
        } else if (Application.instance.playerData.isRadio) {
            if (PlayerBackgroundService.hasRadioLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToStartSleepTimer(
                        Application.instance,
                        timeToSleep,
                        sleepEndChapter
                    )
                )
            }
        }
    }

    /**
     * Sends the cancel request for catalog, news or radio content. pause can also pass a cancel
     * flag, through newIntentToPause.
     */
    fun cancelSleepTimer() {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToCancelSleepTimer(
                        Application.instance
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToCancelSleepTimer(
                        Application.instance
                    )
                )
            }
        } else if (Application.instance.playerData.isRadio) {
            if (PlayerBackgroundService.hasRadioLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToCancelSleepTimer(
                        Application.instance
                    )
                )
            }
        }
    }

    /**
     * Sends a reset request for catalog, news or radio content. load calls this after its own
     * catalog checks have passed, so that path always reaches the catalog branch.
     */
    fun reset() {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToReset(
                        Application.instance
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToReset(
                        Application.instance
                    )
                )
            }
        } else if (Application.instance.playerData.isRadio) {
            if (PlayerBackgroundService.hasRadioLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToReset(
                        Application.instance
                    )
                )
            }
        }
    }

    /**
     * Sends a save request for catalog, news or radio content, under the same first-match checks.
     */
    fun save() {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToSave(
                        Application.instance
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToSave(
                        Application.instance
                    )
                )
            }
        } else if (Application.instance.playerData.isRadio) {
            if (PlayerBackgroundService.hasRadioLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToSave(
                        Application.instance
                    )
                )
            }
        }
    }

    /**
     * The Float speed is forwarded without any range check, for catalog, news or radio content.
     */
    fun changePlaybackSpeed(playbackSpeed: Float) {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToChangePlaybackSpeed(
                        Application.instance,
                        playbackSpeed
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToChangePlaybackSpeed(
                        Application.instance,
                        playbackSpeed
                    )
                )
            }
        } else if (Application.instance.playerData.isRadio) {
            if (PlayerBackgroundService.hasRadioLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToChangePlaybackSpeed(
                        Application.instance,
                        playbackSpeed
                    )
                )
            }
        }
    }

    /**
     * Tells the service the app has gone to the background, for catalog, news or radio content.
     * Nothing is sent while an AI chat message is the current content or when nothing is loaded.
     */
    fun onAppIsInBackground() {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToOnAppIsInBackground(
                        Application.instance
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToOnAppIsInBackground(
                        Application.instance
                    )
                )
            }
        } else if (Application.instance.playerData.isRadio) {
            if (PlayerBackgroundService.hasRadioLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToOnAppIsInBackground(
                        Application.instance
                    )
                )
            }
        }
    }

    /**
     * Asks the service to reload the cover image for catalog, news or radio content.
     */
    fun reloadCoverImage() {
        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToReloadCoverImage(
                        Application.instance
                    )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToReloadCoverImage(
                        Application.instance
                    )
                )
            }
        } else if (Application.instance.playerData.isRadio) {
            if (PlayerBackgroundService.hasRadioLoaded()) {
                Application.instance.startServiceOrForegroundService(
                    PlayerBackgroundService.newIntentToReloadCoverImage(
                        Application.instance
                    )
                )
            }
        }
    }

    /**
     * Starts catalog playback. Unlike the methods above, it reads no content flag and makes no
     * loaded check, so it runs even when nothing has been loaded yet.
     */
    fun start(
        product: Product,
        chapters: ArrayList<ProductChapter>,
        chapterIndex: Int,
        time: Int,
        previewMode: Boolean,
        listId: Long,
    ) {
        // The stop intent is sent first and unconditionally, before playerData is overwritten, so
        // whatever was playing is told to stop before the new product is started.
        Application.instance.startServiceOrForegroundService(
            PlayerBackgroundService.newIntentToStop(
                Application.instance
            )
        )
        // Only product and chapters are written here; newsItemList, radioChannel and aiChatMessage
        // keep their previous values.
        Application.instance.playerData.product = product
        Application.instance.playerData.chapters = chapters
        // chapterIndex, time, previewMode and listId are passed through unchanged, while the play
        // source is always PLAYER_FRAGMENT, whoever the caller is.
        Application.instance.startServiceOrForegroundService(
            PlayerBackgroundService.newIntentToStart(
                Application.instance,
                chapterIndex,
                time,
                previewMode,
                listId,
                ActionPlaySourceEnum.PLAYER_FRAGMENT
            )
        )
    }

    /**
     * Starts playback of a news list: stop first, then store the list, then start at
     * newsItemIndex.
     */
    fun startForNewsList(
        newsItemList: ArrayList<NewsItem>,
        newsItemIndex: Int,
        listId: Long
    ) {
        // Sent without checks, as in start, so a previous catalog, radio or AI session is told to
        // stop first.
        Application.instance.startServiceOrForegroundService(
            PlayerBackgroundService.newIntentToStop(
                Application.instance
            )
        )
        // The list is stored and radioChannel cleared before the start intent, so playerData never
        // holds a radio channel next to the new news list.
        Application.instance.playerData.newsItemList = newsItemList
        Application.instance.playerData.radioChannel = null
        // Only the index into newsItemList, listId and the fixed PLAYER_FRAGMENT source go into
        // the intent; the list itself stays in playerData.
        Application.instance.startServiceOrForegroundService(
            PlayerBackgroundService.newIntentToStartForNewsItemList(
                Application.instance,
                newsItemIndex,
                listId,
                ActionPlaySourceEnum.PLAYER_FRAGMENT
            )
        )
    }

    /**
     * Sends stop, then start, and writes nothing into playerData; listId and the fixed play source
     * are the only values passed.
     */
    fun startForNewsFullShelf(listId: Long) {
        Application.instance.startServiceOrForegroundService(
            PlayerBackgroundService.newIntentToStop(
                Application.instance
            )
        )
        Application.instance.startServiceOrForegroundService(
            PlayerBackgroundService.newIntentToStartForNewsFullShelf(
                Application.instance,
                listId,
                ActionPlaySourceEnum.PLAYER_FRAGMENT
            )
        )
    }

    /**
     * Starts a radio channel: stop first, then store the channel, then start the stream.
     */
    fun startForMusic(radioChannel: RadioChannel, listId: Long) {
        Application.instance.startServiceOrForegroundService(
            PlayerBackgroundService.newIntentToStop(
                Application.instance
            )
        )
        // Mirrors startForNewsList: radioChannel is set and newsItemList is cleared, so only one
        // of the two is held at a time.
        Application.instance.playerData.radioChannel = radioChannel
        Application.instance.playerData.newsItemList = null
        // Unlike the catalog and news starts, the channel's id and streamUrl are copied into the
        // intent as well as being kept in playerData.
        Application.instance.startServiceOrForegroundService(
            PlayerBackgroundService.newIntentToStartRadio(
                Application.instance,
                radioChannel.id,
                radioChannel.streamUrl,
                listId,
                ActionPlaySourceEnum.PLAYER_FRAGMENT
            )
        )
    }

    /**
     * Starts playback of an AI chat message, using the same stop-then-store-then-start order as
     * the other start methods.
     */
    fun startForAiChatMessage(message: AiChatMessage, token: String) {
        Application.instance.startServiceOrForegroundService(
            PlayerBackgroundService.newIntentToStop(
                Application.instance
            )
        )
        // Only aiChatMessage is written; newsItemList and radioChannel are not cleared here,
        // unlike in startForNewsList and startForMusic.
        Application.instance.playerData.aiChatMessage = message
        // The message is put into the intent as well as into playerData, together with token, and
        // no play source is passed.
        Application.instance.startServiceOrForegroundService(
            PlayerBackgroundService.newIntentToStartAiChatMessage(
                Application.instance,
                message,
                token
            )
        )
    }
}
