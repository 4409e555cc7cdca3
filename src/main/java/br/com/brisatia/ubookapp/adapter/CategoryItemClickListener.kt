/*
 * Handles a tap on a discovery category: passes the category name to AppEvents.onCategoryView,
 * then opens the category screen through AppUtil with the stored context.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.View

import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil

import com.brisatia.domain.Category

class CategoryItemClickListener(private val context: Context) : DiscoveryCategoriesAdapter.DiscoveryCategoriesListListener {

    override fun onItemClick(view: View, category: Category) {
        val title = category.name

        AppEvents.onCategoryView(title)

        AppUtil.goToCategoryFragment(context, category)
    }
}
