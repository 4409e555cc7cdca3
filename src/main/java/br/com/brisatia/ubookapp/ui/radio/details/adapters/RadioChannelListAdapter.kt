/*
 * Feeds a RecyclerView with radio channels, one rounded thumbnail per row, and reports row events
 * to a single optional RadioChannelListAdapterListener. onBindViewHolder hands each channel to
 * ViewHolder.bind, which asks Coil to load the thumbnail URL built from the channel and the
 * context. When a load succeeds the listener is told, so it can resize the list around the image,
 * and a tap on a row reports the row's position. update swaps in a whole new list and redraws
 * every row.
 */
package br.com.brisatia.ubookapp.ui.radio.details.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.UtilKotlin
import coil3.load
import coil3.request.error
import coil3.request.placeholder
import coil3.request.transformations
import coil3.transform.RoundedCornersTransformation
import com.brisatia.domain.RadioChannel

class RadioChannelListAdapter(context : Context,
                              var list : List<RadioChannel>) : RecyclerView.Adapter<RadioChannelListAdapter.ViewHolder>() {

    var listener : RadioChannelListAdapterListener? = null

    /**
     * bind reads this with !!, so it must stay non-null for as long as rows are being bound, or
     * the next bind throws.
     */
    var context : Context? = context

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener
    {
        val ivCategory : ImageView = itemView.findViewById(R.id.ivCategory)!!

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(radioChannel: RadioChannel) {

            ivCategory.load(UtilKotlin.getRadioImageUrl(radioChannel.thumbnail, "THUMBNAIL", context!!)) {
                placeholder(R.drawable.ic_radio_placeholder)
                error(R.drawable.ic_radio_placeholder)
                transformations(RoundedCornersTransformation(25f))
                // Only a successful load reports back, passing the image view and the row's
                // position at that moment; errors, cancels and starts do nothing.
                listener(onSuccess =  { _, _ ->  // Image loaded.
                    listener?.onUpdateHeightRecyclerView(ivCategory, absoluteAdapterPosition)
                },onError = { _, _ ->
                }, onCancel = {

                }, onStart = {

                })
            }
        }

        override fun onClick(view: View) {
            // The position is read at tap time, so it follows moved rows; it is NO_POSITION (-1)
            // while the row is being removed, and that value is passed on unchanged.
            listener?.onOpenRadioChannelDetails(view, absoluteAdapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_radio_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun update(data : List<RadioChannel>)
    {
        this.list = data
        // Every row is rebound, so each visible thumbnail is loaded again and can trigger the
        // height callback again.
        notifyDataSetChanged()
    }
}
