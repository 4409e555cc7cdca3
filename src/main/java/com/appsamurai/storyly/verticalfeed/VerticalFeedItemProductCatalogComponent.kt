package com.appsamurai.storyly.verticalfeed

import com.appsamurai.storyly.data.managers.product.STRProductItem

/**
 * Contains `Product Catalog` component's information.
 *
 * @property id `Product Catalog` component's id.
 * @property actionUrlList `Product Catalog` component's action url list.
 * @property products `Product Catalog` component's product items.
 */
data class VerticalFeedItemProductCatalogComponent(
    override val id: String,
    val actionUrlList: List<String>?,
    val products: List<STRProductItem>?,
    override val customPayload: String?
) : VerticalFeedItemComponent(
    id = id,
    type = VerticalFeedItemComponentType.ProductCatalog,
    customPayload = customPayload
)
