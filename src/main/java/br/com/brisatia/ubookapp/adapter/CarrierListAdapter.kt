/*
 * Lists the carriers of one country, showing each carrier's name, its price text and an icon
 * loaded from a URL with Coil. The carrier list may be null, and then the adapter reports zero
 * rows. A tap sends the view and adapter position to listener, which callers assign directly.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.CarriersByCountry

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.brisatia.domain.CarrierListByCountryItem

class CarrierListAdapter(val context: Context, private val carrierByCountryListItem: CarriersByCountry) : RecyclerView.Adapter<CarrierListAdapter.ViewHolder>() {

    /**
     * Public and assigned directly instead of through a setter; while it is null, taps are
     * ignored.
     */
    var listener: CarrierListAdapterListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        val tvPrice: TextView? = itemView.findViewById(R.id.tvPrice)
        val ivIcon: ImageView? = itemView.findViewById(R.id.ivIcon)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            listener?.onItemClick(view, adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_carrier, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions come from getItemCount, which reads the same list, so get(position) stays in
        // range when the list is non-null.
        val current: CarrierListByCountryItem? = carrierByCountryListItem.carrierListByCountryItem?.get(position)

        // A null entry skips the whole bind, so none of the row's views are updated.
        if (current != null) {
            holder.tvTitle?.text = current.name
            holder.tvPrice?.text = current.price
            holder.ivIcon?.contentDescription = current.name

            holder.ivIcon?.let { ivIcon ->
                val loader: ImageLoader = Coil.imageLoader(ivIcon.context)

                // The same drawable is shown while the image loads and when loading fails. The
                // request targets the ImageView, so Coil places the result into it directly.
                val request = ImageRequest.Builder(ivIcon.context)
                    .data(current.imageUrl)
                    .target(ivIcon)
                    .placeholder(R.drawable.ic_no_image)
                    .error(R.drawable.ic_no_image)
                    .build()

                loader.enqueue(request)
            }
        }
    }

    /**
     * A null carrier list gives 0 rows.
     */
    override fun getItemCount() = carrierByCountryListItem.carrierListByCountryItem?.size ?: 0

    interface CarrierListAdapterListener {
        fun onItemClick(view: View, position: Int)
    }
}
