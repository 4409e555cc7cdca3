/*
 * Runs each enqueued intent through a fixed sequence of hooks on the JobIntentService background
 * thread: beforeProcess, then process, then afterProcess. Subclasses put their work in the open
 * hooks and can override the notification id and text. When the service is destroyed or its task
 * is removed, the foreground notification is taken down. enqueueWork is the entry point for
 * scheduling.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.JobEnum
import br.com.brisatia.ubookapp.enums.NotificationEnum
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger

open class BaseBackgroundService : JobIntentService() {

    open val logClassName: String
        get() = "BaseBackgroundService"

    protected open fun getNotificationId(): Int {
        return NotificationEnum.BACKGROUND_SERVICE.id
    }

    protected open fun getContentText(): String? {
        return Kite.string.get(R.string.notification_message_sync_data)
    }

    init {
        Logger.d("[" + this.logClassName + " : constructor]")
    }

    /**
     * The three hooks run in this order for every intent. An exception in process skips
     * afterProcess for that intent.
     */
    override fun onHandleWork(intent: Intent) {
        UIUtil.checkThread("[" + this.logClassName + " : onHandleWork]")
        this.beforeProcess(intent)
        this.process(intent)
        this.afterProcess(intent)
    }

    protected open fun afterProcess(intent: Intent?) {
        Logger.d("[" + this.logClassName + " : afterProcess]")
    }

    /**
     * Not open, unlike the other hooks, so subclasses cannot replace this step. It only logs.
     */
    protected fun beforeProcess(intent: Intent?) {
        Logger.d("[" + this.logClassName + " : beforeProcess]")
    }

    protected open fun process(intent: Intent?) {
        Logger.d("[" + this.logClassName + " : process]")
    }

    override fun onDestroy() {
        Logger.d("[" + this.logClassName + " : onDestroy]")
        // STOP_FOREGROUND_REMOVE drops the notification along with the foreground state, so none
        // is left behind after the service ends.
        stopForeground(Service.STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        Logger.d("[" + this.logClassName + " : onTaskRemoved]")
        stopForeground(Service.STOP_FOREGROUND_REMOVE)
        super.onTaskRemoved(rootIntent)
    }

    companion object {
        /**
         * Always enqueues BaseBackgroundService itself with the job id from JobEnum.
         * JobIntentService expects the same id for a given class on every call.
         */
        @JvmStatic
        fun enqueueWork(context: Context, work: Intent) {
            enqueueWork(
                context,
                BaseBackgroundService::class.java,
                JobEnum.BASE_BACKGROUND_SERVICE.id,
                work
            )
        }
    }
}
