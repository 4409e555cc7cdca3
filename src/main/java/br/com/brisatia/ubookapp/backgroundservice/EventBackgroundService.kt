/*
 * A WorkManager worker that loads every event not yet uploaded and hands the whole list, with the
 * value 1000, to EventSystemService.processList in a single call.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.LoggerUtil

import com.brisatia.repository.EventRepository
import com.brisatia.systemservice.EventSystemService

class EventBackgroundService(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    fun getLogClassName(): String {
        return "EventBackgroundService"
    }

    override fun doWork(): Result {

        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Started")

        val eventList = EventRepository.findAllNotUploaded()
        EventSystemService.processList(eventList, 1000)

        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Finished")
        // Success is returned no matter what processList did, so this worker never requests a
        // retry.
        return Result.success()
    }

    companion object {
        val INTERVAL = 300L
    }
}
