/*
 * Shows a list of option strings as RecyclerView rows and passes each row tap, with its adapter
 * position, to an optional listener. For the playback-speed dialog type, binding compares each
 * row's text with the stored player speed. The matching row is marked with a check icon, a text
 * colour and padding. Other dialog types show plain text only.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.PlayerDialogEnum

import com.cioccarellia.kite.Kite
import com.brisatia.helper.SharedDataHelper

import java.util.ArrayList

import kotlin.math.roundToInt

class PlayerDialogAdapter(private val context: Context, private val dialogType: PlayerDialogEnum, private val dialogOptions: ArrayList<String>) : RecyclerView.Adapter<PlayerDialogAdapter.ViewHolder>() {

    /**
     * Stays null until a caller sets it, and taps are ignored while it is null.
     */
    var listener: SpeedDialogListener? = null

    interface SpeedDialogListener {
        //Called when each row is clicked
        fun onItemClick(v: View, position: Int)
    }

    // Stores and recycles views as they scroll off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val tvDialogOptions: TextView? = itemView.findViewById(R.id.tvDialogOptions)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // absoluteAdapterPosition is RecyclerView.NO_POSITION when the holder is no longer
            // bound, and that value is passed on unchanged.
            listener?.onItemClick(v, absoluteAdapterPosition)
        }
    }

    // Usually involves inflating a layout from XML and returning the holder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_player_dialog, parent, false)
        return ViewHolder(view)
    }

    // Involves populating data into the item through holder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val speed = dialogOptions[position]

        holder.tvDialogOptions?.text = speed
        holder.tvDialogOptions?.textSize = 14f
        if (dialogType == PlayerDialogEnum.PLAYBACK_SPEED) {
            val value = SharedDataHelper.getPlayerSpeedValue()
            // The stored speed is formatted to match the row labels: whole values drop the
            // decimal, so 1.0 becomes "1x" while 1.5 stays "1.5x".
            if (speed == if ((value % 1f) == 0f) "${value.roundToInt()}x" else "${value}x") {
                // The "1x" row gets the white colour and the light check icon, and any other
                // selected speed gets the primary colour and the primary check icon.
                if (speed == "1x") {
                    holder.tvDialogOptions?.setTextColor(Kite.color[R.color.white])
                    holder.tvDialogOptions?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_dialog_color_light, 0)
                    holder.tvDialogOptions?.setPadding(48,0,12,0)
                } else {
                    holder.tvDialogOptions?.setTextColor(Kite.color[R.color.colorPrimary])
                    holder.tvDialogOptions?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_dialog_color_primary, 0)
                    holder.tvDialogOptions?.setPadding(48,0,12,0)
                }
            }
        }
    }

    // Returns the total count of items in the list
    override fun getItemCount(): Int {
        return dialogOptions.size
    }
}
