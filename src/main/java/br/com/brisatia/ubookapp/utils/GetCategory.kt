/*
 * Fetches the category list and stores the entry matching categoryId in the caller's ref; a failed
 * request is only logged.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.Category
import com.brisatia.systemservice.CategorySystemService
import com.brisatia.util.Logger
import kotlin.jvm.internal.Ref

internal suspend fun categoryLookup(
        categoryId: Long,
        category: Ref.ObjectRef<Category?>
) {
    CategorySystemService.getList().apply {
        if (response.success) {
            list.forEach {
                // Scanning continues after a hit, so with duplicate ids the last one wins.
                if (categoryId == it.id) {
                    category.element = it
                }
            }
        } else {
            Logger.d("[AppUtil : getCategory] Failed to get Category list")
        }
    }
}
