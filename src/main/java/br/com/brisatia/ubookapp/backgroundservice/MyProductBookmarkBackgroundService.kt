/*
 * Uploads bookmarks that are stored locally but not yet uploaded, as a WorkManager worker, one at
 * a time with a short pause between uploads. A missing network connection or a failed upload makes
 * the worker ask WorkManager to retry later.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService

class MyProductBookmarkBackgroundService(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {
        val INTERVAL = 300L
    }

    val logClassName: String
        get() = "MyProductBookmarkBackgroundService"

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(logClassName, "doWork", "Started")

        var oldBookmark = BookmarkRepository.findFirstNotUploaded()
        // An id of zero or below is treated as no bookmark left to upload.
        while(oldBookmark.id > 0) {
            if (!Utils.isNetworkAvailable) {
                return Result.retry()
            }

            // A failed upload stops the loop and asks WorkManager to retry later.
            if(BookmarkSystemService.update(oldBookmark).response?.success != true) {
                return Result.retry()
            }

            oldBookmark = BookmarkRepository.findFirstNotUploaded()

            // doWork runs on a WorkManager background thread, so this blocking pause between
            // uploads does not stall the UI.
            Utils.sleep(1000L)
        }

        LoggerUtil.debugFromClass(logClassName, "doWork", "Finished")

        return Result.success()
    }
}
