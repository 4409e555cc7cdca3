/*
 * Reports a layout view: checks the session, then forwards the layout id, name and alias to three
 * helpers.
 */
package br.com.brisatia.ubookapp.utils

internal fun sendLayoutView(layoutId: Long, layoutName: String, layoutAlias: String) {
    AppEvents.checkSession()
    FirebaseUtils.onLayoutView(layoutId, layoutName, layoutAlias)
    CleverTapUtils.onLayoutView(layoutId, layoutName, layoutAlias)
    FacebookUtils.onLayoutView(layoutId, layoutName, layoutAlias)
}
