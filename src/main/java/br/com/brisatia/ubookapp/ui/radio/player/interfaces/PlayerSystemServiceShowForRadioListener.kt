/*
 * Declares one callback that builds the Intent opening the radio player for a given channel,
 * returning null when none is built.
 */
package br.com.brisatia.ubookapp.ui.radio.player.interfaces

import android.content.Context
import android.content.Intent

import com.brisatia.domain.RadioChannel

interface PlayerSystemServiceShowForRadioListener {
    fun getPlayerRadioIntent(context: Context, radioChannel: RadioChannel): Intent?
}
