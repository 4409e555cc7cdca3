/*
 * Relays a tapped entry of the player's forward/rewind dialog to PlayerFragment, passing the
 * entry's text, its integer value and the direction fixed at construction.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.dialog.PlayerDialogFragment
import br.com.brisatia.ubookapp.enums.ForwardRewindEnum

class SkipRewindDialogListener(val forwardRewindEnum: ForwardRewindEnum,
                               val fragment: PlayerFragment, val forwardRewindOptions: MutableList<String>) :
    PlayerDialogFragment.DialogListerner {
        /**
         * Each entry must parse as an integer, so "30" yields 30; a non-numeric entry throws
         * NumberFormatException.
         */
        override fun onItemClick(position: Int) {
            if (forwardRewindEnum == ForwardRewindEnum.FORWARD) {
                fragment.handleForwardRewindMenuClick(forwardRewindOptions[position],
                    forwardRewindOptions[position].toInt(), ForwardRewindEnum.FORWARD)
            }
            else {
                fragment.handleForwardRewindMenuClick(forwardRewindOptions[position],
                    forwardRewindOptions[position].toInt(), ForwardRewindEnum.REWIND)
            }
        }
}
