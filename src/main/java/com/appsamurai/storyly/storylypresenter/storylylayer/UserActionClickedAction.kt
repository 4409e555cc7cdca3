package com.appsamurai.storyly.storylypresenter.storylylayer

import com.appsamurai.storyly.data.LayerItem
import com.appsamurai.storyly.data.managers.product.STRProductItem

/**
 * A class that represents the action to be executed when a user action is clicked.
 * Invoking it calls the [LayerContainer.onUserActionClicked] callback with the relevant [LayerItem], action, and a list of [STRProductItem]s.
 *
 * @param layerContainer The layer container that holds the callback.
 */
internal class UserActionClickedAction(private val layerContainer: LayerContainer) : (LayerItem, String?, List<STRProductItem>?) -> Unit {

    /**
     * Invokes the [LayerContainer.onUserActionClicked] callback, if set.
     * @param layerItem The layer item associated with this action.
     * @param action The action that was taken.
     * @param products The list of products associated with this action.
     */
    override fun invoke(layerItem: LayerItem, action: String?, products: List<STRProductItem>?) {
        // All three arguments pass through unchanged, including null action or products; when no
        // callback is set, the click is dropped.
        layerContainer.onUserActionClicked?.invoke(layerItem,action,products)
    }
}
