/*
 * Shows radio channels as rounded thumbnail images in a RecyclerView, loading each with Coil from
 * a URL built from the channel's thumbnail. The adapter holds the list and an optional listener,
 * and update swaps in a new list. Each row's holder reports clicks and finished image loads to the
 * listener with its adapter position, so the owner can open a channel or resize the list.
 */
package br.com.brisatia.ubookapp.ui.radio.detail.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.RadioImageTypeEnum
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin

import coil.load
import coil.transform.RoundedCornersTransformation

import com.brisatia.domain.RadioChannel

class RadioChannelListAdapter(
    context: Context,
    var list: List<RadioChannel>
) : RecyclerView.Adapter<RadioChannelListAdapter.ViewHolder>() {

    var listener: RadioChannelListAdapterListener? = null

    /**
     * Nullable and mutable, yet bind dereferences it with !!, so it must stay non-null while rows
     * are being bound.
     */
    var context: Context? = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_radio_category, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun update(data: List<RadioChannel>) {
        this.list = data
        // No diff is computed between old and new lists, so every row is rebound.
        this.notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val ivCategory: ImageView = itemView.findViewById(R.id.ivCategory)!!

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(radioChannel: RadioChannel) {
            // The URL is built from the thumbnail, the THUMBNAIL type's name and the adapter's
            // context.
            ivCategory.load(UtilKotlin.getRadioImageUrl(
                radioChannel.thumbnail,
                RadioImageTypeEnum.THUMBNAIL.name,
                context!!
            )) {
                placeholder(UIUtil.drawableColorChange(R.drawable.ic_radio_placeholder, R.color.grey_800))
                error(R.drawable.ic_no_image)
                // Once the image is loaded, the listener can adjust the list height to it
                listener(onSuccess = { _, _ ->
                    listener?.onUpdateHeightRecyclerView(ivCategory, adapterPosition)
                })
                transformations(RoundedCornersTransformation(25f))
            }
        }

        override fun onClick(view: View) {
            // adapterPosition can be RecyclerView.NO_POSITION if the row is no longer bound, so
            // listeners should check it before indexing.
            listener?.onOpenRadioChannelDetail(view, adapterPosition)
        }
    }
}
