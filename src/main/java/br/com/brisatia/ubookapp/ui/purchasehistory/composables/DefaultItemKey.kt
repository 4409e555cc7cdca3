/*
 * A key function that ignores its item and always returns null.
 */
package br.com.brisatia.ubookapp.ui.purchasehistory.composables

object DefaultItemKey: (Any?) -> Nothing?
{
    override fun invoke(item: Any?): Nothing? =

        null

}
