/*
 * A WorkManager worker that, each time it runs, starts the purchase-processing job through AppUtil
 * with an empty string and false as arguments, and then reports success.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil

import com.brisatia.util.Logger

class ProcessIABPurchasesStarterBackgroundService(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    val logClassName: String
        get() = "ProcessIABPurchasesStarterBackgroundService"

    companion object {
        val INTERVAL: Long = 3600;
    }

    /**
     * Returns success even when starting the job throws, so WorkManager does not retry a start
     * that failed; the error is only logged.
     */
    override fun doWork(): Result {
        LoggerUtil.debugFromClass(logClassName, "doWork", "Started")

        try {
            AppUtil.startProcessIABPurchasesBackgroundService(applicationContext, "", false)
        } catch (error: Exception) {
            Logger.e("[$logClassName : process] Failed to start service (startForegroundService)")
            error.printStackTrace()
        }

        LoggerUtil.debugFromClass(logClassName, "doWork", "Finished")

        return Result.success()
    }
}
