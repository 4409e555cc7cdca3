/*
 * Key function that ignores its item and always returns null.
 */
package br.com.brisatia.ubookapp.ui.aichat.threadlist.composables

internal object ThreadListDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
