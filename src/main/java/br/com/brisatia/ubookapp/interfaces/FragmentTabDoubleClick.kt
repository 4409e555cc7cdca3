/*
 * Callback contract with one method, called on a tab double-click.
 */
package br.com.brisatia.ubookapp.interfaces

interface FragmentTabDoubleClick {
    fun onTabDoubleClick()
}
