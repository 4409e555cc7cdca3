/*
 * Sends the product share to FacebookUtils, FirebaseUtils and CleverTapUtils, in that order,
 * passing the reference unchanged, null included.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct

/**
 * Checks the session, then reports the shared product to each tracker.
 */
internal fun sendProductShare(refProduct: ReferenceProduct?) {
    AppEvents.checkSession()

    FacebookUtils.onProductShare(refProduct)
    FirebaseUtils.onProductShare(refProduct)
    CleverTapUtils.onProductShare(refProduct)
}
