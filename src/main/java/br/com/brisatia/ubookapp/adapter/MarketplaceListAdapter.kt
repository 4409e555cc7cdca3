/*
 * Lists marketplaces and finds each row's icon and title in the app's resources by building names
 * from the marketplace's fields. A tap hands the listener the Marketplace object itself rather
 * than a position, and taps on rows without a valid position are skipped.
 */
package br.com.brisatia.ubookapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application

import com.brisatia.domain.Marketplace

import java.util.ArrayList

class MarketplaceListAdapter(private val marketplaceList: ArrayList<Marketplace>) :
    RecyclerView.Adapter<MarketplaceListAdapter.ViewHolder>() {

    private var listener: OnItemClickListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * The non-null assertion fails when the holder is built if the inflated layout lacks this
         * view.
         */
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)!!
        var ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)!!

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition is -1 while the row is detached; such a tap is ignored.
            listener?.onItemClick(marketplaceList.getOrNull(adapterPosition) ?: return)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_marketplace_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val marketplace = marketplaceList[position]

        // Icon and title resources are resolved by name from the marketplace data
        val resId = Application.instance.resources.getIdentifier("ic_marketplace_${marketplace.imageResource}", "drawable", Application.instance.packageName)
        // For example, imageResource "a" looks up drawable ic_marketplace_a. getIdentifier returns
        // 0 when no resource has the built name, and setImageResource(0) then leaves the icon
        // empty.
        val resIdTitle = Application.instance.resources.getIdentifier("marketplace_title_${marketplace.title}", "string", Application.instance.packageName)

        holder.tvTitle.setText(resIdTitle)
        holder.ivIcon.setImageResource(resId)
        // The content description is the raw title field, not the localized string found above.
        holder.ivIcon.contentDescription = marketplace.title
    }

    override fun getItemCount() = marketplaceList.size

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Every position reports the same id, 0.
     */
    override fun getItemId(position: Int): Long {
        return 0L
    }

    interface OnItemClickListener {
        fun onItemClick(marketplace: Marketplace)
    }
}
