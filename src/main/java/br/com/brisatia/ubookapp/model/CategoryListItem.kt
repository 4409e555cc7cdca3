/*
 * Describes one row of a category list, where the type decides which other fields hold data. Each
 * constructor sets the type plus one group of data: the categories, a product list with an
 * optional action reference, a spacing value, or a title with a tag. A lateinit property that the
 * chosen constructor left unset throws UninitializedPropertyAccessException when read. Callers
 * must therefore read only the fields that their type's constructor filled.
 */
package br.com.brisatia.ubookapp.model

import br.com.brisatia.ubookapp.enums.CategoryListItemType
import com.brisatia.domain.Category
import com.brisatia.domain.ReferenceAction
import com.brisatia.systemservice.ProductSystemServiceGetListByFilterCriteriaData

class CategoryListItem : BaseModel {
    var type: CategoryListItemType
    lateinit var title: String
    lateinit var categoryListData: ArrayList<Category>
    lateinit var productListData: ProductSystemServiceGetListByFilterCriteriaData

    /**
     * space and tag stay 0 unless their own constructors are used.
     */
    var space: Int = 0
    var refAction: ReferenceAction? = null
    var tag: Int = 0

    constructor(type: CategoryListItemType) {
        this.type = type
    }
    constructor(type: CategoryListItemType, categoryListData: ArrayList<Category>) {
        this.type = type
        this.categoryListData = categoryListData
    }
    constructor(
            type: CategoryListItemType,
            productListData: ProductSystemServiceGetListByFilterCriteriaData,
            refAction: ReferenceAction?,
    ) {
        this.type = type
        this.productListData = productListData
        this.refAction = refAction
    }
    constructor(type: CategoryListItemType, space: Int) {
        this.type = type
        this.space = space
    }

    constructor(type: CategoryListItemType, title: String, tag: Int) {
        this.type = type
        this.title = title
        this.tag = tag
    }
}
