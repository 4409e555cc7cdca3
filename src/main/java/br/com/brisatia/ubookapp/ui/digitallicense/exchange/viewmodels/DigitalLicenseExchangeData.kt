/*
 * Carries a view-model status, with an optional domain Response, by handing both to
 * BaseViewModelData; the status-only constructor passes null for the response.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.exchange.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData
import com.brisatia.domain.Response

open class DigitalLicenseExchangeData: BaseViewModelData {
    constructor(status: ViewModelDataStatusEnum): super(status, null)
    constructor(status: ViewModelDataStatusEnum, response: Response): super(status, response)
}
