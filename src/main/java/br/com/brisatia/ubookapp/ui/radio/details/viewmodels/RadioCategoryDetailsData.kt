/*
 * Holds a load status for the radio category details screen; the status-only constructor hands a
 * null response to the base class.
 */
package br.com.brisatia.ubookapp.ui.radio.details.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData
import com.brisatia.domain.Response

open class RadioCategoryDetailsData : BaseViewModelData {
    constructor(status: ViewModelDataStatusEnum): super(status, null)
    constructor(status: ViewModelDataStatusEnum, response: Response): super(status, response)
}
