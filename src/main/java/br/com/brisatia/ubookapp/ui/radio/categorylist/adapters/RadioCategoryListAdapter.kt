/*
 * Shows radio categories as a RecyclerView of rounded cover images and reports taps back through a
 * listener. Each row inflates list_item_radio_category, and bind builds the thumbnail URL with
 * UtilKotlin.getRadioImageUrl and loads it with Coil. update replaces the whole list and rebinds
 * every row. A tap passes the row's adapter position to the listener; while listener is null, taps
 * do nothing.
 */
package br.com.brisatia.ubookapp.ui.radio.categorylist.adapters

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
import com.brisatia.domain.RadioCategory

class RadioCategoryListAdapter(
    context: Context,
    var list: List<RadioCategory>
) :
    RecyclerView.Adapter<RadioCategoryListAdapter.ViewHolder>() {

    var listener: RadioCategoryListAdapterListener? = null

    /**
     * Nullable and reassignable, but bind dereferences it with !!, so it must be non-null whenever
     * rows are bound.
     */
    var context: Context? = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_radio_category, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun update(newList: List<RadioCategory>) {
        this.list = newList
        // Replaces the list and signals a full data change, so every visible row is rebound rather
        // than diffed.
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        private val ivCover: ImageView = itemView.findViewById(R.id.ivCategory)!!

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(radioCategory: RadioCategory) {
            ivCover.load(
                UtilKotlin.getRadioImageUrl(
                    radioCategory.thumbnail,
                    "THUMBNAIL",
                    context!!
                )
            ) {
                // The same drawable stands in both while loading and when the load fails.
                placeholder(R.drawable.ic_radio_placeholder)
                error(R.drawable.ic_radio_placeholder)
                // RadioCategoryListViewModel.openSubcategory uses this position as a direct index
                // into its list, so both must hold the same categories in the same order.
                transformations(RoundedCornersTransformation(25f))
            }
        }

        override fun onClick(view: View) {
            listener?.onOpenSubcategory(view, absoluteAdapterPosition)
        }
    }
}
