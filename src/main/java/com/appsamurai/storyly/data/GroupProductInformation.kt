/*
 * Plain data class of four nullable string ids, each defaulting to null.
 */
package com.appsamurai.storyly.data

data class GroupProductInformation(
    val id: String? = null,
    val productId: String? = null,
    val productGroupId: String? = null,
    val storyId: String? = null
)
