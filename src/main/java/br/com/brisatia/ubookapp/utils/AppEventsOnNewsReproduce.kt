/*
 * Reports a news playback with no arguments to three helpers after the session check.
 */
package br.com.brisatia.ubookapp.utils

fun sendNewsReproduce(){
    AppEvents.checkSession()

    FacebookUtils.onNewsReproduce()
    FirebaseUtils.onNewsReproduce()
    CleverTapUtils.onNewsReproduce()
}
