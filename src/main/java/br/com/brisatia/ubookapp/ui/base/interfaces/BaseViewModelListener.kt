/*
 * Callbacks that report the start, success, empty result or failure of a load.
 */
package br.com.brisatia.ubookapp.ui.base.interfaces

import com.brisatia.domain.Response

interface BaseViewModelListener {
    fun onLoadError(response: Response)
    fun onLoadEmpty()
    fun onLoadStart()
    fun onLoadSuccess()
}
