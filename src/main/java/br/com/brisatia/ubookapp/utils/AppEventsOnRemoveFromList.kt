/*
 * After the session check, sends the removed product reference, which may be null, to Facebook,
 * Firebase and CleverTap.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct

internal fun sendRemoveFromList(refProduct: ReferenceProduct?) {
    AppEvents.checkSession()

    FacebookUtils.onRemoveFromList(refProduct)
    FirebaseUtils.onRemoveFromList(refProduct)
    CleverTapUtils.onRemoveFromList(refProduct)
}
