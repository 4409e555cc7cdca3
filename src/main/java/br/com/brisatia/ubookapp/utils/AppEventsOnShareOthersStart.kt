/*
 * Checks the session, then reports the start of a share to others, for a nullable product, to
 * Facebook, Firebase and CleverTap.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct

suspend fun sendShareOthersStart(refProduct: ReferenceProduct?) {
    AppEvents.checkSession()
    FacebookUtils.onShareOthersStart(refProduct)
    FirebaseUtils.onShareOthersStart(refProduct)
    CleverTapUtils.onShareOthersStart(refProduct)
}
