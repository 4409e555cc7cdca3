/*
 * Holds a view-model status and, when given, a domain Response, passing both to BaseViewModelData;
 * when no response is given, null goes up instead.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.exchange.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData
import com.brisatia.domain.Response

open class DigitalLicenseExchangeProductData: BaseViewModelData {
    constructor(status: ViewModelDataStatusEnum): super(status, null)
    constructor(status: ViewModelDataStatusEnum, response: Response): super(status, response)
}
