/*
 * Sets up the process-wide state of the app when Android creates the Application. onCreate first
 * builds in-memory data holders, then loads the native library and attaches Android platform
 * services to the shared SharedData, HttpClient and FileHelper singletons before the core is
 * initialized. After that it restores saved preferences, configures the image loader and
 * notification channels, and registers lifecycle and connectivity listeners. Analytics, the eight
 * periodic WorkManager jobs and the upgrade flag are deferred to startAllServices, which runs them
 * once per process. The companion's instance is assigned during construction, so getInstance
 * already works inside onCreate.
 */
package br.com.brisatia.ubookapp.app

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.backgroundservice.ConsumptionBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.EventBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.MyProductBookmarkBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.MyProductPauseBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.NewsBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.PingBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.ProcessIABPurchasesStarterBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.PushNotificationBackgroundService
import br.com.brisatia.ubookapp.data.AppData
import br.com.brisatia.ubookapp.data.PlayerData
import br.com.brisatia.ubookapp.data.PurchaseData
import br.com.brisatia.ubookapp.data.ReaderData
import br.com.brisatia.ubookapp.enums.ChannelEnum
import br.com.brisatia.ubookapp.enums.JobEnum
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import br.com.brisatia.ubookapp.model.ReaderSettings
import br.com.brisatia.ubookapp.receiver.ConnectivityChangeReceiver
import br.com.brisatia.ubookapp.theme.ThemeUtils
import br.com.brisatia.ubookapp.utils.AppActivityLifecycleCallbackListener
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppLifecycleListener
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.CrashlyticsUtils
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.ReaderSettingsUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import coil3.request.allowHardware
import com.cioccarellia.kite.Kite
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.brisatia.core.ApplicationCore
import com.brisatia.data.SharedData
import com.brisatia.data.SharedDataPlatformServiceImpl
import com.brisatia.djinni.JNILoader
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.io.FileHelper
import com.brisatia.io.FileHelperPlatformServiceImpl
import com.brisatia.repository.LocalDatabase
import com.brisatia.net.http.HttpClient
import com.brisatia.net.http.HttpClientPlatformServiceImpl
import com.brisatia.util.Logger
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Acts as a CoroutineScope whose context is only the main dispatcher with no Job, so coroutines
 * launched from here are never cancelled by this class and live as long as the process.
 */
class Application : android.app.Application(), CoroutineScope {

    /**
     * In-memory state shared by the app, rebuilt empty on every process start; only the fields
     * written below are filled here.
     */
    var appData: AppData = AppData()
    var playerData: PlayerData = PlayerData()
    var readerData: ReaderData = ReaderData()
    var purchaseData: PurchaseData = PurchaseData()
    /**
     * Kept as a field so the same listener instance is registered in onCreate and stays reachable
     * for other code.
     */
    var lifecycleManager: AppActivityLifecycleCallbackListener = AppActivityLifecycleCallbackListener()

    /**
     * launch without an explicit dispatcher runs on the main thread, which is what
     * initializeInstallReferer relies on.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    override fun onCreate() {
        // Runs before super.onCreate, so this hook sees the application before any framework or
        // library initialization done below.
        AppEvents.onBeforeApplicationCreated()

        super.onCreate()

        this.initializeStrictMode()

        CrashlyticsUtils.enable(this)

        // Must run before anything reads appData.isTablet or appData.videoPlayer; it uses
        // getInstance(), which the init block has already set.
        this.initializeAppData()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // The native library is loaded before any shared() singleton below is touched, and the
        // three platform services are attached before initializeCore.
        this.loadNativeLibrary()
        this.initializeSharedData()
        this.initializeHTTPClient()
        this.initializeFileHelper()
        this.initializeCore()
        // Placed after initializeSharedData because the referrer coroutine reads and writes a
        // SharedDataHelper flag.
        this.initializeInstallReferer()
        // Kite.fly must precede setupNotificationChannels, which reads channel names through
        // Kite.string.
        this.initializeKite()
        this.initializeTheme()

        this.setupImageSizes()
        this.setupReaderSettings()
        this.setupNetworkPreference()
        this.setupAutoPlayOnlyOnWifiPreference()
        // Installs only a factory; the ImageLoader is built lazily on first use.
        this.setupImageLoader()
        this.setupNotificationChannels()

        // ProcessLifecycleOwner reports process-wide start and stop rather than per-activity
        // events.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleListener())
        registerActivityLifecycleCallbacks(lifecycleManager)
        this.registerReceivers()

        Logger.i("[Application : onCreate] Device density: ${UIUtil.getDeviceDensity(this)}")
    }

    /**
     * Collects the install referrer at most once per installation, driven by a flag persisted
     * through SharedDataHelper.
     */
    private fun initializeInstallReferer() {
        Logger.d("[Application : initializeInstallReferer]")

        launch {
            if (SharedDataHelper.getCollectedInstallReferrer()) {
                Logger.d("[Application : initializeInstallReferer] Referer already collected")

                return@launch
            }

            // The flag is stored before the lookup, so later starts skip collection even when this
            // lookup returns null or an empty referrer.
            SharedDataHelper.setCollectedInstallReferrer(true)

            val referrerDetails = InstallReferrerData.getReferrerDetails (this@Application)

            if (referrerDetails?.installReferrer != null) {
                if (referrerDetails.installReferrer.isNotEmpty()) {
                    var referrerUri: String = ""

                    if (!referrerDetails.installReferrer.startsWith("http://") &&
                        !referrerDetails.installReferrer.startsWith("https://")) {
                        referrerUri += "https://www.storefront.example/?"
                        referrerUri += referrerDetails.installReferrer
                    } else {
                        referrerUri = referrerDetails.installReferrer
                    }

                    Logger.d("[Application : initializeInstallReferer] Referer: $referrerUri")
                } else {
                    Logger.d("[Application : initializeInstallReferer] Referer is empty")
                }
            }
        }
    }

