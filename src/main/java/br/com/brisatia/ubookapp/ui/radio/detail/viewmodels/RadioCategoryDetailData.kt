/*
 * Carries a status, and optionally a Response, for the radio category detail screen; the
 * status-only constructor passes null as the response.
 */
package br.com.brisatia.ubookapp.ui.radio.detail.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData

import com.brisatia.domain.Response

open class RadioCategoryDetailData : BaseViewModelData {
    constructor(
        status: ViewModelDataStatusEnum
    ) : super(status, null)

    constructor(
        status: ViewModelDataStatusEnum,
        response: Response
    ) : super(status, response)
}
