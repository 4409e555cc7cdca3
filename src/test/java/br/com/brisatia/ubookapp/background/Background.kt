package br.com.brisatia.ubookapp.background

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.fragment.app.FragmentManager
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import apiserver.ApiServer
import br.com.brisatia.ubookapp.enums.JobEnum
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsFragment
import com.brisatia.domain.Customer
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * What the tests of the jobs that run by themselves share: the periodic jobs as WorkManager runs
 * them, the device's network, and the product screen on show.
 */
object Background {
    /**
     * Runs once the periodic job that Application scheduled under [job], as WorkManager runs it: the
     * worker class of the scheduled work, built with that work's id and tags, doing its work on a
     * thread of its own.
     */
    fun runJob(job: JobEnum): ListenableWorker.Result {
        val app = RuntimeEnvironment.getApplication()
        val info = WorkManager.getInstance(app).getWorkInfosForUniqueWork(job.toString()).get().single()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.tags.first { it.contains('.') }) as Class<ListenableWorker>
        val worker = TestListenableWorkerBuilder.from(app, type).setId(info.id).setTags(info.tags.toList()).build()
        val thread = Executors.newSingleThreadExecutor()
        try {
            return thread.submit<ListenableWorker.Result> { worker.startWork().get() }.get()
        } finally {
            thread.shutdown()
        }
    }

    /** The device's network: wifi when [connected], else none. */
    fun network(connected: Boolean) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (connected) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /**
     * The screen name of the product details [activity] shows ("Produto (title)"), if it shows one:
     * the last resumed among its fragments. Opened before the bottom bar's tabs have their views,
     * the details stand in the main fragment's manager, not in the current tab's.
     */
    fun productOnScreen(activity: Activity): String? {
        fun shown(manager: FragmentManager): ProductDetailsFragment? = manager.fragments.asReversed().firstNotNullOfOrNull {
            (it as? ProductDetailsFragment)?.takeIf { details -> details.isResumed } ?: shown(it.childFragmentManager)
        }
        return shown((activity as BaseActivity).supportFragmentManager)?.getScreenNameForAnalytics()
    }

    /** What the server answers [customer] for a GET of [path]: the envelope's data. */
    fun get(server: ApiServer, path: String, customer: Customer): JSONObject {
        val connection = URL("http://127.0.0.1:${server.port()}$path").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer ${customer.token}")
        return JSONObject(connection.inputStream.bufferedReader().readText()).getJSONObject("data")
    }
}
