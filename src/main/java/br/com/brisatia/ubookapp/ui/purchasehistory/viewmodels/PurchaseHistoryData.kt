package br.com.brisatia.ubookapp.ui.purchasehistory.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData

import com.brisatia.domain.Response

/**
 * Class responsible for storing the data of the purchase history list
 * */
class PurchaseHistoryData(status: ViewModelDataStatusEnum, response: Response? = null, val emptyMessage: Boolean = false) :
    BaseViewModelData(status, response)
