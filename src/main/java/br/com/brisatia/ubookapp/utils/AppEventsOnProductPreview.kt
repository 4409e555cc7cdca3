/*
 * Reports product previews and playback starts to FirebaseUtils, FacebookUtils and CleverTapUtils,
 * in that order, after AppEvents.checkSession. Each function resolves the action reference once,
 * from the stored value for its own key or else from the caller, and passes that single value with
 * the unchanged product, screen and search references to all three trackers. The parameter orders
 * differ, but the types differ too, so swapping arguments fails to compile.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch

/**
 * Sends one product preview to Firebase, Facebook and CleverTap with the same reference, as
 * sendProductView does for views.
 */
internal fun sendProductPreview(refAction: ReferenceAction?, refProduct: ReferenceProduct?,
                                refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {
    AppEvents.checkSession()

    // A stored "product-preview" reference (set by a deeplink or applink) takes precedence.
    val reference = ReferenceUtil.getReferenceAction("product-preview", true)
            ?: refAction

    FirebaseUtils.onProductPreview(refProduct, reference, refScreen, refSearch)
    FacebookUtils.onProductPreview(refProduct, reference, refScreen, refSearch)
    CleverTapUtils.onProductPreview(refProduct, reference, refScreen, refSearch)
}

/**
 * Sends one playback start to Firebase, Facebook and CleverTap; the product reference comes first
 * here, as AppEvents.onProductReproduce passes it.
 */
internal fun sendProductReproduce(refProduct: ReferenceProduct?, refAction: ReferenceAction?,
                                  refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {
    AppEvents.checkSession()

    // A stored "product-reproduce" reference takes precedence over the given one.
    val reference = ReferenceUtil.getReferenceAction("product-reproduce", true)
            ?: refAction

    // The tracker calls take the product first in both functions, whatever order this function's
    // own parameters use.
    FirebaseUtils.onProductReproduce(refProduct, reference, refScreen, refSearch)
    FacebookUtils.onProductReproduce(refProduct, reference, refScreen, refSearch)
    CleverTapUtils.onProductReproduce(refProduct, reference, refScreen, refSearch)
}
