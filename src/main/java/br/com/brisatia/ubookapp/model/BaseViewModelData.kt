/*
 * Open, mutable holder pairing a data status with an optional response.
 */
package br.com.brisatia.ubookapp.model

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import com.brisatia.domain.Response

open class BaseViewModelData(
        var status: ViewModelDataStatusEnum,
        var response: Response?,
)
