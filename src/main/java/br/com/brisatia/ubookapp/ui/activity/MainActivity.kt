/*
 * Hosts the main screen: it picks one main fragment per build environment, sends users elsewhere
 * when they are not logged in, must update their e-mail or should start in kids mode, and reacts
 * to push-notification extras and event-bus messages. onCreate settles canLoadContent first, and
 * getFragmentInstance, onResume and onAttachedToWindow all check it, so a redirected activity
 * builds no fragment and does no content work. The on-open popup passes through a flag: onCreate
 * or onResume sets canShowOnAppOpenPopup while shared app data says it has not run, and
 * onAttachedToWindow shows it after a delay and marks it executed. Notification intents built by
 * the companion are decoded in onResume and then stripped of their extras.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem

import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PingStateTypeEnum
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.event.EventOpenPopupWeb
import br.com.brisatia.ubookapp.event.EventPingStateChanged
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB
import br.com.brisatia.ubookapp.model.PushNotification
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.MainFragment
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForAdylBooks
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForClaro
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForEstudaMais
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForLeitura360
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForMaisLeitura
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForMiniBooks
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForOJornalista
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForPlaylist
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForRefuturiza
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForBrisatiaGo
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForBrisatiaJornais
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForBrisatiaMusic
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForBrisatiaNews
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForBrisatiaPlus
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForUreader
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.PushNotificationUtils
import br.com.brisatia.ubookapp.utils.ReferenceUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.ApplicationDataHelper
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.ProductSystemService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own CoroutineScope, which the launch calls in processPushNotification and
 * onAttachedToWindow use.
 */
class MainActivity : BaseActivity(), CoroutineScope {

    //region Members
    private var canLoadContent = true
    /**
     * canShowOnAppOpenPopup is only read in onAttachedToWindow. canLoadContent, just above, starts
     * true, and onCreate clears it whenever the activity is about to leave for another screen.
     */
    private var canShowOnAppOpenPopup = false
    /**
     * Holds the same object that getFragmentInstance returns, typed as MainFragment; it stays null
     * when canLoadContent is false.
     */
    var fragment: MainFragment? = null
    //endregion

    //region Abstract Methods
    override fun getFragmentInstance(): BaseFragment? {
        // Stays null unless canLoadContent is true, so an activity that is redirecting hosts no
        // fragment.
        var aFragment: BaseFragment? = null
        if (canLoadContent) {
            // The first environment check that holds wins, in this order, so a build where two
            // checks both held would get the earlier fragment; a build matching none gets the
            // plain MainFragment.
            aFragment = when {
                EnvironmentHelper.isBrisatiaMusic() -> MainFragmentForBrisatiaMusic.newInstance().also {
                    fragment = it
                }

                EnvironmentHelper.isBrisatiaNews() -> MainFragmentForBrisatiaNews.newInstance().also {
                    fragment = it
                }

                EnvironmentHelper.isBrisatiaJornais() -> MainFragmentForBrisatiaJornais.newInstance()
                    .also {
                        fragment = it
                    }

                EnvironmentHelper.isBrisatiaGo() -> MainFragmentForBrisatiaGo.newInstance().also {
                    fragment = it
                }

                EnvironmentHelper.isClaro() -> MainFragmentForClaro.newInstance().also {
                    fragment = it
                }

                EnvironmentHelper.isAdylBooks() -> MainFragmentForAdylBooks.newInstance().also {
                    fragment = it
                }

                EnvironmentHelper.isEstudaMais() -> MainFragmentForEstudaMais.newInstance().also {
                    fragment = it
                }

                EnvironmentHelper.isPlaylist() -> MainFragmentForPlaylist.newInstance().also {
                    fragment = it
                }

                EnvironmentHelper.isOJornalista() -> MainFragmentForOJornalista.newInstance()
                    .also {
                        fragment = it
                    }

                EnvironmentHelper.isLeitura360() -> MainFragmentForLeitura360.newInstance().also {
                    fragment = it
                }

                EnvironmentHelper.isMaisLeitura() -> MainFragmentForMaisLeitura.newInstance()
                    .also {
                        fragment = it
                    }

                EnvironmentHelper.isRefuturiza() -> MainFragmentForRefuturiza.newInstance()
                    .also {
                        fragment = it
                    }

                EnvironmentHelper.isMiniBooks() -> MainFragmentForMiniBooks.newInstance().also {
                    fragment = it
                }

                EnvironmentHelper.isUreader() -> MainFragmentForUreader.newInstance().also {
                    fragment = it
                }

                EnvironmentHelper.isBrisatiaPlus() -> MainFragmentForBrisatiaPlus.newInstance().also {
                    fragment = it
                }

                else -> MainFragment.newInstance().also {
                    // Every branch stores its fragment in the field through also, so the field and
                    // the return value are the same instance.
                    fragment = it
                }
            }
        }
        return aFragment
    }
    //endregion

