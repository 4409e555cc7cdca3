/*
 * Shows account options in a RecyclerView and draws each row in one of two ways, picked by the
 * item's type: a themed icon and title, or a centered message with no icon. Text and icon colors
 * are read from the application's current theme on every bind, so rebinding picks up a theme
 * change. A tap sends the tapped view and its adapter position to the one listener given through
 * setListener. The caller turns that position back into an entry of the list it passed in.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.AccountOptionItem

import com.cioccarellia.kite.Kite

import java.util.ArrayList

class AccountOptionsAdapter(
    val context: Context,
    private val options: ArrayList<AccountOptionItem>
) : RecyclerView.Adapter<AccountOptionsAdapter.ViewHolder>() {

    /**
     * Null until setListener is called, and taps made before then are dropped.
     */
    private var listener: AccountOptionsListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        val ivIcon: ImageView? = itemView.findViewById(R.id.ivIcon)

        var type: AccountOptionItem.Type? = null

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // The position is passed on unchanged, so the listener can receive
            // RecyclerView.NO_POSITION (-1) for a row that is being removed.
            listener?.onItemClick(view, adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The layout depends on the parent RecyclerView's id, not on the item's type. A list whose
        // id is listItemAccountOptionItem inflates only the cancel-message layout, and any other
        // list inflates only the default layout.
        val view = if (parent.id != R.id.listItemAccountOptionItem)
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_account_option_item, parent, false)
        else
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_account_option_item_cancel_message, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = options[position]

        if(item.type == AccountOptionItem.Type.DEFAULT) {
            holder.type = AccountOptionItem.Type.DEFAULT

            holder.tvTitle?.setText(item.title)
            holder.tvTitle?.setTextColor(Kite.color[Application.instance.appData.currentTheme.accountOptionItemTextColor])

            holder.ivIcon?.setImageResource(item.icon)
            holder.ivIcon?.contentDescription = item.title

            // The kids option keeps its icon's own colors, and every other option gets the theme's
            // icon tint.
            if(item.action != AccountOptionItem.Action.GO_TO_KIDS) {
                holder.ivIcon?.setColorFilter(Kite.color[Application.instance.appData.currentTheme.accountOptionItemIconColor])
            }
        } else {
            holder.type = AccountOptionItem.Type.CANCEL_MESSAGE

            // The title fills the width and is centered horizontally; -1 is RelativeLayout.TRUE.
            var params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1)

            holder.tvTitle?.layoutParams = params
            holder.tvTitle?.text = item.title
            holder.tvTitle?.gravity = Gravity.CENTER_HORIZONTAL
            holder.tvTitle?.setTextColor(Kite.color[Application.instance.appData.currentTheme.accountOptionItemTextColor])

            // Resource id 0 clears the icon so the message row shows only text.
            holder.ivIcon?.setImageResource(0)
        }
    }

    override fun getItemCount() = options.size

    fun setListener(listener: AccountOptionsListener) {
        this.listener = listener
    }

    interface AccountOptionsListener {
        fun onItemClick(view: View, position: Int)
    }
}
