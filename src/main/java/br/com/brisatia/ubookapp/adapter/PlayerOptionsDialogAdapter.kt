package br.com.brisatia.ubookapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.DialogOptions

import java.util.ArrayList

/**
 * Shows one row per option with its icon and title; clicks go to the listener if one is set.
 */
class PlayerOptionsDialogAdapter(private val dialogOptionsArrayList: ArrayList<DialogOptions>) : RecyclerView.Adapter<PlayerOptionsDialogAdapter.ViewHolder>() {

    var listener: PlayerOptionsListener? = null

    interface PlayerOptionsListener {
        //Called when each row is clicked
        fun onItemClick(v: View, position: Int)
    }

    // Stores and recycles views as they scroll off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val icon: ImageView? = itemView.findViewById(R.id.imIcon)
        val tvOptions: TextView? = itemView.findViewById(R.id.tvDialogOptions)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // The position is taken when the row is clicked and may be NO_POSITION during a
            // removal.
            listener?.onItemClick(v, absoluteAdapterPosition)
        }
    }

    // Usually involves inflating a layout from XML and returning the holder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_player_options_dialog, parent, false)
        return ViewHolder(view)
    }

    // Involves populating data into the item through holder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val options = dialogOptionsArrayList[position]

        // The icon must be a valid drawable resource id, since it is passed straight to
        // setImageResource.
        holder.icon?.setImageResource(options.icon)
        holder.tvOptions?.text = options.title
    }

    // Returns the total count of items in the list
    override fun getItemCount(): Int = dialogOptionsArrayList.size

}
