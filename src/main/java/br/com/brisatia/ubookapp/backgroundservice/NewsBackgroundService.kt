/*
 * Refreshes the logged customer's news list with their token and reports the outcome to
 * WorkManager: success for a guest or a completed refresh, retry when the network is down or the
 * server answers without success. The login check comes before the network check, so a guest who
 * is offline still ends with success instead of being retried.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.MyNewsSystemService

/**
 * Periodic job that refreshes the customer's saved news list from the server, so the "my news"
 * screen and the news player find the list already stored when they open. Application schedules
 * it every INTERVAL seconds.
 */
class NewsBackgroundService(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {
        /**
         * 900 seconds, so one refresh every fifteen minutes.
         */
        val INTERVAL = 900L
    }

    fun getLogClassName(): String {
        return "NewsBackgroundService"
    }

    override fun doWork(): Result {

        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Started")

        // A guest has no saved news to refresh.
        if (!CustomerHelper.isLogged()) {
            LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Finished (no customer)")
            return Result.success()
        }

        // Without network the refresh waits for the next attempt.
        if (!Utils.isNetworkAvailable) {
            return Result.retry()
        }

        // Same call the "my news" screen makes when it becomes visible.
        val data = MyNewsSystemService.updateList(CustomerHelper.getToken())
        // Only the response's success flag is read; the rest of the returned data is not used
        // here.
        if (!data.response.success) {
            return Result.retry()
        }

        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Finished")
        return Result.success()
    }
}
