/*
 * Pings the API once per run and acts on the answer in a fixed order. No network or an
 * unsuccessful answer returns retry before anything changes; otherwise the customer data is
 * updated when someone is logged, and then an upgrade event is posted. Any upgradeMethod other
 * than the two constants, null included, posts nothing and the run still succeeds. Worker runs
 * doWork off the main thread and EventBus delivers on the posting thread by default, so a
 * subscriber that touches views needs main-thread delivery.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.enums.PingStateTypeEnum
import br.com.brisatia.ubookapp.event.EventPingStateChanged
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.AppSystemService

import org.greenrobot.eventbus.EventBus

/**
 * Periodic job that pings the API: the answer refreshes the logged customer's data and tells
 * whether this app version must (or should) be upgraded, which MainActivity shows through
 * EventPingStateChanged. Application schedules it every INTERVAL seconds.
 */
class PingBackgroundService(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {
        /**
         * 900 seconds: one ping every fifteen minutes.
         */
        val INTERVAL = 900L

        // Valores de "upgradeMethod" na resposta do ping
        private const val UPGRADE_METHOD_REQUIRED = "required"
        /**
         * Compared by exact equality in the when below, so "Required" matches neither constant.
         */
        private const val UPGRADE_METHOD_REQUEST = "request"
    }

    fun getLogClassName(): String {
        return "PingBackgroundService"
    }

    override fun doWork(): Result {

        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Started")

        if (!Utils.isNetworkAvailable) {
            return Result.retry()
        }

        val data = AppSystemService.ping("android")
        if (!data.response.success) {
            return Result.retry()
        }

        // The customer data follows the server only for a logged customer.
        if (CustomerHelper.isLogged() && data.customer != null) {
            CustomerHelper.onCustomerDataChanged(data.customer)
        }

        // MainActivity decides whether the upgrade dialog is shown; this job only reports it.
        when (data.upgradeMethod) {
            UPGRADE_METHOD_REQUIRED -> EventBus.getDefault().post(EventPingStateChanged(PingStateTypeEnum.APP_UPGRADE_REQUIRED))
            UPGRADE_METHOD_REQUEST -> EventBus.getDefault().post(EventPingStateChanged(PingStateTypeEnum.APP_UPGRADE_REQUEST))
        }

        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Finished")
        return Result.success()
    }
}
