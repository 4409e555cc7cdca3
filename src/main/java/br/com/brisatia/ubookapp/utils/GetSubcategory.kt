package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.Category
import com.brisatia.systemservice.SubcategorySystemService
import com.brisatia.util.Logger
import kotlin.jvm.internal.Ref

/**
 * Same contract as categoryLookup: the ref stays untouched when nothing matches or the request fails.
 */
internal suspend fun subcategoryLookup(
        categoryId: Long,
        subcategoryId: Long,
        category: Ref.ObjectRef<Category?>
) {
    SubcategorySystemService.getList(categoryId).apply {
        if (response.success) {
            // Scans the whole list, so with duplicate ids the last match is the one kept.
            list.forEach {
                if (subcategoryId == it.id) {
                    category.element = it
                }
            }
        } else {
            Logger.d("[AppUtil : getSubcategory] Failed to get Subcategory list")
        }
    }
}