    //region Overridden Methods
    override fun onResume() {
        super.onResume()
        // Runs on every resume, even when canLoadContent is false and the activity is already
        // redirecting.
        Application.instance.startAllServices()
        Application.instance.checkGooglePlayServices(this)
        AppEvents.onDailyOpen(ReferenceUtil.getReferenceUtm("global", false))
        if (canLoadContent) {
            // Re-arms the popup flag on each resume until onAttachedToWindow marks the event
            // executed in shared app data.
            if (!Application.instance.appData.isInAppEventOnOpenExecuted) {
                canShowOnAppOpenPopup = true
            }
            PlayerUtil.reloadCoverImage()
            // The extras are removed once handled, so a plain resume does not repeat a
            // notification; only a new intent set in onNewIntent brings a new one.
            processPushNotification()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Kids mode is switched off on every create; the checks that follow decide whether this
        // activity stays.
        ApplicationDataHelper.setKidsMode(false)
        // canLoadContent is decided here, ahead of super.onCreate, and getFragmentInstance reads
        // it. For example, logged in with no e-mail update pending and the start-on-kids flag off
        // leaves it true; being logged out, or either of the other two conditions, sets it false.
        if (CustomerHelper.isLogged()) {
            if (CustomerHelper.needUpdateEmail(true)) {
                canLoadContent = false
            } else {
                if (SharedDataHelper.getStartOnKidsMode()) {
                    canLoadContent = false
                }
            }
        } else {
            canLoadContent = false
        }
        // The splash screen is installed only for the isBrisatia environment, and it has to come
        // before super.onCreate to take effect.
        if (EnvironmentHelper.isBrisatia()) {
            installSplashScreen()
        }
        super.onCreate(savedInstanceState)
        checkAndRequestNotificationPermission()
        AppEvents.onCustomerDataChanged()
        // Repeats the tests above, now acting on them: each redirect records
        // changedToOtherActivityFromMain in shared app data before starting the other screen.
        if (CustomerHelper.isLogged()) {
            if (CustomerHelper.needUpdateEmail(true)) {
                Application.instance.appData.changedToOtherActivityFromMain = true
                AppUtil.goToHomeCompleteRegisterActivity(this)
            } else if (needStartOnKidsMode()) {
                Application.instance.appData.changedToOtherActivityFromMain = true
                AppUtil.goToKidsActivity(this)
                // Entering kids mode also cancels any running sleep timer of the player.
                PlayerUtil.cancelSleepTimer()
            }
        } else {
            Application.instance.appData.changedToOtherActivityFromMain = true
            AppUtil.goToHomeActivity(this)
        }
        // Push registration and the popup flag are only set up when this activity actually shows
        // content.
        if (canLoadContent) {
            managePushNotification()
            if (!Application.instance.appData.isInAppEventOnOpenExecuted) {
                canShowOnAppOpenPopup = true
            }
        }
    }

    /**
     * Returns true for either of the two environment checks, whatever is stored; otherwise it
     * follows the stored start-on-kids flag.
     */
    private fun needStartOnKidsMode(): Boolean {
        if (EnvironmentHelper.isBrisatiaKids()) {
            return true
        }
        return if (EnvironmentHelper.isPequenosLeitores()) {
            true
        } else SharedDataHelper.getStartOnKidsMode()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets the onResume that follows read the new notification
        // extras instead of the old ones.
        setIntent(intent)
    }
    //endregion

    //region Private Methods

    private fun processPushNotification() {
        val intent: Intent? = intent
        if (intent != null) {
            val extras: Bundle? = intent.extras
            var notification: PushNotification? = null
            if (extras != null) {
                // From Android 13 the typed getParcelable is used; older versions use the untyped
                // call with a safe cast, which yields null for a value of another type.
                notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    extras.getParcelable(EXTRA_PARAM_NOTIFICATION, PushNotification::class.java) as PushNotification?
                } else {
                    extras.getParcelable<Parcelable>(EXTRA_PARAM_NOTIFICATION) as? PushNotification
                }
                // Falls back to building the notification from the raw extras when no parcelable
                // was stored under the key.
                if (notification == null) {
                    notification = PushNotificationUtils.createPushNotificationsObject(null, extras)
                }
                // The push event is only reported when the marketplace enables that login flag.
                if (ApplicationCore.shared().marketplace.hasFacebookLogin) {
                    AppEvents.onPushNotification(extras, intent.action)
                }
            }
            // Only logged-in users act on a notification; for anyone else the extras are still
            // removed at the end.
            if (notification != null && CustomerHelper.isLogged()) {
                // mt selects the action; null is treated as empty, and an empty or unrecognised
                // value does nothing.
                var mt = notification.mt
                if (mt == null) mt = ""
                if (mt.isNotEmpty()) {
                    when (mt) {
                        "simple" -> {
                            val tt: String = notification.tt ?: ""
                            val stt: String = notification.stt ?: ""
                            showDialogFromPushNotification(mt, tt, stt)
                        }

                        "product" -> {
                            // The product is fetched on the IO dispatcher, with a missing
                            // catalogId sent as 0; only on success does the code switch back to
                            // Main, where the product action touches the UI.
                            launch(Dispatchers.IO) {
                                val product = ProductSystemService.get(notification.catalogId?.toLong() ?: 0, true, true)
                                if (product.response.success) {
                                    withContext(Dispatchers.Main) {
                                        AppUtil.processProductAction(
                                            this@MainActivity,
                                            product.product,
                                            ReferenceAction("notification", "Notification"),
                                            ReferenceScreen("notification", "Notification"),
                                            null,
                                            null
                                        )
                                    }
                                }
                            }
                        }

                        "external-url" -> {
                            // The application context is enough here since the URL is handed to an
                            // outside app.
                            Utils.openExternalURL(
                                applicationContext,
                                notification.url,
                                ReferenceScreen("notification", "Notification")
                            )
                        }

                        "internal-url" -> {
                            // The web screen is started from this activity: the application
                            // context cannot start an activity without a new task.
                            Utils.openInternalURL(
                                this,
                                notification.url,
                                "",
                                ReferenceScreen("notification", "Notification")
                            )
                        }

                        "popup-url" -> {
                            // A missing URL is passed as an empty string; the popup loads it with
                            // GET.
                            PopupWebSystemService.openURL(
                                this,
                                notification.url ?: "",
                                PopupWebMethodType.GET,
                                null,
                                ReferenceAction("notification", "Notification"),
                                ReferenceScreen("notification", "Notification"),
                                ReferenceAction("notification", "pricing-page"),
                                ReferenceScreen("notification", "Notification"),
                                null
                            )
                        }
                    }
                }
            }
            // Both keys are removed whatever happened above, so a later resume with the same
            // intent finds nothing; the nav-position extra is left in place.
            intent.removeExtra(EXTRA_PARAM_NOTIFICATION_TYPE)
            intent.removeExtra(EXTRA_PARAM_NOTIFICATION)
        }
    }

