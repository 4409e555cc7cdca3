/*
 * Builds its rows in onViewCreated from the previewMode argument and
 * EnvironmentUtil.canShareContent, passes them to PlayerOptionsDialogAdapter, and on a tap hands
 * the row index to the listener and closes. The index shifts with the rows present. With preview
 * off and sharing on, 0 is download, 1 is share and 2 is details; with preview on and sharing on,
 * 0 is share and 1 is details; with preview on and sharing off, only details remains, at 0. The
 * listener lives in a field, so after recreation it is null until setListener runs again.
 */
package br.com.brisatia.ubookapp.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.PlayerOptionsDialogAdapter
import br.com.brisatia.ubookapp.model.DialogOptions
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import com.cioccarellia.kite.Kite

/**
 * The player's "more" menu. Rows, in order: download (left out in preview mode), share (left out
 * where the build can't share content) and product details. The listener gets the row position,
 * which the player maps back with the same two conditions.
 */
class PlayerOptionsDialogFragment : DialogFragment(), PlayerOptionsDialogAdapter.PlayerOptionsListener {

    companion object {

        private const val EXTRA_PARAM_PREVIEW_MODE = "previewMode"

        fun newInstance(previewMode: Boolean): PlayerOptionsDialogFragment {
            val dialog = PlayerOptionsDialogFragment()
            val bundle = Bundle()
            // Kept in the arguments so the same rows come back when the fragment is recreated.
            bundle.putBoolean(EXTRA_PARAM_PREVIEW_MODE, previewMode)
            dialog.arguments = bundle
            return dialog
        }
    }

    private var listener: PlayerOptionsListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Window features must be set before any content is added.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_player_options_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments fall back to false, which keeps the download row.
        val previewMode = arguments?.getBoolean(EXTRA_PARAM_PREVIEW_MODE) ?: false

        val options = ArrayList<DialogOptions>()
        if (!previewMode) {
            options.add(DialogOptions(R.drawable.ic_product_download_unchecked, Kite.string.get(R.string.player_options_dialog_download)))
        }
        // Checked on every view creation, so a recreated menu follows the current answer.
        if (EnvironmentUtil.canShareContent()) {
            options.add(DialogOptions(R.drawable.ic_share, Kite.string.get(R.string.player_options_dialog_share)))
        }
        // Added last and without a condition, so details is always the final row.
        options.add(DialogOptions(R.drawable.ic_more_info, Kite.string.get(R.string.player_options_dialog_details)))

        view.findViewById<RecyclerView>(R.id.rvDialogOptions)?.let {
            it.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            it.adapter = PlayerOptionsDialogAdapter(options).apply {
                listener = this@PlayerOptionsDialogFragment
            }
        }
    }

    /**
     * Only read when a row is tapped; without a listener a tap just closes the menu.
     */
    fun setListener(listener: PlayerOptionsListener) {
        this.listener = listener
    }

    override fun onItemClick(v: View, position: Int) {
        // NO_POSITION comes from a row being removed; it matches no option.
        if (position == RecyclerView.NO_POSITION) return
        listener?.onItemClick(position)
        // Dismissed after every handled tap, so the listener cannot keep the menu open.
        dismiss()
    }

    interface PlayerOptionsListener {
        fun onItemClick(position: Int)
    }
}
