/*
 * Runs the full-screen audio player for three kinds of content: catalog products, news items and
 * radio channels, picked by the isCatalogItem, isNewsItem and isRadio flags on
 * Application.instance.playerData. Button taps send commands through PlayerUtil. Any action that
 * needs current player data calls PlayerUtil.data with a companion tag instead; the reply comes
 * back as EventPlayerData on a background thread, and processEventPlayerData routes it by that
 * tag. State, media-progress, sleep-timer and network events repaint the titles, cover, time
 * labels and buttons. Lock state, the sleep-timer sums and the one-shot no-connection gate are
 * fields shared by these handlers, so the order in which they are updated matters.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService
import br.com.brisatia.ubookapp.dialog.PlayerDialogFragment
import br.com.brisatia.ubookapp.dialog.PlayerOptionsDialogFragment
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.ForwardRewindEnum
import br.com.brisatia.ubookapp.enums.PlayerDialogEnum
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.event.EventBookmarkSelection
import br.com.brisatia.ubookapp.event.EventNetworkStateChanged
import br.com.brisatia.ubookapp.event.EventPlayerChapterChanged
import br.com.brisatia.ubookapp.event.EventPlayerData
import br.com.brisatia.ubookapp.event.EventPlayerMediaDataChanged
import br.com.brisatia.ubookapp.event.EventPlayerStateChanged
import br.com.brisatia.ubookapp.event.EventSleepTimerChanged
import br.com.brisatia.ubookapp.listener.DownloadSystemServiceDownloadListener
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.activity.ProductBookmarkFormActivity
import br.com.brisatia.ubookapp.ui.dialog.GenericDialogFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsDialogFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil3.SingletonImageLoader
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target
import coil3.size.Scale

import com.cioccarellia.kite.Kite
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.FormMethodEnum
import com.brisatia.helper.ApplicationDataHelper
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import br.com.brisatia.ubookapp.utils.AppEvents
import com.brisatia.domain.ReferenceProduct
import com.brisatia.systemservice.MyProductSystemService
import kotlinx.coroutines.withContext
import br.com.brisatia.ubookapp.event.EventUpdateNewsItemList
import com.brisatia.systemservice.MyNewsSystemService
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyNewsSystemServiceRemoveData

/**
 * Open so that variants can override the open show, setup, icon and config members. It implements
 * KidsDialogListener only through onCloseKidsDialogFragment, which has an empty body here, so
 * closing the kids dialog has no effect in this class.
 */
open class PlayerFragment: BaseFragment(), KidsDialogFragment.KidsDialogListener {

    //Variaveis

    var isFirstTimeCallingAlert: Boolean = false
    private var tvCurrentTime: TextView? = null
    private var tvDurationTime: TextView? = null
    /**
     * Chapter title view. setChapterTitleText renders its text as HTML, unlike the product title
     * and author views, which take plain text.
     */
    var tvChapterTitle: TextView? = null
    var tvProductTitle: TextView? = null
    private var tvProductAuthor: TextView? = null
    private var sbAudioProgress: SeekBar? = null
    private var btPrevious: ImageButton? = null
    private var btRewind: ImageButton? = null
    /**
     * Only one of btPlay and btPause is visible at a time; showPlayButton and showPauseButton swap
     * them based on the player state.
     */
    var btPlay: ImageButton? = null
    var btPause: ImageButton? = null
    private var btForward: ImageButton? = null
    private var btNext: ImageButton? = null
    var btSleep: ImageButton? = null
    private var btSpeed: ImageButton? = null
    private var btPlaybackSpeed: ImageButton? = null
    var btLock: ImageButton? = null
    private var btChaptersAndBookmarks: Button? = null
    /**
     * Last chapter received in a state event. It is only replaced when an event carries a non-null
     * chapter, so a later event without a chapter keeps the old one. It feeds cover selection,
     * background colour and sharing.
     */
    private var chapter: ProductChapter? = null
    /**
     * Mirrors the value most recently applied by lockControls. The lock button toggles from this
     * value, and dismissParentalControlDialog resets it, so it must stay in step with the enabled
     * state of the controls.
     */
    var locked: Boolean = false
    /**
     * Copied from every EventPlayerStateChanged. configShowBookmark, the options menu row mapping
     * and the news options menu read this field. setupBookmarksButtons instead takes the preview
     * flag from the data event.
     */
    var previewMode = false
    /**
     * Shows the sleep countdown. Both the sleep-timer event and the end-of-chapter branch of the
     * media event write into it, and tapping it offers to add more time.
     */
    var tvCountDown: TextView? = null
    private var tvPlayerSpeed: TextView? = null
    var btGoToMenu: ImageButton? = null
    /**
     * The player screen reports that it has no player bar of its own.
     */
    override val hasPlayerBar: Boolean = false
    var gradientBackground: LinearLayout? = null
    var btAddBookmark: ImageButton? = null
    private var btAddOrRemoveToFavorite: ImageButton? = null
    private var btChapters: RelativeLayout? = null
    var btBookmarks: RelativeLayout? = null
    var btClose: ImageButton? = null
    var ivCenterImage: ImageView? = null
    private var imCover: ImageView? = null
    var relativeLayout: RelativeLayout? = null
    var progressBar: ProgressBar? = null
    private var tvRewindTime: TextView? = null
    private var tvForwardTime: TextView? = null
    private var playerNoConnectionDialog: AlertDialog? = null
    /**
     * List that favorite checks, favorite add/remove and downloads are scoped to. onGetArguments
     * reads it from the "listId" argument, and it stays 0 when the argument is missing.
     */
    protected var listId: Long = 0
    private var tvChapterButton: TextView? = null
    private var tvBookmarkButton: TextView? = null
    /**
     * Decides whether setShowCountDown shows or hides the sleep container. The sleep-timer event
     * sets it from isCanShow, and the end-of-chapter branch of the media event forces it to true.
     */
    var showCountDown: Boolean = false
    protected var sleepContainer: LinearLayout? = null
    /**
     * One-shot flag set after the user seeks while the end-of-chapter timer runs. The next media
     * update recomputes that timer from the new position and then clears the flag.
     */
    var updateSleepTime: Boolean = false
    protected var shadowBackground1: View? = null
    protected var shadowBackground2: View? = null
    /**
     * Only the most recent amount added through showAddMoreSleepTimeDialog, not a running total.
     * It is reset to 0 whenever a new sleep choice or a new speed is picked, and
     * setSleepTimeToEndChapter adds it to the remaining chapter time.
     */
    private var timeAddedToSleepCountdown: Long = 0
    /**
     * Total passed to startSleepTimer, in milliseconds. It starts at the selected duration and
     * grows by each addition; for example, 600000 plus 900000 makes 1500000.
     */
    private var sumOfSleepTimeCountdown: Long = 0
    /**
     * Milliseconds left in the current chapter, as duration minus position. Only
     * setCurrentTimeAndDurationAndProgress updates it, so it stays 0 until the first non-seeking
     * media update arrives.
     */
    private var timeToEndChapter: Long = 0
    /**
     * Base duration of the current sleep choice in milliseconds: a fixed option, or
     * timeToEndChapter for the end-of-chapter choice.
     */
    private var selectedSleepTime: Long = 0
    /**
     * Sticky lock set by setPlayerLocked. While it is true, lockControls treats every request as
     * lock = true, so state events cannot re-enable the controls.
     */
    private var alwaysLocked: Boolean = false
    /**
     * Hours, minutes and seconds, each zero-padded to at least two digits, for both countdown
     * displays.
     */
    private val FORMAT = "%02d:%02d:%02d"

    /**
     * Kept so that dismissParentalControlDialog can close the dialog that showParentalDialog
     * opened.
     */
    private var kidsDialogFragment: KidsDialogFragment? = null

    /**
     * Icons for the lock button, picked by setPlayerLocked. Subclasses can override them.
     */
    protected open val playerLockedButtonIconRes: Int = R.drawable.ic_closed_lock
    protected open val playerUnlockedButtonIconRes: Int = R.drawable.ic_open_lock

    /**
     * setFavoriteButtonChecked(true) shows this property's drawable and false shows the next one.
     * Overriding either changes only the icon, not what is stored as a favorite.
     */
    protected open val playerAddedToMyProductListButtonIconRes: Int =
        R.drawable.ic_play_favorite_unselected
    protected open val playerRemoveFromMyProductListButtonIconRes: Int =
        R.drawable.ic_play_favorite

    //Getters And Setters

    override fun getFragmentLayout(): Int = R.layout.fragment_player

    /**
     * Drawable the image loader shows when a product or radio cover fails to load.
     */
    private val coverImageDrawableForError: Int
        get() = R.drawable.ic_product_placeholder

    /**
     * lockControls colours the rewind and forward labels with this resource while locked and with
     * the next one while unlocked.
     */
    private val textViewTimeDisabledColor: Int
        get() = R.color.green_50

    private val textViewTimeEnabledColor: Int
        get() = R.color.grey_50

    /**
     * showPlayerSpeed uses this colour for the "1x" label and the next one for any other speed.
     */
    private val textViewPlayerSpeedDefaultColor: Int
        get() = R.color.white

    private val textViewPlayerSpeedChangedColor: Int
        get() = R.color.colorPrimary

    /**
     * Passed to every PlayerUtil.play call made from this screen.
     */
    protected val actionPlaySource: ActionPlaySourceEnum
        get() = ActionPlaySourceEnum.PLAYER_FRAGMENT

    override fun getScreenNameForAnalytics(): String = "Player"

    override fun getScreenTypeForAnalytics(): String = "player"


