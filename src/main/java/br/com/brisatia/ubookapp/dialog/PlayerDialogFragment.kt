/*
 * Made through newInstance, which packs type, title and options into the arguments. onViewCreated
 * reads them back, sets the title and gives the options to PlayerDialogAdapter with this fragment
 * as its listener. A tap travels from the adapter to onItemClick here, then to the caller's
 * DialogListerner, and then closes the dialog. The caller's listener is held in a plain field, not
 * in the arguments, so after recreation it is null until setListener runs again, and a tap then
 * only closes the dialog.
 */
package br.com.brisatia.ubookapp.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.PlayerDialogAdapter
import br.com.brisatia.ubookapp.enums.PlayerDialogEnum
import com.cioccarellia.kite.Kite
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

/**
 * Player choice dialog (playback speed, sleep timer, skip/rewind length): a title over a list of
 * option strings. The clicked row's position goes to the listener and the dialog closes; callers
 * map the position back into the list they passed in. Open so the kids player can swap the look.
 */
open class PlayerDialogFragment : DialogFragment(), PlayerDialogAdapter.SpeedDialogListener {

    companion object {

        /**
         * Keys written by buildArguments and read in onViewCreated; both sides must use the same
         * strings.
         */
        private const val EXTRA_PARAM_TYPE = "type"
        private const val EXTRA_PARAM_TITLE = "title"
        private const val EXTRA_PARAM_ITEMS = "items"

        fun newInstance(type: PlayerDialogEnum, title: String, items: ArrayList<String>): PlayerDialogFragment {
            val dialog = PlayerDialogFragment()
            dialog.arguments = buildArguments(type, title, items)
            return dialog
        }

        /**
         * Type, title and options travel in the arguments bundle, so they come back when the
         * fragment is recreated. Shared with the kids dialog.
         */
        internal fun buildArguments(type: PlayerDialogEnum, title: String, items: ArrayList<String>): Bundle {
            val bundle = Bundle()
            // Stored by name and read back with valueOf, which throws on a name matching no
            // PlayerDialogEnum constant.
            bundle.putString(EXTRA_PARAM_TYPE, type.name)
            bundle.putString(EXTRA_PARAM_TITLE, title)
            bundle.putStringArrayList(EXTRA_PARAM_ITEMS, items)
            return bundle
        }
    }

    /**
     * Layout holding tvDialogTitle and rvDialogOptions; the kids dialog gives its own.
     */
    protected open val layoutId: Int
        get() = R.layout.fragment_player_dialog

    private var listener: DialogListerner? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // The title is drawn by the layout, so the window's own title bar is removed before
            // any content is added.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = arguments
        // Without arguments the dialog shows an empty speed list rather than failing.
        val type = args?.getString(EXTRA_PARAM_TYPE)?.let { PlayerDialogEnum.valueOf(it) } ?: PlayerDialogEnum.PLAYBACK_SPEED
        val items = args?.getStringArrayList(EXTRA_PARAM_ITEMS) ?: ArrayList()

        // An absent title sets null, which leaves the TextView empty.
        view.findViewById<TextView>(R.id.tvDialogTitle)?.text = args?.getString(EXTRA_PARAM_TITLE)

        view.findViewById<RecyclerView>(R.id.rvDialogOptions)?.let {
            it.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            // requireContext can be used here because onViewCreated only runs while the fragment
            // is attached to a context.
            it.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(requireContext()).color(Kite.color[R.color.grey_800]).build()
            )
            it.adapter = PlayerDialogAdapter(requireContext(), type, items).apply {
                // The adapter reports clicks to this fragment only; the caller never talks to the
                // adapter.
                listener = this@PlayerDialogFragment
            }
        }
    }

    fun setListener(listener: DialogListerner) {
        this.listener = listener
    }

    override fun onItemClick(v: View, position: Int) {
        // NO_POSITION comes from a row being removed; it indexes nothing in the callers' lists.
        if (position == RecyclerView.NO_POSITION) return
        // For items ["1x", "1.5x"], a tap on the second row gives position 1, which the caller
        // looks up in its own list. The listener runs before dismiss.
        listener?.onItemClick(position)
        dismiss()
    }

    interface DialogListerner {
        /**
         * Receives the index of the chosen option in the list given to newInstance.
         */
        fun onItemClick(position: Int)
    }
}
