/*
 * Reports a product view to Firebase, Facebook and CleverTap after the session check, giving each
 * the same references.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch

internal fun sendProductView(refAction: ReferenceAction?, refProduct: ReferenceProduct?,
                           refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {

    AppEvents.checkSession()

    // A stored product-view action reference takes priority; the caller's refAction is used only
    // when this lookup returns null.
    val reference = ReferenceUtil.getReferenceAction("product-view", true)
            ?: refAction

    FirebaseUtils.onProductView(refProduct, reference, refScreen, refSearch)
    FacebookUtils.onProductView(refProduct, reference, refScreen, refSearch)
    CleverTapUtils.onProductView(refProduct, reference, refScreen, refSearch)
}