    /**
     * Shows a basic alert only for the simple type; title and message may be null, and the OK
     * button just dismisses it.
     */
    private fun showDialogFromPushNotification(
        pushNotificationType: String,
        title: String?,
        message: String?
    ) {
        if (pushNotificationType == "simple") {
            val alertBuilder = AlertDialog.Builder(this)
            alertBuilder.setTitle(title)
            alertBuilder.setMessage(message)
            alertBuilder.setPositiveButton(Kite.string.get(R.string.button_ok)) { _, _ -> }
            alertBuilder.create()
            alertBuilder.show()
        }
    }

    private fun managePushNotification() {
        // Registration runs in the background and only when the Play Services check passes;
        // onResume runs the same check on every resume.
        if (Application.instance.checkGooglePlayServices(this)) {
            PushNotificationUtils.registerInBackground(this)
        }
    }

    private fun checkAndRequestNotificationPermission() {
        // The POST_NOTIFICATIONS runtime permission exists only from Android 13, and here it is
        // requested only in the isBrisatia environment.
        if (EnvironmentHelper.isBrisatia() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Nothing is asked when the permission is already granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Solicita a permissão
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
    //endregion

    //region Events Methods

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPingStateChanged(event: EventPingStateChanged) {
        // Runs on the main thread because every branch changes the UI.
        when (event.state) {
            // Exceptions from showing the progress dialog are printed and ignored, leaving the
            // ping state unshown.
            PingStateTypeEnum.CLEANING -> try {
                UIUtil.showProgressDialog(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // After cleaning ends, the dialog is hidden and the user is sent to the home screen.
            PingStateTypeEnum.FINISHED -> {
                UIUtil.hideProgressDialog()
                AppUtil.goToHomeActivity(this@MainActivity)
            }

            // isUpgradeRequestShowed keeps a second ping from stacking another dialog, and
            // onAttachedToWindow reads it to hold back the app-open popup; here it is cleared only
            // when the user taps upgrade.
            PingStateTypeEnum.APP_UPGRADE_REQUIRED -> if (!Application.instance.appData.isUpgradeRequestShowed) {
                try {
                    Application.instance.appData.isUpgradeRequestShowed = true
                    UIUtil.showUpgradeRequiredAlert(this,
                        Kite.string.get(R.string.dialog_message_upgrade_required),
                        Kite.string.get(R.string.dialog_title),
                        Kite.string.get(R.string.dialog_upgrade_button)
                    ) {
                            // The store link is the marketplace base URL with "/appUpdate/android"
                            // appended, opened with ACTION_VIEW.
                            val url = MarketplaceHelper.getMarketplaceUrl() + "/appUpdate/android"
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            Application.instance.appData.isUpgradeRequestShowed = false
                        }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Unlike the required case, this dialog offers a second button, and both choices clear
            // the flag so a later ping can ask again.
            PingStateTypeEnum.APP_UPGRADE_REQUEST -> if (!Application.instance.appData.isUpgradeRequestShowed) {
                try {
                    Application.instance.appData.isUpgradeRequestShowed = true
                    UIUtil.showDoubleChoiceAlert(this,
                        Kite.string.get(R.string.dialog_message_upgrade_required),
                        Kite.string.get(R.string.dialog_title),
                        Kite.string.get(R.string.dialog_upgrade_button),
                        Kite.string.get(R.string.dialog_no_button),
                        {
                                val url = MarketplaceHelper.getMarketplaceUrl() + "/appUpdate/android"
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                Application.instance.appData.isUpgradeRequestShowed = false
                            },
                        {
                                Application.instance.appData.isUpgradeRequestShowed = false
                            })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // NONE needs no UI change.
            PingStateTypeEnum.NONE -> {}
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventOpenPopupWeb(event: EventOpenPopupWeb) {
        // Empty URLs are ignored. The popup opens on the lifecycle manager's current activity, so
        // it appears over whichever screen is in front while this activity is the subscriber.
        if (event.url.isNotEmpty()) {
            PopupWebSystemService.openURL(
                Application.instance.lifecycleManager.currentActivity as Context,
                event.url,
                PopupWebMethodType.GET,
                null,
                ReferenceAction("main", "Main"),
                ReferenceScreen("main", "Main"),
                ReferenceAction("main", "pricing-page"),
                ReferenceScreen("main", "Main"),
                null
            )
        }
    }
    //endregion

    //region Overrides Methods
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (canLoadContent) {
            if (canShowOnAppOpenPopup) {
                // When accessibility is on, the popup is skipped and the executed flag stays
                // unset, so later resumes re-arm it.
                if (!Utils.isAccessibilityEnabled(this)) {
                    // Marked before the delay, so later creates and resumes stop setting
                    // canShowOnAppOpenPopup.
                    Application.instance.appData.isInAppEventOnOpenExecuted = true
                    launch(Dispatchers.Main) {
                        // The 700 ms pause comes before the upgrade-flag check, so an upgrade
                        // dialog shown in that window keeps the app-open popup away.
                        Utils.sleep(700)
                        if (!Application.instance.appData.isUpgradeRequestShowed) {
                            PopupWebSystemService.open(
                                this@MainActivity,
                                "app-open",
                                false,
                                ReferenceAction("main", "Main"),
                                ReferenceScreen("main", "Main"),
                                ReferenceAction("main", "pricing-page"),
                                ReferenceScreen("main", "Main"),
                                null
                            )
                        }
                    }
                }
            }
        }
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventStartGoogleIAB(event: EventStartGoogleIAB?) {
        // A null event or a null id is ignored; otherwise the id and its references start the Play
        // Billing setup.
        event?.let {
            event.id?.let {
                setupGooglePlayBilling(it, event.refAction, event.refScreen)
            }

        }
    }

    /**
     * Once billing setup completes, the base handling runs first and then the payment starts with
     * the same billing code.
     */
    override suspend fun onAfterSetupGoogleIABHelper(billingCode: String) {
        super.onAfterSetupGoogleIABHelper(billingCode)
        startPaymentByBillingCode(billingCode, false)
    }

    override fun onDestroy() {
        // Finishes every activity of the task's affinity and clears the back stack before the base
        // teardown, so closing this screen closes the activities beneath it as well.
        finishAffinity()
        resetAllBackStack()
        super.onDestroy()
    }

    /**
     * Returning false leaves every menu item unconsumed here.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    //endregion

    companion object {

        private const val EXTRA_PARAM_NAV_POSITION = "nav-position"
        private const val EXTRA_PARAM_NOTIFICATION = "notification"
        /**
         * The key matches the notification's mt field, which selects the action in
         * processPushNotification.
         */
        private const val EXTRA_PARAM_NOTIFICATION_TYPE = "mt"

        /**
         * Builds the intent that processPushNotification decodes: the notification goes in as a
         * Parcelable under "notification", next to the navigation position.
         */
        fun newIntentForPushNotification(
            context: Context,
            navPosition: Int,
            pushNotification: PushNotification
        ): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(EXTRA_PARAM_NAV_POSITION, navPosition)
            intent.putExtra(EXTRA_PARAM_NOTIFICATION, pushNotification as Parcelable)
            return intent
        }

        fun newIntent(context: Context): Intent {
            // A plain intent with no extras, so processPushNotification finds nothing to act on.
            return Intent(context, MainActivity::class.java)
        }
    }

}
