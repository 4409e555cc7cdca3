/*
 * Only the layout changes: newInstance builds the same bundle through buildArguments, and the
 * inherited onViewCreated and click handling run as they are.
 */
package br.com.brisatia.ubookapp.dialog

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.PlayerDialogEnum

/**
 * The player choice dialog in the kids look: same options and listener as PlayerDialogFragment,
 * drawn with the kids layout.
 */
class PlayerDialogKidsFragment : PlayerDialogFragment() {

    companion object {

        fun newInstance(type: PlayerDialogEnum, title: String, items: ArrayList<String>): PlayerDialogKidsFragment {
            val dialog = PlayerDialogKidsFragment()
            dialog.arguments = PlayerDialogFragment.buildArguments(type, title, items)
            return dialog
        }
    }

    /**
     * An id missing from this layout is skipped by the ?. lookups in onViewCreated.
     */
    override val layoutId: Int
        get() = R.layout.kids_fragment_player_dialog
}
