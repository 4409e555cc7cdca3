/*
 * Shows the radio player screen: createAll binds the views of fragment_player_radio, wires the
 * play, pause, close and sleep buttons, and reads the current channel from the application's
 * shared player data. The song title and artist also come from that shared player data.
 * showInfoNowPlaying refreshes them on three paths: once at creation when a channel exists, on
 * each EventNowPlayingChanged delivered on the main thread, and on every resume.
 */
package br.com.brisatia.ubookapp.ui.radio.player.views

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.viewModels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventNowPlayingChanged
import br.com.brisatia.ubookapp.extensions.setupBlur
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.PlayerFragment
import br.com.brisatia.ubookapp.ui.radio.player.viewmodels.RadioPlayerViewModel
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.domain.RadioChannel

import eightbitlab.com.blurview.BlurView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class RadioPlayerFragment: PlayerFragment() {

    companion object {
        /**
         * Stores listId as a Long under the "listId" argument key.
         */
        fun newInstance(listId: Long): RadioPlayerFragment {
            val args = Bundle()
            args.apply {
                putLong("listId", listId)
            }

            val fragment = RadioPlayerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Created lazily through the shared viewModelFactory and scoped to this fragment, so it is
     * first built on the first play tap.
     */
    private val viewModel: RadioPlayerViewModel by viewModels { viewModelFactory }
    var radioChannel: RadioChannel? = null
    var tvSong: TextView? = null
    var tvArtist: TextView? = null

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_player_radio
    }

    override fun getScreenNameForAnalytics(): String {
        // Before createAll sets radioChannel, or when no channel is set, string interpolation
        // yields "MusicPlayer (null)".
        return "MusicPlayer (${radioChannel?.title})"
    }

    override fun createAll(view: View) {
        UIUtil.setStatusBarConfiguration(activity, view, false)

        val blurLayout = view.findViewById<BlurView>(R.id.blurLayout)
        // Blur is set up only when the layout has blurLayout; the cast requires the root view to
        // be a ViewGroup.
        if (blurLayout != null) {
            blurLayout.setupBlur(view as ViewGroup)
        }

        btClose = view.findViewById(R.id.btClose)
        tvProductTitle = view.findViewById(R.id.tvProductTitle)
        tvChapterTitle = view.findViewById(R.id.tvChapterTitle)

        // The cast is non-null, so this throws if the layout lacks ivCenterImage.
        ivCenterImage = view.findViewById<View>(R.id.ivCenterImage) as ImageView
        btPlay = view.findViewById(R.id.btPlay)
        tvSong = view.findViewById(R.id.tvSong)
        tvArtist = view.findViewById(R.id.tvArtist)

        btPause = view.findViewById(R.id.btPause)
        btSleep = view.findViewById(R.id.btSleep)
        tvCountDown = view.findViewById(R.id.tvCountDown)
        sleepContainer = view.findViewById(R.id.sleepContainer)

        btPlay?.setOnClickListener {
            viewModel.openPlayer(actionPlaySource = actionPlaySource)

            isFirstTimeCallingAlert = true
        }
        btPause?.setOnClickListener {
            PlayerUtil.pause()
        }
        btClose?.setOnClickListener {
            // Close ends the whole host activity rather than removing only this fragment.
            activity?.finish()
        }
        btSleep?.setOnClickListener {
            PlayerUtil.data("show-time-to-sleep-dialog")
        }

        radioChannel = Application.instance.playerData.radioChannel

        // With no channel, nothing is shown at creation, but onResume still calls
        // showInfoNowPlaying.
        if (radioChannel != null) {
            showInfoNowPlaying()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventNowPlayingChanged(event: EventNowPlayingChanged) {
        showInfoNowPlaying()
    }

    private fun showInfoNowPlaying() {
        // When no radio is playing, the views keep whatever text they last showed.
        if (Application.instance.appData.hasRadioNowPlaying) {
            val nowPlayingSongTitle = Application.instance.playerData.radioSongTitle
            val nowPlayingSongArtist = Application.instance.playerData.radioSongArtist
            // A null title or artist becomes an empty string, so the matching view is cleared
            // rather than left stale.
            var songTitle = if (nowPlayingSongTitle != null) nowPlayingSongTitle else ""
            var songArtist = if (nowPlayingSongArtist != null) nowPlayingSongArtist else ""
            // The current view texts are read first so that each view is only rewritten when its
            // value differs; a missing view counts as empty.
            val previousTitle =
                if (tvSong != null) if (tvSong!!.getText() != null) tvSong!!.getText() else "" else ""
            val previousArtist =
                if (tvArtist != null) if (tvArtist!!.getText() != null) tvArtist!!.getText() else "" else ""
            val screenWidth = UIUtil.getScreenWidth()


            //SONG TITLE
            if (previousTitle != songTitle) {
                // Measures the title in pixels with the view's own paint. The view is selected
                // only when the title is wider than the screen: a 1200px title on a 1080px screen
                // is selected, a 900px one is not. A TextView marquee scrolls only while its view
                // is selected.
                val w = if (tvSong != null) tvSong!!.paint?.measureText(songTitle) else 0f
                if (tvSong != null) tvSong!!.setSelected(if (w != null) w > screenWidth else false)
                if (tvSong != null) tvSong!!.setText(songTitle)
            }

            //ARTIST TITLE
            if (previousArtist != songArtist) {
                // The artist gets no width check, so its selected state is never changed here.
                if (tvArtist != null) tvArtist!!.setText(songArtist)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the song info every time the fragment returns to the foreground, alongside the
        // event path.
        showInfoNowPlaying()
    }
}
