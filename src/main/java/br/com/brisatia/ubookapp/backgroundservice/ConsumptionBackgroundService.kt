/*
 * A WorkManager worker that uploads pending "consumption" events in batches of up to 20. It
 * re-queries after each upload until the repository returns an empty list. If the network is down
 * when a batch is ready, it asks WorkManager to retry later.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.repository.EventRepository
import com.brisatia.systemservice.CustomerSystemService

import java.util.concurrent.TimeUnit

class ConsumptionBackgroundService(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    fun getLogClassName(): String {
        return "ConsumptionBackgroundService"
    }

    override fun doWork(): Result {

        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Started")

        // upload pending consumption events in batches until none are left
        var eventList = EventRepository.findAllNotUploadedByTypeAndLimit("consumption", 20)
        // An empty first batch skips the loop, and the run ends in success without touching the
        // network.
        var valid = eventList.size > 0

        while (valid) {
            // Checked before every batch. Going offline partway through returns retry, and the
            // events not yet sent stay pending for the next attempt.
            if (Utils.isNetworkAvailable)
                CustomerSystemService.registerConsumption(eventList)
            else
                return Result.retry()

            // The loop ends only when this query comes back empty. It relies on uploaded events no
            // longer matching the query.
            eventList = EventRepository.findAllNotUploadedByTypeAndLimit("consumption", 20)
            valid = eventList.size > 0

            Utils.sleep(TimeUnit.SECONDS.toMillis(1))
        }

        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Finished")
        return Result.success()
    }

    companion object {
        val INTERVAL = 300L
    }
}
