/*
 * Starts playback through PlayerUtil with the caller's play source, then passes the
 * "show-no-internet-connection-dialog" key to PlayerUtil.data, always in that order.
 */
package br.com.brisatia.ubookapp.ui.radio.player.viewmodels

import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.PlayerUtil

class RadioPlayerViewModel: BaseViewModel() {
    fun openPlayer(actionPlaySource: ActionPlaySourceEnum) {
        PlayerUtil.play(actionPlaySource = actionPlaySource)
        PlayerUtil.data("show-no-internet-connection-dialog")
    }
}
