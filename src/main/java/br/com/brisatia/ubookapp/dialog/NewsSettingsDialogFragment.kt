/*
 * Shows a themed settings dialog for one news item that lets the user toggle favorite and follow,
 * change brightness and font size, and download the item's audio. Initial values come from
 * newInstance's arguments or from saved state. onViewCreated copies them into fields and binds
 * views, then setupView renders those fields and setupListeners wires clicks that flip the fields,
 * notify the DialogListener and re-render. Download progress lives in downloadState: startDownload
 * moves it to PROCESSING and hands the dialog to the listener, then bus events matched by
 * newsItemId or notifyDownloadFinish move it on, and applyDownloadState redraws it. The bus
 * subscription exists only between onStart and onStop.
 */
package br.com.brisatia.ubookapp.dialog

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.DialogFragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByNewsItemId
import br.com.brisatia.ubookapp.event.NewsFavoriteEvent
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.enumerator.DownloadStateEnum

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements DialogDownloader so the host that started a download can report failure back through
 * notifyDownloadFinish.
 */
class NewsSettingsDialogFragment : DialogFragment(), DialogDownloader {

    //Views
    private var cbFollow: AppCompatCheckBox? = null
    private var cbFavorite: AppCompatCheckBox? = null
    private var sbBrightness: SeekBar? = null
    private var ivLowBrightness: ImageView? = null
    private var ivHighBrightness: ImageView? = null
    private var btDecreaseFontSize: AppCompatButton? = null
    private var btIncreaseFontSize: AppCompatButton? = null
    private var btCancel: AppCompatButton? = null
    private var dialogContainer: ViewGroup? = null
    private var btDownload: ImageView? = null
    private var tvDownload: TextView? = null
    private var tvFollow: TextView? = null
    /**
     * Wraps the follow checkbox and is hidden together with tvFollow when showChannel is false.
     */
    private var followContainer: View? = null
    private var tvFavorite: TextView? = null
    /**
     * Bound to R.id.pbProcess; it takes the download button's place while downloadState is
     * ON_QUEUE, PROCESSING or DOWNLOADING.
     */
    private var pbDownload: View? = null


    // Members
    private var isFollowing: Boolean = false
    private var isFavorite: Boolean = false
    private var brightness: Int = 0
    private var channelName: String? = null
    private var hasAudio: Boolean = false
    /**
     * Decides whether the follow row is shown; channelName is put into the follow or unfollow text
     * only when this is true.
     */
    private var showChannel: Boolean = false

    /**
     * Set through setListerner; if it is null when the view is created, setupListeners attaches no
     * click handlers, and only setupTheme's colour listeners are active.
     */
    private var listerner: DialogListener? = null
    /**
     * Assigned in onViewCreated; setupTheme and applyDownloadState read it, so neither may run
     * before that.
     */
    private lateinit var currentTheme : BaseTheme

    /**
     * Only DOWNLOADED survives the arguments and saved state. Any other value is stored as false
     * and comes back as NOT_ON_QUEUE, so a dialog recreated mid-download shows the plain download
     * button until a new event arrives.
     */
    private var downloadState = DownloadStateEnum.NOT_ON_QUEUE
    /**
     * Compared with event.queueItem.itemId to pick out this item's download events; it stays 0
     * when no bundle supplied an id.
     */
    private var newsItemId: Long = 0


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.news_details_settings_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cached here because setupView, through setupTheme and applyDownloadState, reads it just
        // below.
        currentTheme = Application.instance.appData.currentTheme