    /**
     * Bundle.getLong returns 0 for a missing key, so a fragment built without newInstance gets
     * listId 0.
     */
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        this.listId = arguments.getLong("listId")
    }


    override fun registerForEventBus(): Boolean {
        return true
    }

    /**
     * Delivered on the main thread, so the state handler can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPlayerStateChanged(event: EventPlayerStateChanged) {
        processEventPlayerStateChanged(event)
    }

    /**
     * Sticky, so a chapter chosen while this fragment was not registered is still delivered on
     * registration. The event is removed after the jump so that it is not replayed on the next
     * registration. Playback restarts at time 0 of that chapter.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPlayerEventChapterChanged(event: EventPlayerChapterChanged) {
        PlayerUtil.goToChapterIdAndTime(event.chapterId, 0)
        EventBus.getDefault().removeStickyEvent(event)
    }

    /**
     * Sticky for the same reason as the chapter event. It jumps to the bookmark's chapter and
     * time, then removes the event so the jump happens only once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventBookmarkSelection(event: EventBookmarkSelection) {
        PlayerUtil.goToChapterIdAndTime(event.chapterId, event.bookmarkTime)
        EventBus.getDefault().removeStickyEvent(event)
    }

    /**
     * Runs on the main thread for each progress tick from the player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPlayerMediaDataChanged(event: EventPlayerMediaDataChanged) {
        // While the user drags the seek bar, only the time labels update, so the thumb is not
        // pulled back under the user's finger.
        if (!Application.instance.playerData.playerSeekingTime) {
            setCurrentTimeAndDurationAndProgress(
                event.currentPosition,
                event.duration,
                event.progress
            )
        } else {
            setCurrentTimeAndDurationTime(
                event.currentPosition,
                event.duration
            )
        }

        // Worked example: duration 3725000 and position 0 leave 3725000 ms, which is 1 hour, 62 -
        // 60 = 2 minutes and 3725 - 3720 = 5 seconds, shown as 01:02:05. Each unit is reduced by
        // the whole larger units already counted.
        if (Application.instance.playerData.sleepTimeEndChapterActive) {
            tvCountDown?.text =
                ""+String.format(Locale.getDefault(),
                    FORMAT,
                    TimeUnit.MILLISECONDS.toHours(event.duration - event.currentPosition),
                    TimeUnit.MILLISECONDS.toMinutes(event.duration - event.currentPosition) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(event.duration - event.currentPosition)
                    ),
                    TimeUnit.MILLISECONDS.toSeconds(event.duration - event.currentPosition) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(event.duration - event.currentPosition)
                    )
                )
            // The listener is reattached on every tick. This is harmless, because it only ever
            // opens the add-more-time dialog.
            tvCountDown?.setOnClickListener { showAddMoreSleepTimeDialog() }
            // Forces the countdown container visible for the end-of-chapter mode, whatever the
            // last sleep-timer event said.
            showCountDown = true
            setShowCountDown()
        }
    }

    /**
     * Delivered on a background thread, so processEventPlayerData must post every view change to
     * the main looper.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEventPlayerData(event: EventPlayerData) {
        processEventPlayerData(event)
    }


    /**
     * Binds views, shows or hides controls by content type, wires every listener, and finally asks
     * for player data so the favorite icon reflects what is stored.
     */
    override fun createAll(view: View) {
        super.createAll(view)

        UIUtil.setStatusBarConfiguration(this.activity, view, true)

        gradientBackground = view.findViewById(R.id.playerGradientBackground)

        btSpeed = view.findViewById(R.id.btSpeed)
        tvPlayerSpeed = view.findViewById(R.id.tvPlayerSpeed)
        btSleep = view.findViewById(R.id.btSleep)
        btGoToMenu = view.findViewById(R.id.btGoToMenu)
        btClose = view.findViewById(R.id.btClose)
        btLock = view.findViewById(R.id.btLock)
        btChapters = view.findViewById(R.id.btChapters)
        btAddBookmark = view.findViewById(R.id.btAddBookmark)
        // imCover and ivCenterImage end up pointing at the same view. Cover loading, resetting and
        // content descriptions all go through ivCenterImage.
        imCover = view.findViewById(R.id.ivCenterImage)
        tvChapterTitle = view.findViewById(R.id.tvChapterTitle)
        ivCenterImage = imCover as ImageView
        tvProductTitle = view.findViewById(R.id.tvProductTitle)
        tvProductAuthor = view.findViewById(R.id.tvProductAuthor)
        tvCurrentTime = view.findViewById(R.id.tvCurrentTime)
        tvDurationTime = view.findViewById(R.id.tvDurationTime)
        sbAudioProgress = view.findViewById(R.id.sbAudioProgress)
        btPrevious = view.findViewById(R.id.btPrevious)
        tvRewindTime = view.findViewById<View>(R.id.tvRewindTime) as TextView
        btRewind = view.findViewById(R.id.btRewind)
        btPlay = view.findViewById(R.id.btPlay)
        btPause = view.findViewById(R.id.btPause)
        tvForwardTime = view.findViewById<View>(R.id.tvForwardTime) as TextView
        btForward = view.findViewById(R.id.btForward)
        btNext = view.findViewById(R.id.btNext)
        btBookmarks = view.findViewById(R.id.btBookmarks)
        btAddOrRemoveToFavorite = view.findViewById(R.id.btAddToFavorite)
        tvCountDown = view.findViewById(R.id.tvCountDown)
        sleepContainer = view.findViewById(R.id.sleepContainer)
        tvChapterButton = view.findViewById(R.id.tvChapterButton)
        tvBookmarkButton = view.findViewById(R.id.tvBookmarkButton)
        shadowBackground1 = view.findViewById(R.id.shadowBackground1)
        shadowBackground2 = view.findViewById(R.id.shadowBackground2)

        // The two shadow views get a grey-to-transparent gradient, but only while the fragment has
        // a context.
        if(context != null) {
            UIUtil.setGradientBackground(
                this.shadowBackground1,
                Kite.color.get(R.color.grey_600),
                Kite.color.get(R.color.transparent)
            )
            UIUtil.setGradientBackground(
                this.shadowBackground2,
                Kite.color.get(R.color.grey_600),
                Kite.color.get(R.color.transparent)
            )
        }

        // The base class makes the lock button invisible. Subclasses may override showLockButton
        // to expose it.
        showLockButton()
        showPlayerSpeed()

        // Catalog items get bookmarks, menu and chapter list; news items get no bookmarks or
        // chapters; radio gets none of the three. For news, the menu is hidden only in preview
        // mode when sharing is off. Only catalog items keep the shadow views visible.
        if (Application.instance.playerData.isCatalogItem) {

            showBookmarkButton()
            showMenuButton()
            showChapterListButton()

            // Overrides the showBookmarkButton call just above when the environment disallows
            // player details.
            if (!EnvironmentUtil.canShowPlayerDetails()) {
                hideBookmarkButton()
            }

            // Podcasts never show the favorite button, whatever the environment allows.
            if (ProductHelper.isPodcastType(Application.instance.playerData.product)) {
                showFavoriteButton(false)
            }
            this.shadowBackground1?.visibility = View.VISIBLE
            this.shadowBackground2?.visibility = View.VISIBLE
        } else if (Application.instance.playerData.isNewsItem) {
            hideBookmarkButton()
            hideChapterListButton()
            if (this.previewMode && !EnvironmentUtil.canShareContent()) {
                hideMenuButton()
            } else {
                showMenuButton()
            }
            this.shadowBackground1?.visibility = View.INVISIBLE
            this.shadowBackground2?.visibility = View.INVISIBLE
        } else if (Application.instance.playerData.isRadio) {
            hideBookmarkButton()
            hideMenuButton()
            hideChapterListButton()
            this.shadowBackground1?.visibility = View.INVISIBLE
            this.shadowBackground2?.visibility = View.INVISIBLE
        }
        // Applies to every content type and runs after the branches above, so it can hide a button
        // they left visible.
        if (!EnvironmentUtil.hasAddToFavorite()) {
            btAddOrRemoveToFavorite?.visibility = View.GONE
        }

        // Starts unlocked and clears alwaysLocked, which enables every control through
        // lockControls.
        setPlayerLocked(false)

        // Setting the gate after the data request lets the reply show the no-connection alert once
        // for this action. PlayerUtil.data is assumed to reply asynchronously, which the ASYNC
        // subscriber implies.
        this.btPrevious?.setOnClickListener {
            PlayerUtil.previous()
            PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
            isFirstTimeCallingAlert = true
        }

        // A short tap rewinds by the stored rewind value.
        this.btRewind?.setOnClickListener { actionRewind(SharedDataHelper.getPlayerRewindTime()) }

        // A long press asks for player data instead of acting at once. The rewind dialog then
        // opens only if the reply reports PLAYING. Returning true consumes the press, so the click
        // listener does not also fire.
        this.btRewind?.setOnLongClickListener {
            PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_REWIND_MENU)
            return@setOnLongClickListener true
        }

        this.btForward?.setOnLongClickListener {
            PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_FORWARD_MENU)
            return@setOnLongClickListener true
        }

        // A short tap skips ahead by the stored forward value.
        this.btForward?.setOnClickListener {
            actionForward(SharedDataHelper.getPlayerFowardTime())
        }

        this.btNext?.setOnClickListener {
            PlayerUtil.next()
            PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
            isFirstTimeCallingAlert = true
        }

        // Like previous and next, play arms the one-shot no-connection gate after requesting data.
        this.btPlay?.setOnClickListener {
            PlayerUtil.play(actionPlaySource)
            PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
            isFirstTimeCallingAlert = true
        }

        this.btPause?.setOnClickListener {
            PlayerUtil.pause()
        }

        // The sleep, add-bookmark, speed, chapters and bookmarks buttons only request data. Each
        // action runs in processEventPlayerData once the reply carries the matching tag.
        this.btSleep?.setOnClickListener {
            PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_TIME_TO_SLEEP_DIALOG)
        }

        this.btAddBookmark?.setOnClickListener { PlayerUtil.data(GET_PLAYER_DATA_TAG_ADD_BOOKMARK) }

        this.btSpeed?.setOnClickListener {
            PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_PLAYBACK_TIME_DIALOG)
        }

        this.btChapters?.setOnClickListener { PlayerUtil.data(GET_PLAYER_DATA_TAG_CHAPTERS) }

        this.btBookmarks?.setOnClickListener { PlayerUtil.data(GET_PLAYER_DATA_TAG_BOOKMARKS) }

        // Progress is on a fixed 0 to 100 scale, because setCurrentTimeAndDurationAndProgress sets
        // max to 100 on every update.
        this.sbAudioProgress?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            // Raises the shared seeking flag that makes the media-data handler stop moving the
            // thumb.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                Application.instance.playerData.playerSeekingTime = true
            }

            // The flag is cleared before the seek so the next tick repaints the thumb. The same
            // progress value goes to goToProgress while playing and to goToPosition in every other
            // state.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                Application.instance.playerData.playerSeekingTime = false
                if (Application.instance.playerData.playerState == PlayerStateEnum.PLAYING) {
                    PlayerUtil.goToProgress(seekBar.progress)
                } else {
                    PlayerUtil.goToPosition(seekBar.progress)
                }

                // A seek changes the time left in the chapter, so the end-of-chapter sleep timer
                // is recomputed on the next media update.
                if (Application.instance.playerData.sleepTimeEndChapterActive && showCountDown) {
                    updateSleepTime = true
                }
            }
        })

        this.btGoToMenu?.setOnClickListener {
            PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_PLAYER_OPTIONS_MENU)
        }

        // Closing finishes the host activity rather than popping the fragment.
        this.btClose?.setOnClickListener { activity?.finish() }

        // Toggles from the current locked value. Because lockControls leaves the lock button
        // enabled, the user can always unlock again.
        this.btLock?.setOnClickListener { setPlayerLocked(!locked) }

        this.btAddOrRemoveToFavorite?.setOnClickListener { PlayerUtil.data(
            GET_PLAYER_DATA_TAG_ADD_REMOVE_FAVORITE
        ) }

        // Initial request so that the favorite icon matches the repositories as soon as the reply
        // arrives.
        PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_FAVORITE_BUTTON)
    }

    /**
     * Row positions map to speeds in setSpeedValue, so its order must match the
     * playback_speed_options array.
     */
    private fun showSpeedDialog() {
        val optionsArrayList = listOf(*Kite.stringArray.get(R.array.playback_speed_options))
        val arrListSpeed = ArrayList(optionsArrayList)

        val playerDialog  = createPlayerDialog(
            PlayerDialogEnum.PLAYBACK_SPEED,
            Kite.string.get(R.string.dialog_speed),
            arrListSpeed
        )
        playerDialog.show(this.childFragmentManager, "speedDialog")
        // The listener is attached after show(). This works only because the dialog reads it when
        // an item is tapped, not when it is created.
        playerDialog.setListener(object : PlayerDialogFragment.DialogListerner {
            override fun onItemClick(position: Int) {
                setSpeedValue(position)
            }
        })
    }

    /**
     * For content that is not a catalog item, the entry at index 0 is dropped. That is the entry
     * which catalog items map to the end-of-chapter timer. Every remaining row shifts down by one,
     * which is why two separate position handlers exist.
     */
    private fun showSleepDialog() {
        val optionsArrayList = listOf(*Kite.stringArray.get(R.array.time_to_sleep_options))
        val arrListSleep = ArrayList(optionsArrayList)

        if (!Application.instance.playerData.isCatalogItem) {
            arrListSleep.removeAt(0)
        }

        val playerDialog = createPlayerDialog(
            PlayerDialogEnum.TIME_TO_SLEEP,
            Kite.string.get(R.string.dialog_sleep),
            arrListSleep
        )
        playerDialog.show(this.childFragmentManager, "sleepDialog")
        playerDialog.setListener(object : PlayerDialogFragment.DialogListerner {
            override fun onItemClick(position: Int) {
                // The content type is checked again at tap time to pick the handler whose position
                // table matches the list that was built.
                if (Application.instance.playerData.isCatalogItem) {
                    openDialogSleepTimerWithEndChapter(position)
                } else {
                    openDialogSleepTimerWithoutEndChapter(position)
                }
            }
        })
    }

    /**
     * The same six labels serve both directions; only the title differs. The tapped label is
     * turned back into a value by SkipRewindDialogListener, which calls
     * handleForwardRewindMenuClick.
     */
    private fun showSkipRewindDialog(forwardRewindEnum: ForwardRewindEnum) {
        val optionsArrayList = arrayListOf("10", "20", "30", "40", "50", "60")
        val arrListSkipRewind: ArrayList<String> = ArrayList(optionsArrayList)
        val playerDialog: PlayerDialogFragment
        if (forwardRewindEnum === ForwardRewindEnum.FORWARD) {
            playerDialog = createPlayerDialog(
                PlayerDialogEnum.SKIP_REWIND,
                Kite.string.get(R.string.dialog_fragment_forward),
                arrListSkipRewind
            )
        } else {
            playerDialog = createPlayerDialog(
                PlayerDialogEnum.SKIP_REWIND,
                Kite.string.get(R.string.dialog_fragment_rewind),
                arrListSkipRewind
            )
        }
        playerDialog.show(this.childFragmentManager, "skipRewindDialog")
        playerDialog.setListener(SkipRewindDialogListener(forwardRewindEnum, this, arrListSkipRewind))
    }

    /**
     * What a row position does depends on previewMode and canShareContent. Preview with sharing: 0
     * shares, 1 runs the product action. Preview without sharing: 0 runs the product action.
     * Outside preview with sharing: 0 downloads, 1 shares, 2 runs the product action. Outside
     * preview without sharing: 0 downloads, 1 runs the product action.
     */
    private fun showPlayerOptions(product: Product) {
        val playerOptions =
            PlayerOptionsDialogFragment.newInstance(this.previewMode)
        playerOptions.show(this.childFragmentManager, "playerOptions")
        playerOptions.setListener(object : PlayerOptionsDialogFragment.PlayerOptionsListener {
            override fun onItemClick(position: Int) {
                if (previewMode) {
                    if (EnvironmentUtil.canShareContent()) {
                        // chapter may be null here; it is passed as is, together with the product,
                        // to the share helper.
                        if (position == 0) {
                            Utils.share(
                                context,
                                product,
                                chapter,
                                false
                            )
                        } else if (position == 1) {
                            AppUtil.processProductAction(
                                context,
                                product,
                                ReferenceAction("player", "player"),
                                ReferenceScreen("player", getScreenNameForAnalytics()),
                                null,
                                null
                            )
                        }
                    } else {
                        if (position == 0) {
                            AppUtil.processProductAction(
                                context,
                                product,
                                ReferenceAction("player", "player"),
                                ReferenceScreen("player", getScreenNameForAnalytics()),
                                null,
                                null
                            )
                        }
                    }
                } else {
                    if (EnvironmentUtil.canShareContent()) {
                        if (position == 0) {
                            startDownload(product)
                        } else if (position == 1) {
                            Utils.share(
                                context,
                                product,
                                chapter,
                                false
                            )
                        } else if (position == 2) {
                            AppUtil.processProductAction(
                                context,
                                product,
                                ReferenceAction("player", "player"),
                                ReferenceScreen("player", getScreenNameForAnalytics()),
                                null,
                                null
                            )
                        }
                    } else {
                        if (position == 0) {
                            startDownload(product)
                        } else if (position == 1) {
                            AppUtil.processProductAction(
                                context,
                                product,
                                ReferenceAction("player", "player"),
                                ReferenceScreen("player", getScreenNameForAnalytics()),
                                null,
                                null
                            )
                        }
                    }
                }
            }
        })
    }

    /**
     * The news menu has only sharing and downloading. In preview mode without sharing, no position
     * does anything.
     */
    private fun showPlayerOptionsForNewsItem(newsItem: NewsItem) {
        val playerOptions =
            PlayerOptionsDialogFragment.newInstance(this.previewMode)
        playerOptions.show(this.childFragmentManager, "playerOptions")
        playerOptions.setListener(object : PlayerOptionsDialogFragment.PlayerOptionsListener {
            override fun onItemClick(position: Int) {
                if (previewMode) {
                    if (EnvironmentUtil.canShareContent()) {
                        if (position == 0) {
                            Utils.shareNews(context, newsItem.newsItemId)
                        }
                    }
                } else {
                    if (EnvironmentUtil.canShareContent()) {
                        if (position == 0) {
                            startDownloadNewsItem(newsItem)
                        } else if (position == 1) {
                            Utils.shareNews(context, newsItem.newsItemId)
                        }
                    } else {
                        if (position == 0) {
                            startDownloadNewsItem(newsItem)
                        }
                    }
                }
            }
        })
    }

    /**
     * Two or more chapters enable chapter navigation. One chapter, or none in an empty list, hides
     * the chapter button in kids mode and dims it otherwise. A null list changes nothing.
     */
    protected open fun setupChaptersButtons(chapters: ArrayList<ProductChapter>?) {
        if (chapters != null) {
            if (chapters.size > 1) {
                enabledChapterButtons()
            } else {
                if (ApplicationDataHelper.isKidsMode()) {
                    hideChapterListButton()
                } else {
                    disableChapterButtons()
                }
            }
        }
    }

    /**
     * Preview playback dims both bookmark buttons and leaves them visible. configShowBookmark
     * separately refuses new bookmarks.
     */
    protected open fun setupBookmarksButtons(previewMode: Boolean) {
        if (previewMode) {
            disableBookmarkButtons()
        } else {
            enabledBookmarkButtons()
        }
    }

    protected open fun goToChaptersList(product: Product, listId: Long) {
        AppUtil.goToPlayerChapterListActivity(context, product, listId)
    }

    /**
     * Under the isBrisatia environment, the bookmark list opens as a dialog over the host
     * activity's fragment manager, with the product passed under the "product" key. Any other
     * environment opens a separate activity.
     */
    protected open fun goToBookmarkList(product: Product) {
        if (EnvironmentHelper.isBrisatia()) {
            val fragmentManager = requireActivity().supportFragmentManager
            val bundle = Bundle()
            bundle.putParcelable("product", product)
            val dialogFragment = GenericDialogFragment.newInstance(
                ProductBookmarkListFragment::class.java,
                bundle
            )
            dialogFragment.show(
                fragmentManager,
                "ProductBookmarkListFragment"
            )
        } else {
            AppUtil.goToProductBookmarkListActivity(context, product)
        }
    }

    /**
     * Repaints the whole screen for the new state. Most states repeat the same per-content title,
     * author and cover steps, and they differ only in reset, lock, play/pause button, popup and
     * finishing.
     */
    private fun processEventPlayerStateChanged(event: EventPlayerStateChanged) {

        // Taken before the state switch, so every branch and later handler sees this event's
        // preview flag.
        this.previewMode = event.previewMode

        if (event.chapter != null) {
            this.chapter = event.chapter
        }

        when (event.state) {

            // A new item is starting: the previous item's text, progress, cover and times are
            // cleared before the new ones are drawn.
            PlayerStateEnum.STARTING -> {

                resetAllControls()
                lockControls(false)

                if (Application.instance.playerData.isCatalogItem) {
                    if (event.product != null) {
                        setProductTitleText(event.product!!.title)
                        setProductAuthorText(event.product!!.author)
                        setCoverImage(event.product, event.product!!.title)

                        // Preview playback shows the localized preview label instead of the
                        // chapter title.
                        if (event.previewMode) {
                            setChapterTitleText(Kite.string.get(R.string.preview))
                        } else if (event.chapter != null) {
                            setChapterTitleText(event.chapter!!.title)
                        }
                    }
                } else if (Application.instance.playerData.isNewsItem) {
                    if (event.newsItem != null) {
                        setProductTitleText(event.newsItem!!.title)
                        setChapterTitleText(Kite.string.get(R.string.player_title_news))
                        setProductAuthorText("")
                        setCoverImageForNews(event.newsItem!!.title)
                    }
                } else if (Application.instance.playerData.isRadio) {
                    // For radio, the title becomes "category | channel" when a category exists;
                    // for example "Jazz" and "Radio One" give "Jazz | Radio One". Without a radio
                    // channel the title is blank and the cover is left untouched.
                    var title = ""
                    var categoryTitle: String? = null
                    if (event.radioChannel != null) {
                        title = event.radioChannel!!.title
                        categoryTitle = event.radioChannel!!.categoryTitle
                        if (categoryTitle != null && categoryTitle.isNotEmpty()) {
                            title = "$categoryTitle | $title"
                        }
                        setCoverImageForRadio(event.radioChannel!!)
                    }
                    setProductTitleText(title)
                    setProductAuthorText("")
                }
            }
            // The same repaint as STARTING, but nothing is reset first and the play/pause buttons
            // are left as they are.
            PlayerStateEnum.IDLE -> {
                lockControls(false)

                if (Application.instance.playerData.isCatalogItem) {
                    if (event.product != null) {
                        setProductTitleText(event.product!!.title)
                        setProductAuthorText(event.product!!.author)
                        setCoverImage(event.product, event.product!!.title)

                        if (event.previewMode) {
                            setChapterTitleText(Kite.string.get(R.string.preview))
                        } else if (event.chapter != null) {
                            setChapterTitleText(event.chapter!!.title)
                        }
                    }
                } else if (Application.instance.playerData.isNewsItem) {
                    if (event.newsItem != null) {
                        setProductTitleText(event.newsItem!!.title)
                        setChapterTitleText(Kite.string.get(R.string.player_title_news))
                        setProductAuthorText("")
                        setCoverImageForNews(event.newsItem!!.title)
                    }
                } else if (Application.instance.playerData.isRadio) {
                    var title = ""
                    var categoryTitle: String? = null
                    if (event.radioChannel != null) {
                        title = event.radioChannel!!.title
                        categoryTitle = event.radioChannel!!.categoryTitle
                        if (categoryTitle != null && categoryTitle.isNotEmpty()) {
                            title = "$categoryTitle | $title"
                        }
                        setCoverImageForRadio(event.radioChannel!!)
                    }
                    setProductTitleText(title)
                    setProductAuthorText("")
                }
            }
            // Buffering and playing both arm the no-connection gate and show the pause button.
            // When the network is down and the item is not downloaded, the reply to this request
            // raises the alert.
            PlayerStateEnum.BUFFERING -> run {
                PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
                isFirstTimeCallingAlert = true
                lockControls(false)

                if (Application.instance.playerData.isCatalogItem) {
                    if (event.product != null) {
                        setProductTitleText(event.product!!.title)
                        setProductAuthorText(event.product!!.author)
                        setCoverImage(event.product, event.product!!.title)

                        if (event.previewMode) {
                            setChapterTitleText(Kite.string.get(R.string.preview))
                        } else if (event.chapter != null) {
                            setChapterTitleText(event.chapter!!.title)
                        }
                    }
                } else if (Application.instance.playerData.isNewsItem) {
                    if (event.newsItem != null) {
                        setProductTitleText(event.newsItem!!.title)
                        setChapterTitleText(Kite.string.get(R.string.player_title_news))
                        setProductAuthorText("")
                        setCoverImageForNews(event.newsItem!!.title)
                    }
                } else if (Application.instance.playerData.isRadio) {
                    var title = ""
                    var categoryTitle: String? = null
                    if (event.radioChannel != null) {
                        title = event.radioChannel!!.title
                        categoryTitle = event.radioChannel!!.categoryTitle
                        if (categoryTitle != null && categoryTitle.isNotEmpty()) {
                            title = "$categoryTitle | $title"
                        }
                        setCoverImageForRadio(event.radioChannel!!)
                    }
                    setProductTitleText(title)
                    setProductAuthorText("")
                }

                showPauseButton()
            }
            // Same steps as BUFFERING. The data reply also refreshes chapter and bookmark button
            // states.
            PlayerStateEnum.PLAYING -> run {
                PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
                isFirstTimeCallingAlert = true
                lockControls(false)

                if (Application.instance.playerData.isCatalogItem) {
                    if (event.product != null) {
                        setProductTitleText(event.product!!.title)
                        setProductAuthorText(event.product!!.author)
                        setCoverImage(event.product, event.product!!.title)

                        if (event.previewMode) {
                            setChapterTitleText(Kite.string.get(R.string.preview))
                        } else if (event.chapter != null) {
                            setChapterTitleText(event.chapter!!.title)
                        }
                    }
                } else if (Application.instance.playerData.isNewsItem) {
                    if (event.newsItem != null) {
                        setProductTitleText(event.newsItem!!.title)
                        setChapterTitleText(Kite.string.get(R.string.player_title_news))
                        setProductAuthorText("")
                        setCoverImageForNews(event.newsItem!!.title)
                    }
                } else if (Application.instance.playerData.isRadio) {
                    var title = ""
                    var categoryTitle: String? = null
                    if (event.radioChannel != null) {
                        title = event.radioChannel!!.title
                        categoryTitle = event.radioChannel!!.categoryTitle
                        if (categoryTitle != null && categoryTitle.isNotEmpty()) {
                            title = "$categoryTitle | $title"
                        }
                        setCoverImageForRadio(event.radioChannel!!)
                    }
                    setProductTitleText(title)
                    setProductAuthorText("")
                }

                showPauseButton()
            }
            // The controls are cleared and locked. alwaysLocked is not set, so the next non-error
            // state event unlocks them again.
            PlayerStateEnum.ERROR -> {
                resetAllControls()
                lockControls(true)
            }
            // Pausing may open the preview web popup; showPopupWeb decides whether it appears.
            PlayerStateEnum.PAUSED -> {
                lockControls(false)

                if (Application.instance.playerData.isCatalogItem) {
                    if (event.product != null) {
                        setProductTitleText(event.product!!.title)
                        setProductAuthorText(event.product!!.author)
                        setCoverImage(event.product, event.product!!.title)

                        if (event.previewMode) {
                            setChapterTitleText(Kite.string.get(R.string.preview))
                        } else if (event.chapter != null) {
                            setChapterTitleText(event.chapter!!.title)
                        }
                    }
                } else if (Application.instance.playerData.isNewsItem) {
                    if (event.newsItem != null) {
                        setProductTitleText(event.newsItem!!.title)
                        setChapterTitleText(Kite.string.get(R.string.player_title_news))
                        setProductAuthorText("")
                        setCoverImageForNews(event.newsItem!!.title)
                    }
                } else if (Application.instance.playerData.isRadio) {
                    var title = ""
                    var categoryTitle: String? = null
                    if (event.radioChannel != null) {
                        title = event.radioChannel!!.title
                        categoryTitle = event.radioChannel!!.categoryTitle
                        if (categoryTitle != null && categoryTitle.isNotEmpty()) {
                            title = "$categoryTitle | $title"
                        }
                        setCoverImageForRadio(event.radioChannel!!)
                    }
                    setProductTitleText(title)
                    setProductAuthorText("")
                }

                showPlayButton()

                showPopupWeb(event)
            }
            // Resets like STARTING. For catalog items it may open the preview popup, but only when
            // a product is present.
            PlayerStateEnum.STOPPED -> {
                resetAllControls()
                lockControls(false)

                if (Application.instance.playerData.isCatalogItem) {
                    if (event.product != null) {
                        setProductTitleText(event.product!!.title)
                        setProductAuthorText(event.product!!.author)
                        setCoverImage(event.product, event.product!!.title)

                        // Reassigns the same value that was set at the top of this method from the
                        // same event.
                        this.previewMode = event.previewMode

                        if (this.previewMode) {
                            setChapterTitleText(Kite.string.get(R.string.preview))
                        } else if (event.chapter != null) {
                            setChapterTitleText(event.chapter!!.title)
                        }
                        showPopupWeb(event)
                    }
                } else if (Application.instance.playerData.isNewsItem) {
                    if (event.newsItem != null) {
                        setProductTitleText(event.newsItem!!.title)
                        setChapterTitleText(Kite.string.get(R.string.player_title_news))
                        setProductAuthorText("")
                        setCoverImageForNews(event.newsItem!!.title)
                    }
                } else if (Application.instance.playerData.isRadio) {
                    var title = ""
                    var categoryTitle: String? = null
                    if (event.radioChannel != null) {
                        title = event.radioChannel!!.title
                        categoryTitle = event.radioChannel!!.categoryTitle
                        if (categoryTitle != null && categoryTitle.isNotEmpty()) {
                            title = "$categoryTitle | $title"
                        }
                        setCoverImageForRadio(event.radioChannel!!)
                    }
                    setProductTitleText(title)
                    setProductAuthorText("")
                }

                showPlayButton()
            }
            // After repainting, the host activity is finished, so the screen closes when playback
            // terminates.
            PlayerStateEnum.TERMINATED -> {
                resetAllControls()
                lockControls(false)

                if (Application.instance.playerData.isCatalogItem) {
                    if (event.product != null) {
                        setProductTitleText(event.product!!.title)
                        setProductAuthorText(event.product!!.author)
                        setCoverImage(event.product, event.product!!.title)

                        this.previewMode = event.previewMode
                        if (this.previewMode) {
                            setChapterTitleText(Kite.string.get(R.string.preview))
                        } else if (event.chapter != null) {
                            setChapterTitleText(event.chapter!!.title)
                        }
                    }
                } else if (Application.instance.playerData.isNewsItem) {
                    if (event.newsItem != null) {
                        setProductTitleText(event.newsItem!!.title)
                        setChapterTitleText(Kite.string.get(R.string.player_title_news))
                        setProductAuthorText("")
                        setCoverImageForNews(event.newsItem!!.title)
                    }
                } else if (Application.instance.playerData.isRadio) {
                    var title = ""
                    var categoryTitle: String? = null
                    if (event.radioChannel != null) {
                        title = event.radioChannel!!.title
                        categoryTitle = event.radioChannel!!.categoryTitle
                        if (categoryTitle != null && categoryTitle.isNotEmpty()) {
                            title = "$categoryTitle | $title"
                        }
                        setCoverImageForRadio(event.radioChannel!!)
                    }
                    setProductTitleText(title)
                    setProductAuthorText("")
                }

                showPlayButton()

                if (activity != null) {
                    activity!!.finish()
                }
            }
        }
    }

    /**
     * Runs on a background thread, so UI work is posted to the main looper. Dialogs and navigation
     * are also posted to the main looper.
     */
    private fun processEventPlayerData(event: EventPlayerData) {
        // The tag echoes the companion constant that was passed to PlayerUtil.data. It selects the
        // single action performed below.
        val key = event.tag
        val product = event.product
        val chapters = event.chapters
        val previewMode = event.isPreviewMode

        // Runs for every data reply, whatever its tag, so the chapter and bookmark buttons track
        // each reply.
        if (Application.instance.playerData.isCatalogItem){
            Handler(Looper.getMainLooper()).post {
                setupChaptersButtons(chapters)
            }
        }
        if (Application.instance.playerData.isCatalogItem){
            Handler(Looper.getMainLooper()).post {
                setupBookmarksButtons(previewMode)
            }
        }

        // A news playlist with exactly one item dims the chapter and next buttons. With more items
        // nothing here re-enables them.
        if (Application.instance.playerData.isNewsItem) {
            if (Application.instance.playerData.newsItemList != null && Application.instance.playerData.newsItemList!!.size == 1) {
                Handler(Looper.getMainLooper()).post {
                    disableChapterButtons()
                }
            }
        }

        when (key) {
            // Skip menus open only while playing; in any other state the long press does nothing.
            GET_PLAYER_DATA_TAG_SHOW_REWIND_MENU -> if (event.state === PlayerStateEnum.PLAYING) {
                Handler(Looper.getMainLooper()).post {
                    showSkipRewindDialog(
                        ForwardRewindEnum.REWIND
                    )
                }
            }
            GET_PLAYER_DATA_TAG_SHOW_FORWARD_MENU -> if (event.state === PlayerStateEnum.PLAYING) {
                Handler(Looper.getMainLooper()).post {
                    showSkipRewindDialog(
                        ForwardRewindEnum.FORWARD
                    )
                }
            }
            // The options menu is built from the news item or the product in the reply, depending
            // on the content type. The one that applies must be non-null, or the !! throws on the
            // main thread.
            GET_PLAYER_DATA_TAG_SHOW_PLAYER_OPTIONS_MENU -> Handler(Looper.getMainLooper()).post {
                if (Application.instance.playerData.isNewsItem) {
                    showPlayerOptionsForNewsItem(event.newsItem!!)
                } else {
                    showPlayerOptions(event.product!!)
                }
            }
            // The config check is false-proof in this class (it always returns true), but it is a
            // hook for gating the dialog.
            GET_PLAYER_DATA_TAG_SHOW_PLAYBACK_TIME_DIALOG -> if (configShowPlaybackSpeedDialog()) {
                Handler(Looper.getMainLooper()).post { showSpeedDialog() }
            }
            // Called on this background thread. addNewBookmark itself posts its UI to the main
            // looper and passes the position in seconds as the bookmark time.
            GET_PLAYER_DATA_TAG_ADD_BOOKMARK -> addNewBookmark(
                product,
                chapters,
                event.chapterIndex,
                event.currentPositionInSeconds
            )
            GET_PLAYER_DATA_TAG_ADD_REMOVE_FAVORITE -> Handler(Looper.getMainLooper()).post {
                if (Application.instance.playerData.isCatalogItem) {
                    addOrRemoveFromFavorite(event.product!!)
                } else if (Application.instance.playerData.isNewsItem) {
                    addOrRemoveFromFavoriteForNews(event.newsItem!!)
                }
            }
            // The repositories are queried inside the main-thread post, so the icon reflects the
            // stored state at the moment it is painted.
            GET_PLAYER_DATA_TAG_SHOW_FAVORITE_BUTTON -> Handler(Looper.getMainLooper()).post {
                if (Application.instance.playerData.isCatalogItem) {
                    if (event.product != null) {
                        if (MyProductRepository.hasByCatalogIdAndListId(
                                event.product!!.catalogId,
                                listId
                            )
                        ) {

                            setFavoriteButtonChecked(true)
                        } else {
                            setFavoriteButtonChecked(false)
                        }
                    }
                } else if (Application.instance.playerData.isNewsItem) {
                    if (event.newsItem != null) {
                        if (MyNewsItemRepository.hasByNewsItemId(event.newsItem!!.newsItemId)) {
                            setFavoriteButtonChecked(true)
                        } else {
                            setFavoriteButtonChecked(false)
                        }
                    }
                }
            }
            GET_PLAYER_DATA_TAG_SHOW_TIME_TO_SLEEP_DIALOG -> if (configShowSleepTimerDialog()) {
                Handler(Looper.getMainLooper()).post { showSleepDialog() }
            }
            // The lock covers only the posting; the posted block runs later on the main thread
            // outside the lock.
            GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG -> synchronized(
                PlayerFragment::class.java
            ) {
                Handler(Looper.getMainLooper()).post {
                    // Passing false means the dialog is never shown, so downloaded media never
                    // raises the no-connection alert.
                    if (event.isDownloaded) {
                        showPlayerNoConnectionAlertDialog(false)
                    } else if (configShowNoConnectionAlert()) {
                        // One-shot gate: only the first reply after an action that armed it shows
                        // the alert. Any previous dialog is dismissed first so two never stack,
                        // and clearing the gate stops repeated replies from reopening it.
                        if (isFirstTimeCallingAlert) {
                            UIUtil.dismissDialog(playerNoConnectionDialog)
                            showPlayerNoConnectionAlertDialog(true)
                            isFirstTimeCallingAlert = false
                        }
                    }
                }
            }
            // Opening chapters or bookmarks needs the product from the reply, and the !! throws if
            // it is missing.
            GET_PLAYER_DATA_TAG_CHAPTERS -> Handler(Looper.getMainLooper()).post { goToChaptersList(product!!, listId) }
            GET_PLAYER_DATA_TAG_BOOKMARKS -> Handler(Looper.getMainLooper()).post { goToBookmarkList(event.product!!) }
        }
    }

    /**
     * The icon flips at once, before the background add or remove finishes, and it is not reverted
     * if that call fails.
     */
    private fun addOrRemoveFromFavoriteForNews(newsItem: NewsItem) {
        if (MyNewsItemRepository.hasByNewsItemId(newsItem.newsItemId)) {
            removeFromFavoriteForNews(newsItem)
            setFavoriteButtonChecked(false)
        } else {
            addToFavoriteForNews(newsItem)
            setFavoriteButtonChecked(true)
        }
    }

    /**
     * Enables or disables every player control together and refreshes the skip labels and their
     * colours. alwaysLocked overrides the request, so only setPlayerLocked can truly unlock. The
     * lock button itself is never touched here, so it stays usable.
     */
    private fun lockControls(lock: Boolean) {
        var lock = lock

        // With the sticky lock on, state events that call lockControls(false) still keep the
        // player locked.
        if (alwaysLocked) {
            lock = true
        }

        this.locked = lock

        this.ivCenterImage?.isEnabled = !this.locked
        this.sbAudioProgress?.isEnabled = !this.locked
        this.btPrevious?.isEnabled = !this.locked
        this.btRewind?.isEnabled = !this.locked
        this.btPlay?.isEnabled = !this.locked
        this.btPause?.isEnabled = !this.locked
        this.btForward?.isEnabled = !this.locked
        this.btNext?.isEnabled = !this.locked
        this.btChaptersAndBookmarks?.isEnabled = !this.locked
        // The skip labels are rewritten from stored preferences on every call, which picks up
        // values saved by handleForwardRewindMenuClick.
        this.tvRewindTime?.text =
            SharedDataHelper.getPlayerRewindTime().toString()
        this.btSleep?.isEnabled = !this.locked
        this.btPlaybackSpeed?.isEnabled = !this.locked
        this.btAddBookmark?.isEnabled = !this.locked
        this.btAddOrRemoveToFavorite?.isEnabled = !this.locked
        this.btSpeed?.isEnabled = !this.locked
        this.btGoToMenu?.isEnabled = !this.locked
        this.btBookmarks?.isEnabled = !this.locked
        this.btClose?.isEnabled = !this.locked
        this.btChapters?.isEnabled = !this.locked

        if (!this.locked) {
            tvRewindTime?.setTextColor(Kite.color.get(textViewTimeEnabledColor)!!)
        } else {
            tvRewindTime?.setTextColor(
                Kite.color.get(
                    textViewTimeDisabledColor
                )!!
            )
        }

        this.tvForwardTime?.text =
            SharedDataHelper.getPlayerFowardTime().toString()

        if (!this.locked) {
            tvForwardTime?.setTextColor(
                Kite.color.get(
                    textViewTimeEnabledColor
                )!!
            )
        } else {
            tvForwardTime?.setTextColor(
                Kite.color.get(
                    textViewTimeDisabledColor
                )!!
            )
        }
    }

    /**
     * The null checks are redundant with ?. but harmless. Exactly one of play and pause ends up
     * visible.
     */
    private fun showPlayButton() {
        if (this.btPause != null) {
            this.btPause?.visibility = View.GONE
        }

        if (this.btPlay != null) {
            this.btPlay?.visibility = View.VISIBLE
        }
    }

    private fun showPauseButton() {
        if (this.btPlay != null) {
            this.btPlay?.visibility = View.GONE
        }

        if (this.btPause != null) {
            this.btPause?.visibility = View.VISIBLE
        }
    }

    /**
     * Chapter titles may contain HTML markup, so they are parsed in legacy mode and set as
     * spannable text. Null clears the view.
     */
    private fun setChapterTitleText(text: String?) {
        if (this.tvChapterTitle != null) {
            if (text != null) {
                this.tvChapterTitle?.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
            } else {
                this.tvChapterTitle?.text = ""
            }
        }
    }

    /**
     * Null becomes an empty string, so an old title never lingers.
     */
    private fun setProductTitleText(text: String?) {
        if (this.tvProductTitle != null) {
            if (text != null) {
                this.tvProductTitle?.text = text
            } else {
                this.tvProductTitle?.text = ""
            }
        }
    }

    private fun setProductAuthorText(text: String?) {
        if (this.tvProductAuthor != null) {
            if (text != null) {
                this.tvProductAuthor?.text = text
            } else {
                this.tvProductAuthor?.text = ""
            }
        }
    }

    private fun setCurrentTimeText(text: String?) {
        if (this.tvCurrentTime != null) {
            if (text != null) {
                this.tvCurrentTime?.text = text
            } else {
                this.tvCurrentTime?.text = ""
            }
        }
    }


    private fun setDurationTimeText(text: String?) {
        if (this.tvDurationTime != null) {
            if (text != null) {
                this.tvDurationTime?.text = text
            } else {
                this.tvDurationTime?.text = ""
            }
        }
    }

    /**
     * Both labels show the localized zero time until the first media update arrives.
     */
    private fun resetCurrentTimeAndDurationTime() {
        setCurrentTimeText(Kite.string.get(R.string.player_zero_time))
        setDurationTimeText(Kite.string.get(R.string.player_zero_time))
    }

    private fun resetCoverImage() {
        this.ivCenterImage?.setImageBitmap(null)
    }

    /**
     * Picks the cover URL and background colour, then loads the image asynchronously into the
     * centre view. The progress bar stays visible until the load succeeds or fails. With no
     * context or no product it does nothing.
     */
    protected fun setCoverImage(product: Product?, title: String?) {
        if (context == null || product == null) {
            return
        }

        // Without an image view, the loading indicator and overlay are hidden at once so no
        // spinner is left running.
        if (ivCenterImage == null) {
            UIUtil.changeVisibility(progressBar, View.GONE, true)
            UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
            return
        }

        UIUtil.changeVisibility(progressBar, View.VISIBLE, true)

        var productUrl: String

        // The chapter's own cover is used only when the last known chapter has a non-empty
        // coverImage; otherwise the product cover is used.
        if (this.chapter != null) {
            if (!TextUtils.isEmpty(this.chapter!!.coverImage)) {
                productUrl = AppUtil.getProductUrl(product, this.chapter)
            } else {
                productUrl = AppUtil.getProductUrl(product)
            }
        } else {
            productUrl = AppUtil.getProductUrl(product)
        }

        // A chapter colour is used only when UIUtil allows it and a chapter is known; every other
        // case uses the product's most common colour.
        if (UIUtil.useChapterColor(this.chapter)) {
            if (this.chapter != null) {
                setPlayerBackground(this.chapter!!.mostCommonColor)
            } else {
                setPlayerBackground(product.mostCommonColor)
            }
        } else {
            setPlayerBackground(product.mostCommonColor)
        }

        if (TextUtils.isEmpty(title)) {
            ivCenterImage?.contentDescription = ""
        } else {
            ivCenterImage?.contentDescription = title
        }

        // Product covers are letterboxed with FIT_CENTER, while radio covers are cropped.
        ivCenterImage?.scaleType = ImageView.ScaleType.FIT_CENTER

        // The placeholder is the product placeholder tinted grey while loading; failures show
        // coverImageDrawableForError. Both outcomes make the image visible and hide the overlay
        // and the progress bar.
        if (ivCenterImage != null) {
            val imageLoader = SingletonImageLoader.get(ivCenterImage!!.context)
            val request = ImageRequest.Builder(ivCenterImage!!.context)
                .data(productUrl)
                .target(ivCenterImage!!)
                .apply { placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800)) }
                .apply { error(coverImageDrawableForError) }
                .listener(
                    onStart = {},
                    onCancel = {},
                    onError = { request: ImageRequest, result: ErrorResult ->
                        UIUtil.changeVisibility(ivCenterImage, View.VISIBLE, true)
                        UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
                        UIUtil.changeVisibility(progressBar, View.GONE, true)
                    },
                    onSuccess = { request: ImageRequest, result: SuccessResult ->
                        UIUtil.changeVisibility(ivCenterImage, View.VISIBLE, true)
                        UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
                        UIUtil.changeVisibility(progressBar, View.GONE, true)
                    }
                )
                .build()

            // enqueue returns at once; the listener callbacks above finish the visibility changes
            // when the load ends.
            imageLoader.enqueue(request)
        }

    }

    /**
     * Loads a radio logo with CENTER_CROP into the centre view. The URL comes from UtilKotlin with
     * the "COVER" variant. Unlike product covers it does not show the progress bar or change the
     * background.
     */
    private fun setCoverImageForRadio(radioChannel: RadioChannel) {
        if (context == null || ivCenterImage == null) {
            return
        }

        if (context != null) {
            val productUrl =
                UtilKotlin.getRadioImageUrl(
                    radioChannel.image,
                    "COVER",
                    requireContext()
                )

            ivCenterImage?.scaleType = ImageView.ScaleType.CENTER_CROP

            if (ivCenterImage != null) {
                val imageLoader = SingletonImageLoader.get(ivCenterImage!!.context)
                var request = ImageRequest.Builder(ivCenterImage!!.context)
                    .data(productUrl)
                    .target(ivCenterImage!!)
                    .apply { scale(Scale.FIT) }
                    .apply { placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800)) }
                    .apply { error(coverImageDrawableForError) }
                    .listener(
                        onStart = {},
                        onCancel = {},
                        onError = { request: ImageRequest, result: ErrorResult ->
                            UIUtil.changeVisibility(ivCenterImage, View.VISIBLE, true)
                            UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
                            UIUtil.changeVisibility(progressBar, View.GONE, true)
                        },
                        onSuccess = { request: ImageRequest, result: SuccessResult ->
                            UIUtil.changeVisibility(ivCenterImage, View.VISIBLE, true)
                            UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
                            UIUtil.changeVisibility(progressBar, View.GONE, true)
                        }
                    )
                    .build()

                imageLoader.enqueue(request)
            }
        } else {
            UIUtil.changeVisibility(progressBar, View.GONE, true)
            UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
        }
    }

    /**
     * News always shows the fixed news logo on a black gradient, with no network load, so all
     * visibility changes happen immediately.
     */
    private fun setCoverImageForNews(title: String?) {
        if (context == null) {
            return
        }

        if (ivCenterImage == null) {
            UIUtil.changeVisibility(progressBar, View.GONE, true)
            UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
            return
        }

        ivCenterImage!!.setImageDrawable(Kite.drawable.get(R.drawable.ic_player_logo_news))

        setPlayerBackgroundForNews()

        UIUtil.changeVisibility(ivCenterImage, View.VISIBLE, true)
        UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
        UIUtil.changeVisibility(progressBar, View.GONE, true)

        if (TextUtils.isEmpty(title)) {
            if (ivCenterImage != null) {
                ivCenterImage!!.contentDescription = ""
            }
        } else {
            if (ivCenterImage != null) {
                ivCenterImage!!.contentDescription = title
            }
        }
    }

    protected open fun setPlayerBackground(color: String?) {
        // Empty or white colors fall back to black
        val playerBackground =
            if (color == null || color.isEmpty() || color.contains("FFFFFF")) "#000000" else color

        // Top-to-bottom gradient from the chosen colour to black; for example "#336699" fades into
        // black. Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        val colors = intArrayOf(Color.parseColor(playerBackground), Color.BLACK)

        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
        gradientDrawable.cornerRadius = 0f

        this.gradientBackground?.background = gradientDrawable

        // The seek bar track and thumb are tinted white so they stay readable on any background
        // colour.
        this.sbAudioProgress?.progressDrawable?.colorFilter =
            PorterDuffColorFilter(Kite.color.get(
                R.color.white)!!, PorterDuff.Mode.SRC_IN)
        this.sbAudioProgress?.thumb?.colorFilter =
            PorterDuffColorFilter(Kite.color.get(
                R.color.white)!!, PorterDuff.Mode.SRC_IN)
    }

    private fun setPlayerBackgroundForNews() {
        if (context != null) {
            val colors =
                intArrayOf(Kite.color.get(R.color.black)!!, Color.BLACK)
            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
            gradientDrawable.cornerRadius = 0f
            this.gradientBackground?.background = gradientDrawable
            this.sbAudioProgress?.progressDrawable?.colorFilter =
                PorterDuffColorFilter(Kite.color.get(R.color.white)!!, PorterDuff.Mode.SRC_IN)
            this.sbAudioProgress?.thumb?.colorFilter =
                PorterDuffColorFilter(Kite.color.get(R.color.white)!!, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Clears every text, progress and image field so nothing from the previous item shows while
     * the next one loads.
     */
    private fun resetAllControls() {
        setChapterTitleText("")
        setProductTitleText("")
        setProductAuthorText("")
        setProgress(0)
        resetCoverImage()
        resetCurrentTimeAndDurationTime()
    }

    private fun setProgress(value: Int) {
        this.sbAudioProgress?.progress = value
    }

    /**
     * Used while the user is seeking: only the labels move, and the progress bar and
     * timeToEndChapter stay untouched.
     */
    private fun setCurrentTimeAndDurationTime(currentPosition: Long, duration: Long) {
        if (this.tvCurrentTime != null) {
            val currentTimestamp =
                Utils.toClockTimestampInSecondsFormat(currentPosition)
            tvCurrentTime?.text = currentTimestamp
        }

        if (this.tvDurationTime != null) {
            val durationTimestamp =
                Utils.toClockTimestampInSecondsFormat(duration)
            tvDurationTime?.text = durationTimestamp
        }
    }


    /**
     * Normal progress path: it keeps timeToEndChapter current, applies a pending end-of-chapter
     * recompute, then moves the bar and the labels.
     */
    private fun setCurrentTimeAndDurationAndProgress(
        currentPosition: Long,
        duration: Long,
        progress: Int
    ) {
        // Reset on every tick so progress is always read as a 0 to 100 value, whatever max the
        // layout declares.
        this.sbAudioProgress?.max = 100
        timeToEndChapter = duration - currentPosition

        // The recompute must follow the timeToEndChapter update above. Otherwise it would use the
        // time left from before the seek.
        if (updateSleepTime) {
            setSleepTimeToEndChapter()
            updateSleepTime = false
        }

        setProgress(progress)

        if (this.tvCurrentTime != null) {
            val currentTimestamp =
                Utils.toClockTimestampInSecondsFormat(
                    currentPosition
                )
            tvCurrentTime?.text = currentTimestamp
        }

        if (this.tvDurationTime != null) {
            val durationTimestamp =
                Utils.toClockTimestampInSecondsFormat(duration)
            tvDurationTime?.text = durationTimestamp
        }
    }

    /**
     * Stores a bookmark at the current position immediately and then shows a small dialog. Tapping
     * the dialog opens the bookmark form for the saved row. Nothing happens in preview mode, with
     * a missing product or chapters, with an index of -1 or past the end, or when the customer
     * cannot access the product.
     */
    private fun addNewBookmark(
        product: Product?,
        chapters: ArrayList<ProductChapter>?,
        chapterIndex: Int,
        time: Long
    ) {
        if (!configShowBookmark()) {
            return
        }

        // Called from the ASYNC event thread, so the dialog and repository work run on the main
        // looper.
        Handler(Looper.getMainLooper()).post {
            if (chapters != null && chapterIndex != -1 && chapterIndex <= chapters.size - 1 && product != null) {
                if (CustomerSystemService.canAccessProduct(product).canAccess) {
                    val chapter = chapters[chapterIndex]
                    val dialog = Dialog(requireActivity(), R.style.AlertDialog_AddBookmarkDialog)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    dialog.setContentView(R.layout.toast_edit_text_bookmark)
                    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    val wlmp = dialog.window?.attributes
                    wlmp?.dimAmount = 0.25f
                    dialog.window?.attributes = wlmp
                    // The dim flag is cleared, the amount is set to 0.25, and the flag is added
                    // again, so the lighter dim takes effect with the new attributes.
                    dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

                    // The bookmark uses the chapter at chapterIndex, the product's catalog id and
                    // type, the position truncated to Int seconds, and the current customer token
                    // and time.
                    val bookmark =
                        LocalBookmark(
                            0, chapter.chapterId,
                            product.catalogId, product.catalogType,
                            time.toInt(), 0,
                            DateTime.getCurrentDateTime(), CustomerHelper.getToken(),
                            "", 0,
                            false,
                            false,
                            "audio",
                            HashMap<String, String>(),
                            DateTime.getCurrentDateTime(),
                            DateTime.getCurrentDateTime()
                        )
                    // The insert happens before the dialog appears, so the bookmark exists even if
                    // the user never taps the dialog.
                    val id = BookmarkRepository.insert(bookmark)
                    val savedBookmark = BookmarkRepository.findById(id)
                    val bookmarkAdded = AddBookmarkTimer(this, dialog, id)
                    val newBookmarkContainer =
                        dialog.findViewById<View>(R.id.new_bookmark_container) as FrameLayout
                    // Tapping pauses playback and opens the form in CREATE mode for the saved
                    // bookmark. Any exception, including a missing saved row or a detached
                    // fragment, is printed and swallowed.
                    newBookmarkContainer.setOnClickListener {
                        try {
                            PlayerUtil.pause(false)

                            val context: Context = requireContext()
                            startActivity(
                                ProductBookmarkFormActivity.newIntent(
                                    context,
                                    FormMethodEnum.CREATE,
                                    product,
                                    chapter,
                                    savedBookmark!!
                                )
                            )
                        } catch (ex: java.lang.Exception) {
                            ex.printStackTrace()
                        }
                    }
                    bookmarkAdded.start()

                    // show() failures, such as an activity that is already finishing, are ignored,
                    // so the bookmark stays saved without a dialog.
                    try {
                        dialog.show()
                    } catch (e: java.lang.Exception) {
                    }
                }
            }
        }
    }

    private fun configShowBookmark(): Boolean {
        return !this.previewMode
    }

    /**
     * Catalog sleep menu: position 0 sets the timer to the end of the chapter. Positions 1 to 5
     * set fixed durations in milliseconds: 600000 (10 min), 900000 (15 min), 1800000 (30 min),
     * 2700000 (45 min) and 3600000 (60 min). Each choice cancels the running timer before starting
     * the new one. The added-time counter is cleared first.
     */
    protected fun openDialogSleepTimerWithEndChapter(position: Int) {
        timeAddedToSleepCountdown = 0

        when (position) {
            0 -> setSleepTimeToEndChapter()
            1 -> {
                selectedSleepTime = 600000L
                sumOfSleepTimeCountdown = selectedSleepTime
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            2 -> {
                selectedSleepTime = 900000L
                sumOfSleepTimeCountdown = selectedSleepTime
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            3 -> {
                selectedSleepTime = 1800000L
                sumOfSleepTimeCountdown = selectedSleepTime
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            4 -> {
                selectedSleepTime = 2700000L
                sumOfSleepTimeCountdown = selectedSleepTime
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            5 -> {
                selectedSleepTime = 3600000L
                sumOfSleepTimeCountdown = selectedSleepTime
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
        }
    }

    /**
     * Menu for content that is not a catalog item. It has no end-of-chapter row, so position 0 is
     * 600000 ms and position 4 is 3600000 ms, one less than the catalog positions for the same
     * durations.
     */
    protected fun openDialogSleepTimerWithoutEndChapter(position: Int) {
        timeAddedToSleepCountdown = 0

        when (position) {
            0 -> {
                selectedSleepTime = 600000L
                sumOfSleepTimeCountdown = selectedSleepTime
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            1 -> {
                selectedSleepTime = 900000L
                sumOfSleepTimeCountdown = selectedSleepTime
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            2 -> {
                selectedSleepTime = 1800000L
                sumOfSleepTimeCountdown = selectedSleepTime
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            3 -> {
                selectedSleepTime = 2700000L
                sumOfSleepTimeCountdown = selectedSleepTime
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            4 -> {
                selectedSleepTime = 3600000L
                sumOfSleepTimeCountdown = selectedSleepTime
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
        }
    }

    /**
     * Maps the dialog row to a playback rate from 0.75 to 3, applies it to the player, stores it
     * for later sessions and refreshes the label. It also clears timeAddedToSleepCountdown.
     */
    protected fun setSpeedValue(position: Int) {
        timeAddedToSleepCountdown = 0
        var speed = 0f

        when (position) {
            0 -> speed = 0.75f
            1 -> speed = 1f
            2 -> speed = 1.25f
            3 -> speed = 1.5f
            4 -> speed = 1.75f
            5 -> speed = 2f
            6 -> speed = 2.5f
            7 -> speed = 3f
        }

        PlayerUtil.changePlaybackSpeed(speed)
        SharedDataHelper.setPlayerSpeedValue(speed)
        showPlayerSpeed()
    }

    /**
     * A whole-number speed drops the fraction, so 2.0 shows "2x" while 1.5 shows "1.5x". Only
     * exactly "1x" gets the default colour; every other speed is highlighted. The label fades in
     * on each refresh.
     */
    private fun showPlayerSpeed() {
        val playerSpeedValue = SharedDataHelper.getPlayerSpeedValue()
        if (playerSpeedValue % 1 == 0f) {
            tvPlayerSpeed?.text = playerSpeedValue.roundToInt().toString() + "x"
        } else {
            tvPlayerSpeed?.text = playerSpeedValue.toString() + "x"
        }

        if (tvPlayerSpeed?.text == "1"+"x") {
            tvPlayerSpeed?.setTextColor(ContextCompat.getColor(requireContext(),
                textViewPlayerSpeedDefaultColor)
            )
        } else {
            tvPlayerSpeed?.setTextColor(ContextCompat.getColor(requireContext(),
                textViewPlayerSpeedChangedColor)
            )
        }

        val fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        tvPlayerSpeed?.startAnimation(fadeAnimation)
    }

    /**
     * Lets the user extend the running sleep timer. The first option is preselected, and OK reads
     * whichever option is checked when it is pressed.
     */
    private fun showAddMoreSleepTimeDialog() {
        AlertDialog.Builder(this.activity)
            .setTitle(Kite.string.get(R.string.player_fragment_dialog_sleep_more_time_choices))
            .setSingleChoiceItems(R.array.time_to_sleep_add_time_options, 0) { dialog, which -> }
            .setPositiveButton(Kite.string.get(R.string.dialog_ok_button)) { dialog, which ->
                when ((dialog as AlertDialog).listView.checkedItemPosition) {
                    // Adds the choice to the running total and restarts the timer from that total.
                    // For example, a 600000 ms timer extended by 600000 restarts at 1200000 ms.
                    // The added amount is also kept alone for the end-of-chapter recompute.
                    0 -> {
                        timeAddedToSleepCountdown = 600000L
                        sumOfSleepTimeCountdown += 600000L
                        PlayerUtil.cancelSleepTimer()
                        PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
                    }
                    1 -> {
                        timeAddedToSleepCountdown = 900000L
                        sumOfSleepTimeCountdown += 900000L
                        PlayerUtil.cancelSleepTimer()
                        PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
                    }
                    2 -> {
                        timeAddedToSleepCountdown = 1800000L
                        sumOfSleepTimeCountdown += 1800000L
                        PlayerUtil.cancelSleepTimer()
                        PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
                    }
                    3 -> {
                        timeAddedToSleepCountdown = 2700000L
                        sumOfSleepTimeCountdown += 2700000L
                        PlayerUtil.cancelSleepTimer()
                        PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
                    }
                    4 -> {
                        timeAddedToSleepCountdown = 3600000L
                        sumOfSleepTimeCountdown += 3600000L
                        PlayerUtil.cancelSleepTimer()
                        PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
                    }
                }
            }.setNegativeButton(Kite.string.get(R.string.dialog_cancel_button)) { dialog, which ->
                dialog.dismiss()
            }.show()
    }

    /**
     * Restarts the timer at the time left in the chapter plus the last added amount, passing true
     * to startSleepTimer, and resumes playback if paused. Example: duration 1800000, position
     * 600000 and nothing added start the timer at 1200000 ms.
     */
    private fun setSleepTimeToEndChapter() {
        selectedSleepTime = timeToEndChapter
        sumOfSleepTimeCountdown =
            selectedSleepTime + timeAddedToSleepCountdown
        PlayerUtil.cancelSleepTimer()
        PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, true)

        // A paused player would never reach the chapter end, so choosing this mode also resumes
        // playback.
        if (Application.instance.playerData.playerState === PlayerStateEnum.PAUSED) {
            PlayerUtil.play(actionPlaySource)
        }
    }

    /**
     * POSTING delivers on whatever thread posted the event, so these view updates assume the sleep
     * timer posts from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventSleepTimerChanged(event: EventSleepTimerChanged) {
        event.let {
            tvCountDown?.text =
                ""+String.format(Locale.getDefault(),
                    FORMAT,
                    TimeUnit.MILLISECONDS.toHours(it.millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(it.millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(it.millisUntilFinished)
                    ),
                    TimeUnit.MILLISECONDS.toSeconds(it.millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(
                            it.millisUntilFinished
                        )
                    )
                )

            tvCountDown?.setOnClickListener { showAddMoreSleepTimeDialog() }

            // The event decides visibility here, unlike the media handler, which always forces the
            // countdown on in end-of-chapter mode.
            showCountDown = event.isCanShow
            setShowCountDown()
        }
    }

    /**
     * When the player service has nothing loaded for the current content type, the host activity
     * is closed. Otherwise status() is requested to refresh the screen. Content of no known type
     * also closes the activity.
     */
    override fun onResume() {
        super.onResume()


        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                PlayerUtil.status()
            } else {
                if (activity != null) {
                    activity!!.finish()
                }
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                PlayerUtil.status()
            } else {
                if (activity != null) {
                    activity!!.finish()
                }
            }
        } else if (Application.instance.playerData.isRadio) {
            if (PlayerBackgroundService.hasRadioLoaded()) {
                PlayerUtil.status()
            } else {
                if (activity != null) {
                    activity!!.finish()
                }
            }
        } else if (!Application.instance.playerData.isCatalogItem && !Application.instance.playerData.isNewsItem && !Application.instance.playerData.isRadio) {
            // Reached only when none of the three content flags is set.
            if (activity != null) {
                (activity as Activity).finish()
            }
        }
    }

    /**
     * Rewind arms the one-shot no-connection gate after its data request, like play, next and
     * previous.
     */
    private fun actionRewind(rewindValue: Int) {
        PlayerUtil.rewind(rewindValue)
        PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
        isFirstTimeCallingAlert = true
    }

    /**
     * Forward requests the connection check but does not set isFirstTimeCallingAlert, so its reply
     * shows the alert only if an earlier action left the gate armed.
     */
    private fun actionForward(forwardValue: Int) {
        PlayerUtil.forward(forwardValue)
        PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
    }

    private fun setRewindText(value: String) {
        this.tvRewindTime?.text = value
    }

    private fun setForwardText(value: String) {
        this.tvForwardTime?.text = value
    }

    /**
     * Called with the chosen skip amount. It updates the label, performs one skip of that amount
     * at once, and saves the amount so later single taps use it.
     */
    internal fun handleForwardRewindMenuClick(selectedText: String, selectValue: Int, forwardRewindEnum: ForwardRewindEnum) {

        if (forwardRewindEnum === ForwardRewindEnum.FORWARD) {
            setForwardText(selectedText)
            actionForward(selectValue)
            SharedDataHelper.setPlayerFowardTime(selectValue)
        } else {
            setRewindText(selectedText)
            actionRewind(selectValue)
            SharedDataHelper.setPlayerRewindTime(selectValue)
        }
    }

    /**
     * Opens the preview web popup only during preview playback of something that is not a podcast,
     * or when the event carries no product. configShowPopupWeb lets subclasses turn it off.
     */
    private fun showPopupWeb(event: EventPlayerStateChanged) {
        if (configShowPopupWeb()) {
            val product = event.product
            if (event.previewMode && (product == null || !ProductHelper.isPodcastType(product))) {
                PopupWebSystemService.open(
                    context,
                    "listen-preview",
                    false,
                    ReferenceAction("player", "player"),
                    ReferenceScreen(
                        getScreenTypeForAnalytics(),
                        getScreenNameForAnalytics()
                    ),
                    ReferenceAction("product-preview", "pricing-page"),
                    ReferenceScreen(
                        getScreenTypeForAnalytics(),
                        getScreenNameForAnalytics()
                    ), null
                )
            }
        }
    }

    /**
     * The add runs off the main thread. The analytics event is sent before the add, so it fires even
     * if the add fails.
     */
    private fun addToFavorite(product: Product) {
        launch(context = Dispatchers.IO) {
            AppEvents.onAddToList(ReferenceProduct(product.catalogId, product.catalogType, product.title, product.analyticsCategoryName, product.analyticsSubcategoryName, product.catalogPlus))
            // The add is scoped to listId, and the toast appears only if the service reports the
            // item as added while the fragment still has a context.
            val data = MyProductSystemService.add(product.catalogId, 0, listId, false)
            withContext(Dispatchers.Main) {
                if (data.added && context != null) {
                    Toast.makeText(context, Kite.string[R.string.favorite_added], Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The add runs off the main thread. The toast and list refresh happen on the main thread, and
     * only when the add succeeded.
     */
    private fun addToFavoriteForNews(newsItem: NewsItem) {
        launch(context = Dispatchers.IO) {
            val data = MyNewsSystemService.add(newsItem.newsItemId, CustomerHelper.getToken())
            withContext(Dispatchers.Main) {
                if (data.added && context != null) {
                    Toast.makeText(context, Kite.string[R.string.favorite_added], Toast.LENGTH_SHORT).show()
                    EventBus.getDefault().post(EventUpdateNewsItemList())
                }
            }
        }
    }

    /**
     * Sends the analytics event, stops any queued download for this catalog item in the current
     * list, then removes the favorite on the IO dispatcher. The toast appears only after a
     * successful removal.
     */
    private fun removeFromFavorite(product: Product) {
        launch(context = Dispatchers.IO) {
            AppEvents.onRemoveFromList(ReferenceProduct(product.catalogId, product.catalogType, product.title, product.analyticsCategoryName, product.analyticsSubcategoryName, product.catalogPlus))
            // The queue entry is looked up with the same listId used for the removal, so downloads
            // queued under another list are left running.
            val listItem = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, 0, listId, product.engine)
            DownloadBackgroundService.actionStop(Application.instance, listItem.id)
            val data = MyProductSystemService.remove(product.catalogId, 0, listId)
            withContext(Dispatchers.Main) {
                if (data.removed && context != null) {
                    Toast.makeText(context, Kite.string[R.string.favorite_deleted], Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun removeFromFavoriteForNews(newsItem: NewsItem) {
        launch(context = Dispatchers.IO) {
            val newsItemIds: ArrayList<Long> = ArrayList()
            newsItemIds.add(newsItem.newsItemId)

            // The single id is wrapped in a list because the service removes news items in
            // batches.
            val data = MyNewsSystemService.removeByList(
                newsItemIds,
                CustomerHelper.getToken()
            )

            withContext(Dispatchers.Main) {
                // The toast and list refresh are skipped when nothing was removed or the fragment
                // is detached.
                if (data.removed && context != null) {
                    Toast.makeText(context, Kite.string[R.string.favorite_deleted], Toast.LENGTH_SHORT).show()
                    EventBus.getDefault().post(EventUpdateNewsItemList())
                }
            }
        }
    }

    /**
     * Changes only the icon; the stored favorite state is decided by the repositories and
     * services.
     */
    private fun setFavoriteButtonChecked(checked: Boolean) {
        if (checked) {
            this.btAddOrRemoveToFavorite?.setImageResource(playerAddedToMyProductListButtonIconRes)
        } else {
            this.btAddOrRemoveToFavorite?.setImageResource(playerRemoveFromMyProductListButtonIconRes)
        }
    }

    private fun showFavoriteButton(show: Boolean) {
        if (show) {
            this.btAddOrRemoveToFavorite?.visibility = View.VISIBLE
        } else {
            this.btAddOrRemoveToFavorite?.visibility = View.GONE
        }
    }

    /**
     * Sets the sticky lock that lockControls honours, swaps the lock icon, then applies it.
     * Passing false is the only way to lift a lock set this way.
     */
    protected open fun setPlayerLocked(playerLocked: Boolean) {
        alwaysLocked = playerLocked

        if (playerLocked) {
            this.btLock?.setImageResource(playerLockedButtonIconRes)
        } else {
            this.btLock?.setImageResource(playerUnlockedButtonIconRes)
        }

        lockControls(alwaysLocked)
    }

    /**
     * The favorite is toggled based on whether the product is already stored for this listId, and
     * the icon flips at once.
     */
    private fun addOrRemoveFromFavorite(product: Product) {
        if (MyProductRepository.hasByCatalogIdAndListId(
                product.catalogId,
                listId
            )
        ) {
            removeFromFavorite(product)
            setFavoriteButtonChecked(false)
        } else {
            addToFavorite(product)
            setFavoriteButtonChecked(true)
        }
    }

    /**
     * Queues the product for download under listId with player references for analytics. Success
     * shows a toast; errors are ignored.
     */
    protected fun startDownload(product: Product) {
        if (!configShowDownload()) {
            return
        }
        DownloadSystemService.download(
            requireContext(),
            product,
            0L,
            "Player",
            listId,
            ReferenceAction("player", "player"),
            ReferenceScreen(
                getScreenTypeForAnalytics(),
                getScreenNameForAnalytics()
            ), null,
            ReferenceAction("player", "pricing-page"),
            ReferenceScreen(
                getScreenTypeForAnalytics(),
                getScreenNameForAnalytics()
            ),
            object : DownloadSystemServiceDownloadListener {
                override fun onSuccess() {
                    Toast.makeText(
                        context,
                        Kite.string.get(R.string.download_add_on_queue),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onError() {}
            })
    }

    /**
     * Same as startDownload for a news item, without a list id or pricing references.
     */
    protected fun startDownloadNewsItem(newsItem: NewsItem) {
        if (!configShowDownload()) {
            return
        }

        DownloadSystemService.downloadNewsItem(
            requireContext(),
            newsItem,
            0L,
            ReferenceAction("player", "player"),
            ReferenceScreen(
                getScreenTypeForAnalytics(),
                getScreenNameForAnalytics()
            ),
            object : DownloadSystemServiceDownloadListener {
                override fun onSuccess() {
                    Toast.makeText(
                        context,
                        Kite.string.get(R.string.download_add_on_queue),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onError() {}
            })
    }

    /**
     * Base behaviour keeps the lock button invisible but laid out; subclasses override this to
     * show it.
     */
    protected open fun showLockButton() {
        this.btLock?.visibility = View.INVISIBLE
    }

    protected open fun showBookmarkButton() {
        this.btBookmarks?.visibility = View.VISIBLE
        this.btAddBookmark?.visibility = View.VISIBLE
    }

    protected open fun showMenuButton() {
        this.btGoToMenu?.visibility = View.VISIBLE
    }

    /**
     * Single factory for the speed, sleep and skip dialogs, so a subclass can swap the dialog type
     * for all three.
     */
    protected open fun createPlayerDialog(dialogType: PlayerDialogEnum, s: String, options: ArrayList<String>): PlayerDialogFragment {
        return PlayerDialogFragment.newInstance(dialogType, s, options)
    }

    /**
     * Shows or hides the sleep container and tints the sleep icon to match. Nothing changes when
     * the container already has the target visibility, so repeated ticks do not reapply the
     * filter.
     */
    protected open fun setShowCountDown() {
        if (showCountDown) {
            if (sleepContainer != null && sleepContainer!!.visibility != View.VISIBLE) {
                sleepContainer!!.visibility = View.VISIBLE
                if (btSleep != null) {
                    if (btSleep!!.drawable != null) {
                        btSleep!!.drawable.colorFilter =
                            PorterDuffColorFilter(
                                Kite.color.get(R.color.colorPrimary)!!,
                                PorterDuff.Mode.SRC_ATOP
                            )
                    }
                }
            }
        } else {
            if (sleepContainer != null && sleepContainer!!.visibility != View.GONE) {
                sleepContainer!!.visibility = View.GONE
                if (btSleep != null) {
                    if (btSleep!!.drawable != null) {
                        btSleep!!.drawable.colorFilter = PorterDuffColorFilter(
                            Kite.color.get(R.color.white)!!,
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                }
            }
        }
    }

    private fun showChapterListButton() {
        this.btChapters?.visibility = View.VISIBLE
    }

    private fun hideBookmarkButton() {
        this.btBookmarks?.visibility = View.GONE
        this.btAddBookmark?.visibility = View.GONE
    }

    private fun hideMenuButton() {
        this.btGoToMenu?.visibility = View.GONE
    }

    protected fun hideChapterListButton() {
        this.btChapters?.visibility = View.GONE
    }

    /**
     * Enabling also restores full opacity; disabling dims to half opacity. The next-chapter button
     * moves together with the chapter-list button.
     */
    protected fun enabledChapterButtons() {
        this.btChapters?.isEnabled = true
        this.btChapters?.alpha = 1f
        this.btNext?.isEnabled = true
        this.btNext?.alpha = 1f
    }

    private fun disableChapterButtons() {
        this.btChapters?.isEnabled = false
        this.btChapters?.alpha = 0.5f
        this.btNext?.isEnabled = false
        this.btNext?.alpha = 0.5f
    }

    /**
     * Visible but dimmed buttons signal unavailability, rather than hiding them.
     */
    protected fun enabledBookmarkButtons() {
        this.btBookmarks?.isEnabled = true
        this.btBookmarks?.alpha = 1f
        this.btAddBookmark?.isEnabled = true
        this.btAddBookmark?.alpha = 1f
    }

    private fun disableBookmarkButtons() {
        this.btBookmarks?.isEnabled = false
        this.btBookmarks?.alpha = 0.5f
        this.btAddBookmark?.isEnabled = false
        this.btAddBookmark?.alpha = 0.5f
    }

    /**
     * Opens the kids dialog tagged with SOURCE_EXIT so the listener can tell where it came from.
     */
    protected open fun showParentalDialog() {

        kidsDialogFragment = KidsDialogFragment()
        kidsDialogFragment?.source = SOURCE_EXIT
        kidsDialogFragment?.show(this.childFragmentManager, "dialog")
    }

    /**
     * Does nothing unless the network is actually down and show is true. The dialog is not
     * cancelable and is stored so that a later connect event or alert request can dismiss it.
     */
    private fun showPlayerNoConnectionAlertDialog(show: Boolean) {
        if (!Utils.isNetworkAvailable && show) {
            val alertDialog = AlertDialog.Builder(activity)
            alertDialog.setMessage(Kite.string.get(R.string.alert_for_no_internet_player))
            alertDialog.setCancelable(false)
            alertDialog.setPositiveButton(Kite.string.get(R.string.dialog_ok_button),
                object : DialogInterface.OnClickListener {

                    override fun onClick(arg0: DialogInterface, arg1: Int) {
                        arg0.dismiss()
                    }
                })

            playerNoConnectionDialog = alertDialog.create()
            UIUtil.showPlayerNoConnectionAlertDialog(playerNoConnectionDialog)
        }
    }

    /**
     * Closes the kids dialog and lifts every lock, including the sticky one.
     */
    fun dismissParentalControlDialog() {
        kidsDialogFragment?.dismiss()
        locked = false
        setPlayerLocked(false)
    }

    /**
     * On reconnect, any open no-connection dialog is dismissed. On disconnect, an alert is
     * requested only if none is showing and the gate is not already armed. This keeps repeated
     * network events from stacking requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventNetworkStateChanged(event: EventNetworkStateChanged) {
        if (event.isConnected) {
            if (UIUtil.checkIfAlertDialogIsShowing(playerNoConnectionDialog)) {
                Logger.d("DISMISS")

                UIUtil.dismissDialog(playerNoConnectionDialog)
            }
        } else {
            if (!UIUtil.checkIfAlertDialogIsShowing(playerNoConnectionDialog) && !isFirstTimeCallingAlert) {
                PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
                isFirstTimeCallingAlert = true
            }
        }
    }


    /**
     * These config hooks always allow their feature in this class and are private, so they act as
     * single points to gate each feature.
     */
    private fun configShowDownload(): Boolean {
        return true
    }

    private fun configShowNoConnectionAlert(): Boolean {
        return true
    }

    private fun configShowPlaybackSpeedDialog(): Boolean {
        return true
    }

    private fun configShowSleepTimerDialog(): Boolean {
        return true
    }
    override fun onCloseKidsDialogFragment(success: Boolean, source: Int) {

    }

    /**
     * Open so that variants can suppress the preview web popup.
     */
    protected open fun configShowPopupWeb(): Boolean {
        return true
    }

    /**
     * The tags are the strings handed to PlayerUtil.data and matched against EventPlayerData.tag
     * in processEventPlayerData. Each must stay unique, or two actions would fire for one reply.
     */
    companion object {

        const val SOURCE_EXIT = 1
        const val GET_PLAYER_DATA_TAG_SHOW_REWIND_MENU = "show-rewind-menu"
        const val GET_PLAYER_DATA_TAG_SHOW_FORWARD_MENU = "show-forward-menu"
        const val GET_PLAYER_DATA_TAG_SHOW_PLAYER_OPTIONS_MENU = "show-player-options-menu"
        const val GET_PLAYER_DATA_TAG_SHOW_PLAYBACK_TIME_DIALOG = "show-playback-time-dialog"
        const val GET_PLAYER_DATA_TAG_ADD_BOOKMARK = "add-bookmark"
        const val GET_PLAYER_DATA_TAG_ADD_REMOVE_FAVORITE = "add-remote-favorite"
        const val GET_PLAYER_DATA_TAG_SHOW_FAVORITE_BUTTON = "show-favorite-button"
        const val GET_PLAYER_DATA_TAG_SHOW_TIME_TO_SLEEP_DIALOG =
            "show-time-to-sleep-dialog"
        const val GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG =
            "show-no-internet-connection-dialog"
        const val GET_PLAYER_DATA_TAG_CHAPTERS = "chapters"
        const val GET_PLAYER_DATA_TAG_BOOKMARKS = "bookmarks"

        /**
         * Stores listId under the same "listId" key that onGetArguments reads back.
         */
        fun newInstance(listId: Long): PlayerFragment {
            val args = Bundle()
            args.putLong("listId", listId)

            val fragment = PlayerFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