    private fun initializeAppData() {
        this.appData.isTablet = this.resources.getBoolean(R.bool.isTablet)
        // One ExoPlayer for video is created per process and held in appData for screens to share.
        this.appData.videoPlayer = ExoPlayer.Builder(getInstance()).build()
    }

    private fun initializeKite() {
        Kite.fly(this)
    }

    private fun setupAnalyticsLibraries() {
        Logger.d("[Application : setupAnalyticsLibraries]")

        AppEvents.enableAll(this.getApplicationContext())
    }

    private fun setupImageLoader() {
        Logger.d("[Application : setupImageLoader]")

        // setSafe registers the factory only if no singleton loader exists yet, and the lambda's
        // last expression, the built ImageLoader, is its result.
        coil3.SingletonImageLoader.setSafe { context ->
            // Configure the ImageLoader without hardware bitmaps
            val loader = coil3.ImageLoader.Builder(context)
                .allowHardware(false)

            // Create ComponentRegistry for GIF support
            val componentsBuilder = coil3.ComponentRegistry.Builder()

            // Register GIF decoder based on Android version
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // API 28 and up decode animated images with the platform ImageDecoder; older
                // versions fall back to Coil's own GIF decoder.
                componentsBuilder.add(coil3.gif.AnimatedImageDecoder.Factory())
            } else {
                componentsBuilder.add(coil3.gif.GifDecoder.Factory())
            }

            loader.components(componentsBuilder.build())
                .build()
        }
    }

    private fun registerReceivers() {
        val connectivityChangeReceiverIntentFilter = IntentFilter()
        // Since Android 7 this system broadcast reaches only receivers registered at runtime,
        // which is why it is registered here rather than only in the manifest.
        connectivityChangeReceiverIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")

        this.registerReceiver(ConnectivityChangeReceiver(), connectivityChangeReceiverIntentFilter)
    }

    private fun loadNativeLibrary() {
        JNILoader.load()
    }

    private fun initializeCore() {
        val initializationData = EnvironmentUtil.getInitializationData()
        val deviceData = EnvironmentUtil.getDeviceData()

        // Stored before initialize so crash reports carry the environment data even if
        // initialization throws.
        CrashlyticsUtils.storeSDKData(initializationData, deviceData)

        try {
            ApplicationCore.shared().initialize(initializationData, deviceData)
        } catch (e: Exception) {
            Logger.e("[Application : initializeCore] Error: $e")

            // Any exception from core initialization ends the process with status 0 instead of
            // running without a working core.
            exitProcess(0)
        }
    }

    /**
     * Setup platform specific for SharedData module.
     */
    private fun initializeSharedData() {
        SharedData.shared().setPlatformService(SharedDataPlatformServiceImpl(this.getApplicationContext()))
    }

    /**
     * Setup platform specific for FileHelper module.
     */
    private fun initializeFileHelper() {
        FileHelper.shared().setPlatformService(FileHelperPlatformServiceImpl())
        // The core's local database lives in the files directory and reads its schema from the assets.
        LocalDatabase.setContext(this.applicationContext)
    }

    private fun initializeTheme() {
        ThemeUtils.setupThemeList()
        ThemeUtils.setCurrentTheme(SharedDataHelper.getTheme())
    }

    /**
     * Setup platform specific for HTTPClient module.
     */
    private fun initializeHTTPClient() {
        // Receives this Application as its context.
        HttpClient.shared().setPlatformService(HttpClientPlatformServiceImpl(this))
    }

    /**
     * Setup and enqueue jobs.
     */
    private fun setupJobs() {
        Logger.d("[Application : setupJobs]")

        // Each job uses its class's INTERVAL in seconds; WorkManager clamps periods below its
        // 15-minute minimum, so an INTERVAL of 60 still runs at most every 15 minutes.
        var periodicWork = PeriodicWorkRequest.Builder(ConsumptionBackgroundService::class.java, ConsumptionBackgroundService.INTERVAL.toLong(), TimeUnit.SECONDS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()

        // Unique work keyed by the JobEnum name with KEEP leaves an already scheduled job and its
        // timing untouched, so calling this on every process start does not duplicate jobs.
        WorkManager.getInstance(this)
            .enqueueUniquePeriodicWork(
                JobEnum.CONSUMPTION_BACKGROUND_SERVICE.toString(),
                ExistingPeriodicWorkPolicy.KEEP,
                periodicWork
            )

        LoggerUtil.debugFromClass("Application", "setupJobs", "Job scheduled successfully: ConsumptionBackgroundService")

        // The same pattern repeats for each of the eight workers: a network-connected constraint,
        // a unique name and the KEEP policy.
        periodicWork = PeriodicWorkRequest.Builder(EventBackgroundService::class.java, EventBackgroundService.INTERVAL.toLong(), TimeUnit.SECONDS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()

        WorkManager.getInstance(this)
            .enqueueUniquePeriodicWork(
                JobEnum.EVENT_BACKGROUND_SERVICE.toString(),
                ExistingPeriodicWorkPolicy.KEEP,
                periodicWork
            )

        LoggerUtil.debugFromClass("Application", "setupJobs", "Job scheduled successfully: EventBackgroundService")

        periodicWork = PeriodicWorkRequest.Builder(MyProductBookmarkBackgroundService::class.java, MyProductBookmarkBackgroundService.INTERVAL.toLong(), TimeUnit.SECONDS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()

        WorkManager.getInstance(this)
            .enqueueUniquePeriodicWork(
                JobEnum.MY_PRODUCT_BOOKMARK_BACKGROUND_SERVICE.toString(),
                ExistingPeriodicWorkPolicy.KEEP,
                periodicWork
            )

        LoggerUtil.debugFromClass("Application", "setupJobs", "Job scheduled successfully: MyProductBookmarkBackgroundService")

        periodicWork = PeriodicWorkRequest.Builder(MyProductPauseBackgroundService::class.java, MyProductPauseBackgroundService.INTERVAL.toLong(), TimeUnit.SECONDS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()

        WorkManager.getInstance(this)
            .enqueueUniquePeriodicWork(
                JobEnum.MY_PRODUCT_PAUSE_BACKGROUND_SERVICE.toString(),
                ExistingPeriodicWorkPolicy.KEEP,
                periodicWork
            )

        LoggerUtil.debugFromClass("Application", "setupJobs", "Job scheduled successfully: MyProductPauseBackgroundService")

        periodicWork = PeriodicWorkRequest.Builder(PingBackgroundService::class.java, PingBackgroundService.INTERVAL.toLong(), TimeUnit.SECONDS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()

        WorkManager.getInstance(this)
            .enqueueUniquePeriodicWork(
                JobEnum.PING_BACKGROUND_SERVICE.toString(),
                ExistingPeriodicWorkPolicy.KEEP,
                periodicWork
            )

        LoggerUtil.debugFromClass("Application", "setupJobs", "Job scheduled successfully: PingBackgroundService")

        periodicWork = PeriodicWorkRequest.Builder(ProcessIABPurchasesStarterBackgroundService::class.java, ProcessIABPurchasesStarterBackgroundService.INTERVAL.toLong(), TimeUnit.SECONDS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()

        // Scheduled under PROCESS_IAB_BACKGROUND_SERVICE, which is a different name from the
        // worker class.
        WorkManager.getInstance(this)
            .enqueueUniquePeriodicWork(
                JobEnum.PROCESS_IAB_BACKGROUND_SERVICE.toString(),
                ExistingPeriodicWorkPolicy.KEEP,
                periodicWork
            )

        LoggerUtil.debugFromClass("Application", "setupJobs", "Job scheduled successfully: ProcessIABPurchasesStarterBackgroundService")

        periodicWork = PeriodicWorkRequest.Builder(PushNotificationBackgroundService::class.java, PushNotificationBackgroundService.INTERVAL.toLong(), TimeUnit.SECONDS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()

        WorkManager.getInstance(this)
            .enqueueUniquePeriodicWork(
                JobEnum.PUSH_NOTIFICATION_BACKGROUND_SERVICE.toString(),
                ExistingPeriodicWorkPolicy.KEEP,
                periodicWork
            )

        LoggerUtil.debugFromClass("Application", "setupJobs", "Job scheduled successfully: PushNotificationBackgroundService")

        periodicWork = PeriodicWorkRequest.Builder(NewsBackgroundService::class.java, NewsBackgroundService.INTERVAL.toLong(), TimeUnit.SECONDS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()

        WorkManager.getInstance(this)
            .enqueueUniquePeriodicWork(
                JobEnum.NEWS_BACKGROUND_SERVICE.toString(),
                ExistingPeriodicWorkPolicy.KEEP,
                periodicWork
            )

        LoggerUtil.debugFromClass("Application", "setupJobs", "Job scheduled successfully: NewsBackgroundService")
    }

    /**
     * Setup upgrade request flag.
     */
    private fun setupUpgradeRequest() {
        // Reset once per process, so the upgrade prompt can appear again after a restart.
        this.appData.isUpgradeRequestShowed = false
    }

    /**
     * Setup image sizes.
     */
    private fun setupImageSizes() {
        // Copies the size lists from AppUtil into appData for later image requests.
        this.appData.rectangularImageSizeList = AppUtil.allRectangularImageSizes
        this.appData.squareImageSizeList = AppUtil.allSquareImageSizes
        this.appData.newsRectangularImageSizeList = AppUtil.allNewsRectangularImageSizes
    }

    /**
     * Setup network preference.
     */
    private fun setupNetworkPreference() {
        // Caches the stored Wi-Fi-only download choice in memory; later changes must update both
        // places.
        this.appData.isCurrentNetworkChoiceAsWifi = SharedDataHelper.getDownloadOnlyOnWifi()
    }

    /**
     * Setup auto play only on wifi preference.
     */
    private fun setupAutoPlayOnlyOnWifiPreference() {
        this.appData.isCurrentAutoPlayOnlyOnWifi = SharedDataHelper.getAutoPlayOnlyOnWifi()
    }

    /**
     * Setup the reader settings.
     */
    private fun setupReaderSettings() {
        // Runs on the IO dispatcher, so appData.readerSettings may still be null for a short time
        // after onCreate returns.
        launch(Dispatchers.IO) {
            ReaderSettingsUtil.restoreFromLocal()

            // A default ReaderSettings is created only when nothing was restored from local
            // storage.
            if (appData.readerSettings == null) {
                this@Application.appData.readerSettings = ReaderSettings.newInstance()
            }

            // In the Claro environment the theme is forced to THEME_1 on every start, overriding
            // the restored value.
            if (EnvironmentHelper.isClaro()) {
                this@Application.appData.readerSettings?.theme = ReaderThemeEnum.THEME_1
            }
        }
    }

    /**
     * Setup the notification channel.
     */
    private fun setupNotificationChannels() {
        Logger.i("[Application : setupNotificationChannels]")

        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel ids come from ChannelEnum; notifications posted to an id that was never
            // created here are not shown on API 26 and up.
            var notificationChannel = NotificationChannel(
                ChannelEnum.GENERAL.toString(),
                Kite.string.get(R.string.notification_channel_name_general_notification),
                NotificationManager.IMPORTANCE_DEFAULT
            )

            val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel that already exists leaves most of the user's settings in place,
            // so importance changes here mainly affect new installs.
            notificationManager.createNotificationChannel(notificationChannel)

            notificationChannel = NotificationChannel(
                ChannelEnum.BACKGROUND_SERVICE.toString(),
                Kite.string.get(R.string.notification_channel_name_background_synchronisation),
                NotificationManager.IMPORTANCE_LOW
            )
            // The background, download and player channels are made silent: no vibration, no
            // lights, a zero vibration pattern and no sound.
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setVibrationPattern(longArrayOf(0))
            notificationChannel.setSound(null, null);

            notificationManager.createNotificationChannel(notificationChannel)

            notificationChannel = NotificationChannel(
                ChannelEnum.DOWNLOAD_SERVICE.toString(),
                Kite.string.get(R.string.notification_channel_name_download),
                NotificationManager.IMPORTANCE_LOW
            )
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setVibrationPattern(longArrayOf(0))
            notificationChannel.setSound(null, null);

            notificationManager.createNotificationChannel(notificationChannel)

            notificationChannel = NotificationChannel(
                ChannelEnum.PLAYER_SERVICE.toString(),
                Kite.string.get(R.string.notification_channel_name_player),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setVibrationPattern(longArrayOf(0))
            notificationChannel.setSound(null, null);

            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Check the start of the service.
     *
     * @param intent the service intent.
     */
    fun startServiceOrForegroundService(intent: Intent) {
       try {
           // On API 26 and up this calls startForegroundService, which requires the started
           // service to call startForeground quickly; on older versions it starts a plain service.
           ContextCompat.startForegroundService(this, intent)
        } catch (e: Exception) {
            Logger.e("[Application : startServiceOrForegroundService] Failed to start service (startForegroundService)")

           e.printStackTrace()
        }
    }

    /**
     * Start all services once (guarded by the app data flag).
     */
    fun startAllServices() {
        Logger.d("[Application : startAllServices]")

        // The guard lives in in-memory appData, so it resets with each new process; the KEEP job
        // policy prevents duplicate scheduling across processes.
        if (this.appData.isAllServicesStarted) {
            return
        }

        this.appData.isAllServicesStarted = true

        this.setupAnalyticsLibraries()
        this.setupJobs()
        this.setupUpgradeRequest()
    }

    /**
     * Called when the app moves to the foreground.
     */
    fun onMoveToForeground() {
        Logger.i("[Application : onMoveToForeground] App moved to foreground")

        // Read elsewhere through appData to tell whether the app is visible.
        this.appData.isAppInBackground = false
    }

    /**
     * Called when the app moves to the background.
     */
    fun onMoveToBackground() {
        Logger.i("[Application : onMoveToBackground] App moved to background")

        this.appData.isAppInBackground = true

        // Notifies the player utilities after the flag is set, so they see the app as
        // backgrounded.
        PlayerUtil.onAppIsInBackground()
    }

    /**
     * Override the method onTerminate from Application class.
     */
    override fun onTerminate() {
        Logger.i("[Application : onTerminate] App terminated")

        // The Android platform does not call onTerminate on real devices, so cleanup placed here
        // will not run.
        super.onTerminate()
    }

    /**
     * Verifies if the device has support for Google Play Services.
     *
     * @param act the activity.
     *
     * @return true  if Google Play Services are supported.
     *         false if Google Play Services are not supported.
     */
    fun checkGooglePlayServices(act: Activity): Boolean {
        // An environment without Google Play Services returns false without querying
        // GoogleApiAvailability.
        if (!EnvironmentUtil.hasGooglePlayServices()) {
            return false
        }

        val resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(act)

        if (resultCode != ConnectionResult.SUCCESS) {
            // A resolvable error shows the system dialog, whose result returns to act with
            // REQUEST_GOOGLE_PLAY_SERVICES as the request code; either failure path returns false.
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                val dialog = GoogleApiAvailability.getInstance().getErrorDialog(
                    act,
                    resultCode,
                    Application.REQUEST_GOOGLE_PLAY_SERVICES
                )

                dialog?.show()
            } else {
                Logger.i("Application: O device não é suportado (Google Play Services).")
            }

            return false
        }

        return true
    }

    /**
     * Strict mode hook; currently does nothing.
     */
    private fun initializeStrictMode() {
    }

    companion object {
        private const val LOG_GROUP: String = "APP"

        private const val REQUEST_GOOGLE_PLAY_SERVICES: Int = 9000

        /**
         * Assigned in the init block when the system constructs the Application, before onCreate,
         * and settable only from inside this class.
         */
        lateinit var instance: Application
            private set

        /**
         * Get the instance of application.
         *
         * @return the instance of application.
         */
        @JvmName("getApplicationInstance")
        fun getInstance(): Application {
            return Companion.instance
        }
    }

    init {
        // Runs as part of the constructor, before attachBaseContext and onCreate, so instance
        // exists but is not yet usable as a Context until then.
        Companion.instance = this
    }
}
