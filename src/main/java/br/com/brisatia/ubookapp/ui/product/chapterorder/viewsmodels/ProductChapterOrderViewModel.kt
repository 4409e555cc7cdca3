/*
 * Offers a fixed pair of chapter order keys and tracks which one is chosen. onLoadNewData first
 * publishes a loading state, then on the IO dispatcher publishes the two keys, moves selectedIndex
 * to the key matching selectedOrder and marks the remote load as done. setSelectedIndex depends on
 * that list being published, since it reads it to fill selectedOrderItem.
 */
package br.com.brisatia.ubookapp.ui.product.chapterorder.viewsmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel

import com.brisatia.domain.Product
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ProductChapterOrderViewModel : BaseViewModel() {

    /**
     * Carries the load status together with the order keys; the status-only constructor leaves
     * orders empty.
     */
    open class ProductSeasonsListData : BaseViewModelData {

        constructor(status: ViewModelDataStatusEnum) : super(status, null)

        constructor(
            status: ViewModelDataStatusEnum,
            orders: List<String>
        ) : this(status) {
            this.orders = orders
        }

        var orders: List<String> = ArrayList()
    }

    lateinit var product: Product

    /**
     * This default matches neither key, so if it is not replaced before loading, selectedIndex
     * keeps its initial 0.
     */
    var selectedOrder: String = "not-set"

    val listData: MutableStateFlow<ProductSeasonsListData?> by lazy {
        MutableStateFlow(null)
    }

    val selectedIndex: MutableStateFlow<Int> by lazy {
        MutableStateFlow(0)
    }

    val selectedOrderItem: MutableStateFlow<String> by lazy {
        MutableStateFlow("")
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        listData.value = ProductSeasonsListData(ViewModelDataStatusEnum.LOAD_START)

        launch(Dispatchers.IO) {
            Logger.d("[ProductChapterOrderViewModel : onLoadNewData] Start load new data")

            val list = ArrayList<String>()
            list.add("sequence-asc")
            list.add("sequence-desc")

            // Publishing the list before the search lets the loop read the keys back from
            // listData.
            listData.value = ProductSeasonsListData(ViewModelDataStatusEnum.LOAD_SUCCESS, list)
            val selectedValue = listData.value?.orders ?: ArrayList()
            // Select the position of the currently chosen order, if present
            var index = 0
            // With selectedOrder "sequence-desc" the loop stops at index 1; with no match,
            // selectedIndex keeps its prior value.
            for (value in selectedValue) {
                if (value == this@ProductChapterOrderViewModel.selectedOrder) {
                    selectedIndex.value = index
                    break
                }
                index += 1
            }


            remoteDataLoadState = LoadStateEnum.LOADED
            Logger.d("[ProductChapterOrderViewModel : onLoadNewData] Loaded")
        }
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex.value = index
        // An index outside the list makes get throw; the empty string is used only when no list
        // has been published.
        selectedOrderItem.value = listData.value?.orders?.get(index) ?: ""
    }
}
