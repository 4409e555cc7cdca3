/*
 * Declares the callbacks that the radio player's listening flow reports back through: play
 * started, loading shown or hidden, errors, refused access, and building the music player intent.
 */
package br.com.brisatia.ubookapp.ui.radio.player.interfaces

import android.content.Context
import android.content.Intent

import com.brisatia.domain.RadioChannel

interface PlayerSystemServiceListenForRadioListener {
    fun onListen()
    fun getPlayerMusicIntent(context: Context, radioChannel: RadioChannel): Intent?
    fun onShowLoading()
    fun onHideLoading()
    fun onError(message: String)
    fun onCannotAccess()
}
