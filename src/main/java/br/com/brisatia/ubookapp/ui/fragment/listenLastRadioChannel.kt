package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context

import br.com.brisatia.ubookapp.systemservice.PlayerSystemService

import com.brisatia.systemservice.RadioSystemServiceGetChannelData

/**
 * Starts playback of the channel carried in the fetched data, passing true and a listener built
 * from the same context.
 */
private fun listenLastRadioChannel(context: Context, data: RadioSystemServiceGetChannelData) {
    val lastChannel = data.channel

    PlayerSystemService.listenRadio(
        context,
        lastChannel,
        true,
        createRadioListener(context)
    )
}
