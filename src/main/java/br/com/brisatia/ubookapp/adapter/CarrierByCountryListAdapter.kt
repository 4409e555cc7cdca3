/*
 * Lists countries by name and shows a marker on the single row whose position equals selectedItem.
 * A tap passes the view and position to the listener, but the adapter never changes selectedItem
 * itself. The caller has to update it and refresh the affected rows before the marker moves. The
 * row count is the size of the countries collection, and each name is looked up through
 * CarrierUtils.getByIndex.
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
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.CarriersByCountry
import br.com.brisatia.ubookapp.utils.CarrierUtils

import com.cioccarellia.kite.Kite
import com.brisatia.domain.CarrierListByCountry

class CarrierByCountryListAdapter(val context: Context, private val carrierByCountryList: CarrierListByCountry) : RecyclerView.Adapter<CarrierByCountryListAdapter.ViewHolder>() {

    private var listener: CarrierByCountryListAdapterListener? = null
    /**
     * Starts at 0, so the first country is marked until a caller changes it. A value outside the
     * list marks no row.
     */
    var selectedItem: Int = 0

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        val ivSelectedIcon: ImageView? = itemView.findViewById(R.id.ivIcon)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            listener?.onItemClick(view, adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_carrier_country, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // If getByIndex returns null for this position, the title is set to an empty string.
        val current: CarriersByCountry? = CarrierUtils.getByIndex(carrierByCountryList.countries, position)
        holder.tvTitle?.text = current?.country ?: ""
        holder.tvTitle?.setTextColor(Kite.color[Application.instance.appData.currentTheme.textColor])

        // Both branches set the visibility because views are recycled, and a reused row could
        // otherwise keep an old marker.
        if(position == selectedItem) {
            holder.ivSelectedIcon?.visibility = View.VISIBLE
        } else {
            holder.ivSelectedIcon?.visibility = View.GONE
        }
    }

    override fun getItemCount() = carrierByCountryList.countries.size

    fun setListener(listener: CarrierByCountryListAdapterListener) {
        this.listener = listener
    }

    interface CarrierByCountryListAdapterListener {
        fun onItemClick(view: View, position: Int)
    }
}
