/*
 * Forwards one layout item click to three analytics helpers after a session check. The click
 * carries its layout, group and item details.
 */
package br.com.brisatia.ubookapp.utils

/**
 * Takes seventeen values that describe where the click happened. It passes each one unchanged and
 * in the same order to every helper. The nullable image and destination values reach the helpers
 * as null when absent.
 */
internal fun sendLayoutClick(
    layoutId: Long,
    layoutName: String,
    layoutAlias: String,
    groupId: Long,
    groupName: String,
    groupType: String,
    groupCategoryType: String,
    groupTags: String,
    groupPosition: Int,
    groupIsRemoteConfig: Boolean,
    itemInnerPosition: Int,
    itemId: Long,
    itemName: String,
    itemImage: String?,
    itemDestinationType: String?,
    itemDestinationLink: String?,
    itemIsCatalogPlus: Boolean
) {
    // Runs before any helper is called, so every forward below happens after the session check.
    AppEvents.checkSession()
    // Each of the three helpers gets the same argument list, so adding a parameter means changing
    // all three calls.
    FacebookUtils.onLayoutClick(
        layoutId,
        layoutName,
        layoutAlias,
        groupId,
        groupName,
        groupType,
        groupCategoryType,
        groupTags,
        groupPosition,
        groupIsRemoteConfig,
        itemInnerPosition,
        itemId,
        itemName,
        itemImage,
        itemDestinationType,
        itemDestinationLink,
        itemIsCatalogPlus
    )
    FirebaseUtils.onLayoutClick(
        layoutId,
        layoutName,
        layoutAlias,
        groupId,
        groupName,
        groupType,
        groupCategoryType,
        groupTags,
        groupPosition,
        groupIsRemoteConfig,
        itemInnerPosition,
        itemId,
        itemName,
        itemImage,
        itemDestinationType,
        itemDestinationLink,
        itemIsCatalogPlus
    )
    CleverTapUtils.onLayoutClick(
        layoutId,
        layoutName,
        layoutAlias,
        groupId,
        groupName,
        groupType,
        groupCategoryType,
        groupTags,
        groupPosition,
        groupIsRemoteConfig,
        itemInnerPosition,
        itemId,
        itemName,
        itemImage,
        itemDestinationType,
        itemDestinationLink,
        itemIsCatalogPlus
    )
}
