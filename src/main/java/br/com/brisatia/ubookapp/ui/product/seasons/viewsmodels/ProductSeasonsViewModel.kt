/*
 * Builds the season picker for a product. onLoadNewData copies seasonsSource on a background
 * dispatcher, inserts an all-chapters entry at the front and finds the position of
 * selectedSeasonId. It then publishes the list and that index on the main dispatcher for
 * observers. setSelectedIndex maps a chosen position back to its season through the same published
 * list. seasonsSource must be assigned before a load starts.
 */
package br.com.brisatia.ubookapp.ui.product.seasons.viewsmodels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel

import com.cioccarellia.kite.Kite
import com.brisatia.domain.ProductSeason
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.ProductSeasonHelper
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProductSeasonsViewModel : BaseViewModel() {

    lateinit var productTitleForAnalytics: String
    var isPodcastTypeForCoverLayout: Boolean = false
    /**
     * A season matches only if its seasonId equals this value; with no match the first entry stays
     * selected.
     */
    var selectedSeasonId: Long = 0L
    lateinit var seasonsSource: ArrayList<ProductSeason>

    val listData: MutableStateFlow<ProductSeasonsListData?> by lazy { MutableStateFlow(null) }
    val selectedIndex: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }
    val selectedSeasonItem: MutableStateFlow<ProductSeason?> by lazy { MutableStateFlow(null) }


    override fun onLoadNewData() {
        super.onLoadNewData()

        // Published first so observers can show a loading state before the list arrives.
        listData.value = ProductSeasonsListData(ViewModelDataStatusEnum.LOAD_START)

        launch(Dispatchers.Default) {

            Logger.d("[ProductSeasonsViewModel : onLoadNewData] Start load new data")

            val filteredSeasons = ArrayList<ProductSeason>()
            // Copying leaves seasonsSource unchanged when the extra entry is inserted.
            filteredSeasons.addAll(seasonsSource)

            val firstSeason = ProductSeasonHelper.createForAllChapters(
                        Kite.string.get(R.string.product_details_all_chapters_from_seasons)
            )
            // Shifts every real season by one: with three source seasons and the selected id on
            // the third, the match lands at index 3.
            filteredSeasons.add(0, firstSeason)

            // Stays 0, the all-chapters entry, when no season id matches.
            var indexOfSelectedSeason = 0

            // first season matching the selected id wins
            for ((index, productSeason) in filteredSeasons.withIndex()) {

                if (productSeason.seasonId == selectedSeasonId) {
                    indexOfSelectedSeason = index
                    break
                }
            }

            //create the model data
            val viewModelData = ProductSeasonsListData(
                    status = ViewModelDataStatusEnum.LOAD_SUCCESS,
                    seasons = filteredSeasons

            )

            withContext(Dispatchers.Main) {
                // The list is set before the index, so anyone reading selectedIndex finds the
                // matching list already in listData.
                listData.value = viewModelData
                selectedIndex.value = indexOfSelectedSeason
                remoteDataLoadState = LoadStateEnum.LOADED
            }

            Logger.d("[ProductSeasonsViewModel : onLoadNewData] Loaded")
        }
    }

    fun setSelectedIndex(index: Int) {

        selectedIndex.value = index
        // Null while no list is published; an index past the end of the list throws.
        this.selectedSeasonItem.value = listData.value?.seasons?.get(index)
    }

    open class ProductSeasonsListData : BaseViewModelData {

        var seasons: List<ProductSeason>

        /**
         * Used for the loading state, with an empty list.
         */
        constructor(status: ViewModelDataStatusEnum)
                : super(status, null) {
            this.seasons = ArrayList()
        }

        constructor(
                status: ViewModelDataStatusEnum,
                seasons: List<ProductSeason>)
                : super(status, null) {
            var listTemp = ArrayList<ProductSeason>()
            this.seasons = seasons
        }
    }

    /**
     * Reports that new data is needed every time it is asked.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }
}
