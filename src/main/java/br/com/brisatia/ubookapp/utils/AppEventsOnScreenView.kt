/*
 * Reports a screen view with its name, type and global UTM reference to Firebase, CleverTap and
 * Facebook after the session check.
 */
package br.com.brisatia.ubookapp.utils

internal fun sendScreenView(screenName: String, screenType: String) {
    AppEvents.checkSession()

    val referenceUtm = ReferenceUtil.getReferenceUtm("global", false)

    FirebaseUtils.onScreenView(screenName, screenType, referenceUtm)
    CleverTapUtils.onScreenView(screenName, screenType, referenceUtm)
    FacebookUtils.onScreenView(screenName, screenType, referenceUtm)
}
