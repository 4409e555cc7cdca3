/*
 * Uploads the locally stored pauses that still wait for the server. It asks PauseRepository for
 * the first pending pause, sends it through PauseSystemService, then asks the repository again, so
 * the loop only advances when a successful save changes what findFirstNotUploaded returns. A lost
 * network or an unsuccessful answer ends the run with retry and hands the next attempt to
 * WorkManager. A run that finds nothing pending ends at once with success.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.repository.PauseRepository
import com.brisatia.systemservice.PauseSystemService

/**
 * Periodic job that uploads the pauses saved on the device while the upload failed or the device
 * was offline, one at a time, oldest first. Application schedules it every INTERVAL seconds.
 */
class MyProductPauseBackgroundService(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {
        /**
         * Seconds between runs: 300 means one run every five minutes.
         */
        val INTERVAL = 300L
    }

    val logClassName: String
        get() = "MyProductPauseBackgroundService"

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(logClassName, "doWork", "Started")

        var oldPause = PauseRepository.findFirstNotUploaded()
        // An id of 0 or less means no pending pause is left to upload.
        while (oldPause != null && oldPause.id > 0) {
            // Checked before every upload rather than once, since the connection can drop while
            // the loop is still sending.
            if (!Utils.isNetworkAvailable) {
                return Result.retry()
            }

            // A failed upload leaves the pause pending; asking for a retry keeps the loop from
            // sending the same pause again at once.
            if (!PauseSystemService.save(oldPause).response.success) {
                return Result.retry()
            }

            oldPause = PauseRepository.findFirstNotUploaded()

            // A one-second pause separates consecutive uploads, as in the bookmark job.
            Utils.sleep(1000L)
        }

        LoggerUtil.debugFromClass(logClassName, "doWork", "Finished")

        return Result.success()
    }
}
