/*
 * A WorkManager worker that clears the push-sent flag and then registers the stored push token,
 * together with the customer token, through PushSystemService.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.LoggerUtil

import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.PushSystemService

class PushNotificationBackgroundService(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    val logClassName: String
        get() = "PushNotificationBackgroundService"

    companion object {
        val INTERVAL: Long = 86400
    }

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(logClassName, "doWork", "Started")
        SharedDataHelper.setPushNotificationSent(false)

        // The result of registerToken is not checked, so the worker reports success whatever the
        // call returns, unless it throws.
        PushSystemService.registerToken(SharedDataHelper.getPushNotificationToken(), CustomerHelper.getToken())

        LoggerUtil.debugFromClass(logClassName, "doWork", "Finished")

        return Result.success()
    }
}
