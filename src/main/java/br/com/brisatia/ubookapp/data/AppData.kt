/*
 * Holds shared, mutable app state as plain properties with no methods, so callers read and write
 * fields directly, in any order. The lateinit theme fields throw
 * UninitializedPropertyAccessException if read before they are assigned.
 */
package br.com.brisatia.ubookapp.data

import androidx.media3.exoplayer.ExoPlayer

import br.com.brisatia.ubookapp.dialog.DialogBuilder
import br.com.brisatia.ubookapp.model.ReaderSettings
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.ui.dialog.RatingDialog

import com.brisatia.domain.ImageSize
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceUtm
import com.brisatia.enumerator.LoadStateEnum

import java.util.Calendar
import java.util.Date

class AppData {
    lateinit var themeList: List<BaseTheme> // All themes registered

    lateinit var currentTheme: BaseTheme // Current theme used

    /**
     * Null until a player is assigned; callers must null-check before use.
     */
    var videoPlayer: ExoPlayer? = null

    var videoPlayerIsSet = false

    /**
     * Starts true, so video plays muted until something sets this to false.
     */
    var videoPlayerIsMuted = true

    var isLandscapeOrientation = false

    var isTablet = false

    var changedToOtherActivityFromMain = false

    var readerSettings: ReaderSettings? = null

    var isUpgradeRequestShowed = false

    var isAppInBackground = false

    var isCurrentAutoPlayOnlyOnWifi = false

    var isCurrentNetworkChoiceAsWifi = false

    var isAllServicesStarted = false

    var isInAppEventOnOpenExecuted = false

    var rectangularImageSizeList: List<ImageSize>? = null

    var squareImageSizeList: List<ImageSize>? = null

    var newsRectangularImageSizeList: List<ImageSize>? = null

    /**
     * Starts as NOT_LOADED for both the regular and kids lists.
     */
    var myProductListRemoteDataLoadState: LoadStateEnum = LoadStateEnum.NOT_LOADED

    var kidsMyProductListRemoteDataLoadState: LoadStateEnum = LoadStateEnum.NOT_LOADED

    /**
     * Starts true, so the first check of this flag asks for a refresh.
     */
    var isForceRefreshMyProducts: Boolean = true

    var ratingDialog: RatingDialog? = null

    var progressDialog: DialogBuilder<*>? = null

    var hasRadioNowPlaying: Boolean = true

    /**
     * Set to the moment this object is constructed.
     */
    var lastAiChatMessageVerification: Date = Calendar.getInstance().time

    /**
     * LinkedHashMap keeps keys in insertion order, and values may be null, so only containsKey
     * tells a null entry from a missing key.
     */
    var referenceUtm: MutableMap<String, ReferenceUtm?> = LinkedHashMap()

    var referenceAction: MutableMap<String, ReferenceAction?> = LinkedHashMap()
}
