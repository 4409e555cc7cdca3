/*
 * Binds a list of categories into a RecyclerView, one inflated row per category, showing the name
 * in white over a background tinted with the current theme's category color. Rows are always
 * created as CategoryViewHolder. configureCategoryView fills each row and attaches a single-click
 * handler that passes the clicked view and its category to listener.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.OnSingleClickListener

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Category

import java.util.ArrayList

class CategoryListAdapter(
    private val context: Context,
    private val listData: ArrayList<Category>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface CategoryAdapterListener {
        fun onCategoryItemClick(v: View, category: Category)
    }

    /**
     * Read when a row is tapped, not when it is bound, so it can be set or replaced after rows
     * exist; while it is null, taps do nothing.
     */
    var listener: CategoryAdapterListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cellView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_category, parent, false)

        return CategoryViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        configureCategoryView(holder, position)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCategory: TextView? = itemView.findViewById(R.id.tvCategoryTitle)
        val container: RelativeLayout? = itemView.findViewById(R.id.container)
    }

    private fun configureCategoryView(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever builds CategoryViewHolder.
        val holderCategory = holder as CategoryViewHolder
        val category = listData[position]

        holderCategory.tvCategory?.text = category.name
        holderCategory.tvCategory?.setTextColor(Color.WHITE)

        // Tint the item background with the current theme's category color
        val background = holderCategory.container?.background
        // mutate() gives this row's drawable its own state, so the filter does not spread to other
        // views sharing the same background resource. SRC_IN replaces the drawable's colors with
        // the theme color and keeps its shape.
        background?.mutate()?.colorFilter = PorterDuffColorFilter(Kite.color.get(Application.getInstance().appData.currentTheme.categoryItemBackgroundColor).toInt(), PorterDuff.Mode.SRC_IN)

        // The category is captured at bind time, while listener is looked up again on each tap.
        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                listener?.onCategoryItemClick(v, category)
            }
        })
    }
}
