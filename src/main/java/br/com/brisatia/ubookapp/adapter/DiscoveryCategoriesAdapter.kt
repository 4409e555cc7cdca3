/*
 * Shows category names in a RecyclerView list with a separator after every row but the last, and
 * reports the tapped row's category to listener. There are two click paths. Each ViewHolder
 * registers itself as click handler when created, and onBindViewHolder replaces that with a
 * single-click handler when a listener is already set at bind time. Both paths look the category
 * up by the holder's current position.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.OnSingleClickListener

import com.brisatia.domain.Category

import java.util.ArrayList

class DiscoveryCategoriesAdapter(protected val context: Context,
                                 protected val categoryList: ArrayList<Category>) : RecyclerView.Adapter<DiscoveryCategoriesAdapter.ViewHolder>() {
    var listener: DiscoveryCategoriesListListener? = null


    /**
     * Supplies the row layout that onCreateViewHolder inflates.
     */
    protected open fun getLayoutForItem(): Int {

        return R.layout.list_item_discovery_category

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(getLayoutForItem(), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val category = categoryList[position]
        val categoryName = category.name

        holder.tvCategoryTitle?.text = categoryName

        // With no listener at bind time, the holder's own onClick stays in place and checks
        // listener only when tapped.
        if (listener != null) {
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    if (listener != null)
                        // getOrNull with return drops the tap when the holder has no valid
                        // position, such as -1 while the row is being removed.
                        listener!!.onItemClick(holder.itemView, categoryList.getOrNull(holder.absoluteAdapterPosition) ?: return)
                }
            })

        }

        // The last item has no separator
        if (position == categoryList.size - 1)
            // With five categories, only position 4 matches size - 1 = 4, so only that row hides
            // the separator.
            holder.itemView.findViewById<View>(R.id.viewImage)!!.visibility = View.GONE

    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    interface DiscoveryCategoriesListListener {
        fun onItemClick(view: View, category: Category)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal var tvCategoryTitle: TextView?
        init {
            tvCategoryTitle = itemView.findViewById(R.id.tvCategoryTitle)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            if (listener != null)
                listener!!.onItemClick(view, categoryList.getOrNull(absoluteAdapterPosition) ?: return)

        }

    }
}
