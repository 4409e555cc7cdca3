/*
 * Fetches a radio channel's now-playing info, then on the main thread stores title and artist in
 * player data, posts EventNowPlayingChanged and calls PlayerUtil.status().
 */
package br.com.brisatia.ubookapp.backgroundservice

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventNowPlayingChanged
import br.com.brisatia.ubookapp.utils.PlayerUtil
import com.brisatia.domain.RadioChannel
import com.brisatia.systemservice.RadioSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

val loadNowPlaying: suspend (RadioChannel) -> Unit = { radioChannel: RadioChannel ->
    val response = RadioSystemService.getChannelNowPlaying(radioChannel)

    withContext(Dispatchers.Main) {
        // Both fields default to empty, so an invalid response clears any earlier song from player
        // data.
        var radioSongTitle = ""
        var radioSongArtist = ""

        if (response.nowPlaying.isValid) {
            radioSongTitle = response.nowPlaying.title
            radioSongArtist = response.nowPlaying.artist
        }

        val playerData = Application.getInstance().playerData
        playerData.radioSongTitle = radioSongTitle
        playerData.radioSongArtist = radioSongArtist

        // Posted only after both fields are set, so subscribers read the new title and artist.
        EventBus.getDefault().post(EventNowPlayingChanged())

        PlayerUtil.status()
    }

}
