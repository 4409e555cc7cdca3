/*
 * Drives the net promoter score prompt by setting how many seconds pass before the "nps" event may
 * show again. Each load first pushes that delay to 30 days. A submitted rating records a
 * "rate-nps" event and replaces the delay with a longer one. UI state goes out through data, which
 * switches to LOAD_SUCCESS as soon as a rating is submitted.
 */
package br.com.brisatia.ubookapp.ui.nps.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel

import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Response
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EventHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.EventRepository
import com.brisatia.systemservice.EventSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class NetPromotingScoreViewModel: BaseViewModel() {

    // Seconds in one day
    private val oneDayMillisecond = 86400

    open class NetPromotingScoreData : BaseViewModelData {
        /**
         * Without a response the base data gets null.
         */
        constructor(status: ViewModelDataStatusEnum) : super(status, null)
        constructor(status: ViewModelDataStatusEnum, response: Response) : super(status, response)
    }

    /**
     * Created lazily and starts at null, so observers see no state until submitNPS sets a success
     * value.
     */
    val data by lazy { MutableStateFlow<NetPromotingScoreData?>(null) }

    override fun onLoadNewData() {
        super.onLoadNewData()
        startNPS()
    }

    fun submitNPS(rating: Int) {
        launch(Dispatchers.IO) {
            /* add event NPS-Data */
            val data: HashMap<String, String> = hashMapOf(
                    "token" to CustomerHelper.getToken(),
                    "rating" to rating.toString(),
                    "cluster" to ApplicationCore.shared().customer.subscription.customerCluster,
                    "plan-id" to ApplicationCore.shared().customer.subscription.planId.toString()
            )
            val event = EventHelper.createWithData("rate-nps", data)
            // The event is stored first to obtain a transaction id, and the copy carrying that id
            // is the one processed.
            val transactionId = EventRepository.insert(event)
            val eventWithTransaction = EventHelper.changeId(event, transactionId)

            EventSystemService.process(eventWithTransaction)
            // A rating above 8 gives 180 × 86400 = 15,552,000 seconds, and 8 or less gives
            // 7,776,000. Either value overwrites the 30-day delay startNPS set.
            SharedDataHelper.setEventExpireSecondsByName("nps", secondsToNextOpenByRating(rating))
        }
        // This launch is separate, so success is published without waiting for the IO block to
        // finish storing and processing the event.
        launch {
            data.value = NetPromotingScoreData(ViewModelDataStatusEnum.LOAD_SUCCESS)
            remoteDataLoadState = LoadStateEnum.LOADED
        }
    }

    private fun startNPS() {
        launch(Dispatchers.IO) {
            // Sets the cancel delay of 30 × 86400 = 2,592,000 seconds up front, so leaving without
            // rating still delays the next prompt.
            SharedDataHelper.setEventExpireSecondsByName("nps", secondsToNextOpenByCancel())
        }
    }

    override fun needLoadNewData(): Boolean {
        // Always true, so every load request that checks it runs startNPS again.
        return true
    }

    private fun secondsToNextOpenByRating(rating: Int): Int {
        return if (rating > 8) 180 * oneDayMillisecond else 90 * oneDayMillisecond
    }

    private fun secondsToNextOpenByCancel(): Int {
        return 30 * oneDayMillisecond
    }
}