        // The saved state takes precedence over the arguments
        (savedInstanceState ?: arguments)?.let {
            isFollowing = it.getBoolean(FOLLOWING_PARAM)
            isFavorite = it.getBoolean(FAVORITE_PARAM)
            brightness = it.getInt(BRIGHTNESS_PARAM)
            channelName = it.getString(CHANNEL_NAME_PARAM)
            newsItemId = it.getLong(NEWS_ITEM_ID_PARAM)
            // A true flag maps to DOWNLOADED and false maps to NOT_ON_QUEUE; for example,
            // newInstance with hasDownload true opens with the checked icon and the downloaded
            // label.
            downloadState = if(it.getBoolean(DOWNLOAD_PARAM)) DownloadStateEnum.DOWNLOADED else DownloadStateEnum.NOT_ON_QUEUE
            hasAudio = it.getBoolean(AUDIO_PARAM)
            showChannel = it.getBoolean(SHOW_CHANNEL_PARAM)


            // Views are looked up only inside this block. With neither saved state nor arguments,
            // every view field stays null and nothing is rendered or wired.
            cbFavorite = view.findViewById(R.id.cbFavorite)
            tvFavorite = view.findViewById(R.id.tvFavorite)
            cbFollow = view.findViewById(R.id.cbFollow)
            tvFollow = view.findViewById(R.id.tvFollow)
            btDownload = view.findViewById(R.id.btDownload)
            tvDownload = view.findViewById(R.id.tvDownload)
            sbBrightness = view.findViewById(R.id.sbBrightness)
            btDecreaseFontSize = view.findViewById(R.id.btDecreaseFontSize)
            btIncreaseFontSize = view.findViewById(R.id.btIncreaseFontSize)
            btCancel = view.findViewById(R.id.btCancel)
            pbDownload = view.findViewById(R.id.pbProcess)
            ivHighBrightness = view.findViewById(R.id.ivHighBrightness)
            ivLowBrightness = view.findViewById(R.id.ivLowBrightness)
            dialogContainer = view.findViewById(R.id.dialogContainer)
            followContainer = view.findViewById(R.id.followContainer)



            // setupView runs before setupListeners, so applying the initial checked states and
            // seek bar progress never reaches the DialogListener.
            setupView()


            setupListeners()
        }

    }

    private fun setupView() {

        // Returns when the fragment has no view, because every later step touches views.
        view?:return

        // Runs on every render, so the checkbox change listeners and colour filters are replaced
        // each time.
        setupTheme()

        // The label names the action a click will take: remove when the item is already a
        // favorite, add otherwise.
        tvFavorite?.text = Kite.string[if(isFavorite) R.string.remove_from_my_list else R.string.add_to_my_list]
        cbFavorite?.isChecked = isFavorite

        // Se o card no qual o aulio está sendo exibido tem um canal associado, mostra a opção de seguir
        // Se não tem, remove a view e o texto da opção de seguir
        if(showChannel) {
            tvFollow?.text = String.format(
                Kite.string[if (isFollowing) R.string.news_detail_settings_unfollow else R.string.news_detail_settings_follow]
                , channelName
            )
            cbFollow?.isChecked = isFollowing
        } else {
            tvFollow?.visibility = View.GONE
            followContainer?.visibility = View.GONE
        }

        sbBrightness?.progress = brightness

        applyDownloadState()

        // Runs after setupTheme and the checked-state assignments above, so these tints override
        // whatever the change listeners applied while those states were set.
        cbFollow?.let { UIUtil.setCompoundButtonStateColor(it, Application.instance.appData.currentTheme.newsItemButtonColor) }
        cbFavorite?.let {
            it.isChecked = isFavorite
            if(isFavorite) {
                UIUtil.setCompoundButtonStateColor(it, Application.instance.appData.currentTheme.newsItemCheckedButtonColor)
            } else {
                UIUtil.setCompoundButtonStateColor(it, Application.instance.appData.currentTheme.newsItemButtonColor)
            }
        }

    }

    private fun setupTheme() {

        // Shared tint for labels, icons and buttons; the feature colour is kept for the seek bar
        // and the font-size arrows.
        val defaultColor = Kite.color[currentTheme.newsDetailDialogDefaultColor]

        tvFavorite?.setTextColor(defaultColor)

        // Recolours the box on every checked change, including the programmatic ones from
        // setupView and toggle().
        cbFavorite?.setOnCheckedChangeListener { buttonView, isChecked ->
            val color = if(isChecked) currentTheme.newsDetailDialogFeatureColor else currentTheme.newsDetailButtonColor
            UIUtil.setCompoundButtonStateColor(buttonView, color)
        }

        tvFollow?.setTextColor(defaultColor)

        cbFollow?.setOnCheckedChangeListener { buttonView, isChecked ->
            val color = if(isChecked) currentTheme.newsDetailDialogFeatureColor else currentTheme.newsDetailButtonColor
            UIUtil.setCompoundButtonStateColor(buttonView, color)
        }

        // SRC_IN replaces the drawable's pixels with the feature colour and keeps only their
        // shape, while the icons below use MULTIPLY, which blends with their own colours.
        sbBrightness?.progressDrawable?.colorFilter = PorterDuffColorFilter(Kite.color[currentTheme.newsDetailDialogFeatureColor], PorterDuff.Mode.SRC_IN)
        sbBrightness?.thumb?.colorFilter = PorterDuffColorFilter(Kite.color[currentTheme.newsDetailDialogFeatureColor], PorterDuff.Mode.SRC_IN)

        ivHighBrightness?.drawable?.colorFilter = PorterDuffColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY)

        ivLowBrightness?.drawable?.colorFilter = PorterDuffColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY)
        btIncreaseFontSize?.background?.colorFilter = PorterDuffColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY)
        btDecreaseFontSize?.background?.colorFilter = PorterDuffColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY)

        btDecreaseFontSize?.setTextColor(defaultColor)
        // The !! means the layout must contain both font-size buttons; a missing one throws
        // whenever the dialog renders.
        UIUtil.setTintedRightCompoundDrawable(btDecreaseFontSize!!, R.drawable.ic_arrow_drop_down, currentTheme.newsDetailDialogFeatureColor)
        ivLowBrightness?.drawable?.colorFilter = PorterDuffColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY)


        btCancel?.setTextColor(defaultColor)
        btCancel?.background?.colorFilter = PorterDuffColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY)


        btIncreaseFontSize?.background?.colorFilter = PorterDuffColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY)
        btIncreaseFontSize?.setTextColor(defaultColor)
        UIUtil.setTintedRightCompoundDrawable(btIncreaseFontSize!!, R.drawable.ic_arrow_drop_up, currentTheme.newsDetailDialogFeatureColor)

        dialogContainer?.setBackgroundColor(Kite.color[currentTheme.newsDetailDialogBackgroundColor])

        tvDownload?.setTextColor(defaultColor)

    }


    /**
     * These keys mirror the arguments, and this state wins over the arguments when the fragment
     * is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(FOLLOWING_PARAM, isFollowing)
        outState.putBoolean(FAVORITE_PARAM, isFavorite)
        outState.putInt(BRIGHTNESS_PARAM, brightness)
        outState.putString(CHANNEL_NAME_PARAM, channelName)
        outState.putLong(NEWS_ITEM_ID_PARAM, newsItemId)
        // Collapses every in-progress state to false (see downloadState).
        outState.putBoolean(DOWNLOAD_PARAM, downloadState == DownloadStateEnum.DOWNLOADED)
        outState.putBoolean(AUDIO_PARAM, hasAudio)
        outState.putBoolean(SHOW_CHANNEL_PARAM, showChannel)
    }

    override fun onStart() {
        super.onStart()

        // Registered only while started, so download events posted while the dialog is stopped are
        // not received.
        EventBus.getDefault().register(this)

    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)

    }

    /**
     * Delivered on the main thread because the handler updates views; events for other items fail
     * the id check and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadStateChanged(event: EventDownloadQueueItemStateChangedByNewsItemId) {

        if(event.queueItem.itemId == newsItemId) {
            downloadState = event.state
            applyDownloadState()

            // A finished download also marks the item as a favorite, which posts NewsFavoriteEvent
            // rather than calling DialogListener.onFavorite.
            if(event.state == DownloadStateEnum.DOWNLOADED) {
                Toast.makeText(Application.instance, Kite.string[R.string.news_download_complete], Toast.LENGTH_SHORT).show()
                markAsFavorite()

            }

            // ERROR stays in downloadState, and applyDownloadState draws it like NOT_ON_QUEUE, so
            // the download button can be tapped again.
            if(event.state == DownloadStateEnum.ERROR) {
                Toast.makeText(Application.instance, Kite.string[R.string.news_download_error], Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * This method add the news to the user's favorites. Its called when a news is downloaded
     */
    private fun markAsFavorite() {

        if(isFavorite) {
            // If the news is already a favorite, just returns
            return
        }

        // The field is set before setupView so the label and checkbox render as favorite; the new
        // flag is then posted for any bus subscriber.
        isFavorite = true
        setupView()
        EventBus.getDefault().post(NewsFavoriteEvent(true))

    }


    /**
     * Must be called before the dialog is shown: setupListeners reads it when the view is created.
     */
    fun setListerner(listener: DialogListener) {
        this.listerner = listener
    }

    private fun setupListeners() {

        // Every handler below is attached only if a listener exists, but each click reads
        // listerner again instead of using the captured value.
        listerner?.let {

            cbFavorite?.setOnClickListener {
                // A checkbox flips its own checked state before its click listener runs, so only
                // the field is flipped here, and setupView then realigns the label.
                isFavorite = !isFavorite
                listerner?.onFavorite(isFavorite)

                setupView()
            }

            tvFavorite?.setOnClickListener {
                isFavorite = !isFavorite
                // Clicking the label does not flip the box, so it is toggled by hand to match the
                // flipped field.
                cbFavorite?.toggle()
                listerner?.onFavorite(isFavorite)

                setupView()
            }


            cbFollow?.setOnClickListener {
                isFollowing = !isFollowing
                // Reports the checkbox state, which the click has already flipped, so it matches
                // the new isFollowing.
                listerner?.onFollow(cbFollow!!.isChecked)
                setupView()
            }

            tvFollow?.setOnClickListener {
                isFollowing = !isFollowing
                // toggle() runs before the listener call so that cbFollow.isChecked already holds
                // the new value.
                cbFollow?.toggle()
                listerner?.onFollow(cbFollow!!.isChecked)
                setupView()
            }

            btDownload?.setOnClickListener {
                startDownload()
            }

            tvDownload?.setOnClickListener {
                startDownload()
            }

            sbBrightness?.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Forwards every change, whether it comes from the user or from code, because
                    // fromUser is not checked.
                    brightness = progress
                    listerner?.onBrightnessChange(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }

            })

            // The dialog holds no font size of its own; each click is only forwarded.
            btDecreaseFontSize?.setOnClickListener {
                listerner?.onFontSizeDecrease()
            }

            btIncreaseFontSize?.setOnClickListener {
                listerner?.onFontSizeIncrease()
            }


            btCancel?.setOnClickListener {
                dismiss()
            }


        }

    }

    private fun startDownload() {
        // Taps are ignored once the item is downloaded; in any other state, including ON_QUEUE and
        // DOWNLOADING, the listener is asked again.
        if(downloadState != DownloadStateEnum.DOWNLOADED) {
            // PROCESSING is drawn before the listener is called, so the spinner appears at once;
            // later bus events or notifyDownloadFinish replace it.
            downloadState = DownloadStateEnum.PROCESSING
            applyDownloadState()

            listerner?.onDownload(this)
        }
    }

    private fun applyDownloadState() {

        // With hasAudio false, the button, spinner and label are all removed from the layout,
        // whatever downloadState holds.
        if (!hasAudio) {
            btDownload?.visibility = View.GONE
            pbDownload?.visibility = View.GONE
            tvDownload?.visibility = View.GONE
        } else {

            tvDownload?.setVisibility(View.VISIBLE)

            when (downloadState) {
                DownloadStateEnum.NOT_ON_QUEUE,
                DownloadStateEnum.DOWNLOADED_PARTIAL,
                DownloadStateEnum.ERROR -> {
                    pbDownload?.visibility = View.GONE
                    btDownload?.visibility = View.VISIBLE
                    btDownload?.setImageResource(R.drawable.ic_news_download_unchecked)
                    btDownload?.setColorFilter(Kite.color[currentTheme.newsDetailDialogDefaultColor], PorterDuff.Mode.MULTIPLY)
                    tvDownload?.text = Kite.string[R.string.news_download]
                }
                DownloadStateEnum.ON_QUEUE,
                DownloadStateEnum.PROCESSING,
                DownloadStateEnum.DOWNLOADING -> {

                    // INVISIBLE rather than GONE keeps the button's space in the layout while the
                    // spinner shows.
                    btDownload?.visibility = View.INVISIBLE
                    pbDownload?.visibility = View.VISIBLE

                    tvDownload?.text = Kite.string[R.string.news_downloading]

                }
                DownloadStateEnum.DOWNLOADED -> {
                    pbDownload?.visibility = View.GONE
                    btDownload?.visibility = View.VISIBLE
                    btDownload?.setImageResource(R.drawable.ic_news_download_checked)
                    // The checked icon shows in its own colours, unlike the tinted unchecked icon.
                    btDownload?.clearColorFilter()


                    tvDownload?.text = Kite.string[R.string.news_downloaded]

                }
            }

        }
    }

    /**
     * Only failure is handled here: it resets the state to NOT_ON_QUEUE so the download button
     * returns. Success is left to the DOWNLOADED bus event, which also shows the toast and marks
     * the favorite.
     */
    override fun notifyDownloadFinish(success: Boolean) {
        if(!success) {
            downloadState = DownloadStateEnum.NOT_ON_QUEUE
            applyDownloadState()
        }
    }


    companion object {

        /**
         * Keys shared by newInstance's arguments and onSaveInstanceState, so either bundle can
         * feed onViewCreated.
         */
        var FOLLOWING_PARAM = "following_param"
        var FAVORITE_PARAM = "favorite_param"
        var BRIGHTNESS_PARAM = "brightness_param"
        var CHANNEL_NAME_PARAM = "channel_name_param"
        var NEWS_ITEM_ID_PARAM = "news_item_id_param"
        var DOWNLOAD_PARAM = "download_param"
        var AUDIO_PARAM = "audio_param"
        var SHOW_CHANNEL_PARAM = "show_channel_param"

        /**
         * Builds the arguments bundle that onViewCreated reads; setListerner must still be called
         * on the result before it is shown.
         */
        @JvmStatic
        fun newInstance(following: Boolean, isFavorite: Boolean, brightness: Int, channelName: String?
                        , newsItemId: Long, hasDownload: Boolean, hasAudio: Boolean, showChannel: Boolean): NewsSettingsDialogFragment {

            val fragment = NewsSettingsDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean(FOLLOWING_PARAM, following)
            bundle.putBoolean(FAVORITE_PARAM, isFavorite)
            bundle.putInt(BRIGHTNESS_PARAM, brightness)
            bundle.putString(CHANNEL_NAME_PARAM, channelName)
            bundle.putLong(NEWS_ITEM_ID_PARAM, newsItemId)
            bundle.putBoolean(DOWNLOAD_PARAM, hasDownload)
            bundle.putBoolean(AUDIO_PARAM, hasAudio)
            bundle.putBoolean(SHOW_CHANNEL_PARAM, showChannel)


            fragment.arguments = bundle

            return fragment

        }
    }

    /**
     * Callbacks to the host. onFollow and onFavorite receive the value after the toggle, and
     * onDownload receives this dialog so the host can call notifyDownloadFinish.
     */
    interface DialogListener {
        fun onFollow(isFollowing: Boolean)
        fun onFavorite(isFavorite: Boolean)
        fun onBrightnessChange(value: Int)
        fun onFontSizeDecrease()
        fun onFontSizeIncrease()
        fun onDownload(dialogDownloader: DialogDownloader?)
    }

}
