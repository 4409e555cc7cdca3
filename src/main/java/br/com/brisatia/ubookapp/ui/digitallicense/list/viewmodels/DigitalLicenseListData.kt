/*
 * Carries a load status for the digital license list, plus the failing Response that the view
 * model passes only with LOAD_ERROR.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.list.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData

import com.brisatia.domain.Response

class DigitalLicenseListData : BaseViewModelData {
    /**
     * Status-only form hands null to the base class as the response.
     */
    constructor(status: ViewModelDataStatusEnum) : super(status, null)
    constructor(status: ViewModelDataStatusEnum, response: Response)
            : super(status, response)
}
