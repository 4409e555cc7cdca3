/*
 * Base screen for the app's activities, covering three jobs: inflating a layout with a root
 * fragment, custom back navigation across the bottom-bar tabs, and Google Play subscription
 * purchases. Back presses go to handleBackPress. That method consults the current fragment
 * manager's back stack, a per-tab counter map and a history list of menu items, which
 * setTabCurrentPageAndAddMenuBackListItem fills. A purchase runs in a fixed order:
 * setupGooglePlayBilling connects a BillingClient, onAfterSetupGoogleIABHelper lets a subclass
 * react, and startPaymentByBillingCode opens the Play flow. purchaseUpdateListener then drains a
 * purchase queue held in Application.instance.purchaseData, uploads each purchase and reports the
 * outcome.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.event.EventCustomerDataUpdated
import br.com.brisatia.ubookapp.event.EventCustomerSubscriptionDataChanged
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.MainFragment
import br.com.brisatia.ubookapp.ui.fragment.ReplaceableBottomBarFragment
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.FirebaseRemoteConfigUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails
import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.Response
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.PurchaseRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.CustomerSystemServiceGetGoogleIabObfuscatedAccountData
import com.brisatia.systemservice.SubscriptionSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Subclasses choose the layout, the root fragment and EventBus registration by overriding the open
 * hooks. The activity is its own coroutine scope and billing connection listener.
 */
open class BaseActivity : AppCompatActivity(), CoroutineScope, BillingClientStateListener {

    /**
     * Read after a successful purchase to choose between the kids-mode prompt and the data-changed
     * events; set by startPaymentByBillingCode.
     */
    var suggestKidsMode: Boolean = false
    /**
     * Page index of the visible tab. Page 0 is the page handleBackPress returns to before
     * finishing.
     */
    var tabCurrentPage: Int = 0
    /**
     * Menu item id compared with the top of menuBackList in handleBackPress; nothing in this class
     * assigns it.
     */
    var menuItemCurrent: Int = 0
    /**
     * Null until setupGooglePlayBilling runs; startPaymentByBillingCode does nothing while it is
     * null.
     */
    var billingClient: BillingClient? = null
    /**
     * Saved by setupGooglePlayBilling and passed to onAfterSetupGoogleIABHelper once the
     * connection is ready; also used as the product id in checkout error events.
     */
    var billingCodeToPurchase: String? = null
    /**
     * This and refScreenToPurchase are forwarded to the subscribe analytics events when a purchase
     * upload succeeds.
     */
    var refActionToPurchase: ReferenceAction? = null
    var refScreenToPurchase: ReferenceScreen? = null

    /**
     * Plain launch calls run on the main thread unless another dispatcher is passed.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * True while handleBackPress navigates to a previous menu item, so
     * setTabCurrentPageAndAddMenuBackListItem does not push that item back onto the history.
     */
    private var isRemovingItemBack = false
    /**
     * Maps a tab page to how many in-tab back steps remain before back falls through to menu
     * history.
     */
    private var tabBackList = HashMap<Int, Int>()
    /**
     * Menu item ids in visit order, with no two consecutive entries equal; the last entry is the
     * most recent.
     */
    private var menuBackList = ArrayList<Int>()

    /**
     * Registered at construction because activity result launchers must be registered before the
     * activity starts; the empty callback ignores the grant result.
     */
    protected val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    protected open fun getActivityLayout(): Int {
        return R.layout.activity_base
    }

    /**
     * setContentView must run before setContentFragment, because the fragment transaction targets
     * R.id.fragment_container in that layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        checkOrientation()
        setContentView(getActivityLayout())
        setContentFragment()
        // On Android 15 and later the container gets window insets applied, so content is not
        // drawn under the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val rootView = findViewById<View>(R.id.fragment_container)
            UIUtil.insertInsets(rootView!!)
        }

        createAll()

        // The callback is enabled from the start and tied to this activity's lifecycle, so every
        // back press goes to handleBackPress while the activity is started.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        }
        onBackPressedDispatcher.addCallback(this, callback)
    }

    /**
     * Orientation is checked again on every configuration change as well as in onCreate.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        checkOrientation()
    }

    protected open fun checkOrientation() {
        // Below API level 36 the orientation is forced: portrait when the environment asks for it,
        // landscape otherwise. From level 36 on it is left untouched.
        if (Build.VERSION.SDK_INT < 36) {
            requestedOrientation = if (EnvironmentUtil.forcePortraitScreenOrientation()) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
    }

    protected open fun createAll() {
        putColorNavigationBarAndStatusBar()
    }

    /**
     * If getFragmentInstance returns null, no fragment is placed and the container stays empty.
     */
    protected open fun setContentFragment() {
        getFragmentInstance()?.let {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, it)
                .commit()
        }
    }

    /**
     * Back handling falls through these steps in order: leave any other activity, pop the inner
     * back stack, step back inside the current tab, step back through menu history, then finish.
     * Example: with menuBackList [home, explore, news] and menuItemCurrent = news, news is
     * removed, explore is chosen at index 1, the app navigates to explore, and index 1 is then
     * removed, leaving [home].
     */
    fun handleBackPress() {
        val currentActivityQualifiedName = MainActivity::class.java.name
        val activityQualifiedName = javaClass.name

        // The test passes only when this class's name is contained in MainActivity's qualified
        // name. Any other activity simply finishes.
        if (!currentActivityQualifiedName.contains(activityQualifiedName)) {
            finish()
            return
        }

        val fragment = getFragmentInstance() ?: return

        // A popped entry of the visible tab's fragment manager consumes the press before tab or
        // menu history is consulted.
        if (hasBackStackFragment()) {
            currentFragmentManager.popBackStack()
            return
        }

        // The tab counter is decremented only when the tab has remaining steps and the root
        // fragment's onBackPressed reports that it handled the press.
        if (hasTabBackListItem() && getFragmentInstance()!!.onBackPressed()) {
            removeTabBackListByTabCurrentPage()
            return
        }

        if (fragment is MainFragment) {
            // Raised for the duration of the navigation below and lowered before returning, so
            // menu navigation triggered here is not recorded as a new history entry.
            isRemovingItemBack = true

            val menuBackListSize = menuBackList.size
            var currentPosition: Int

            if (menuBackListSize > 0) {
                currentPosition = menuBackListSize - 1
                var itemBack = menuBackList[currentPosition]

                // O item atual ja esta no topo da lista: volta para o anterior
                if (itemBack == menuItemCurrent && !hasBackStackFragment()) {
                    removeMenuBackListItemByIndex(currentPosition)
                    if (menuBackList.size > 1) {
                        // After the top is removed, the previous item sits at the original size
                        // minus 2. Example: size 3 gives index 1.
                        currentPosition = menuBackListSize - 2
                        itemBack = menuBackList[currentPosition]
                    } else {
                        // 0 matches no tab id, so the when falls to its else branch and goes home.
                        itemBack = 0
                    }
                }

                // Left and right variants of the same tab lead to the same destination; explore
                // goes to discovery when the environment is Brisatia.
                when (itemBack) {
                    R.id.tab_home_left -> {
                        AppUtil.goToHomeNavigationItem()
                    }
                    R.id.tab_explore_left -> {
                        if (EnvironmentHelper.isBrisatia()) {
                            AppUtil.goToDiscoveryNavigationItem()
                        } else {
                            AppUtil.goToExploreNavigationItem()
                        }
                    }
                    R.id.tab_explore_right -> {
                        if (EnvironmentHelper.isBrisatia()) {
                            AppUtil.goToDiscoveryNavigationItem()
                        } else {
                            AppUtil.goToExploreNavigationItem()
                        }
                    }
                    R.id.tab_news_left -> {
                        AppUtil.goToNewsNavigationItem(true)
                    }
                    R.id.tab_news_right -> {
                        AppUtil.goToNewsNavigationItem(true)
                    }
                    R.id.tab_my_products_left -> {
                        AppUtil.goToMyProductsNavigationItem()
                    }
                    R.id.tab_my_products_right -> {
                        AppUtil.goToMyProductsNavigationItem()
                    }
                    R.id.tab_account_right -> {
                        AppUtil.goToAccountNavigationItem()
                    }
                    R.id.tab_radio_right -> {
                        AppUtil.goToRadioNavigationItem(true)
                    }
                    else -> {
                        AppUtil.goToHomeNavigationItem()
                    }
                }
            } else {
                // With no history, back on a non-home page returns to home and back on home
                // finishes. The -1 index below is harmless, because removeMenuBackListItemByIndex
                // does nothing on an empty list.
                if (menuBackListSize == 0 && tabCurrentPage != 0) {
                    AppUtil.goToHomeNavigationItem()
                } else {
                    finish()
                }
                currentPosition = -1
            }

            // Drops the entry just navigated to. Example: [home, news] with current news removes
            // news, goes home via itemBack 0, and this call removes the remaining home entry,
            // leaving the list empty.
            removeMenuBackListItemByIndex(currentPosition)
            isRemovingItemBack = false
            return
        }

        finish()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The toolbar home/up button is routed to onHomeButtonPressed; every other item keeps the
        // default handling.
        return if (menuItem.itemId == android.R.id.home) {
            onHomeButtonPressed()
        } else {
            super.onOptionsItemSelected(menuItem)
        }
    }

    /**
     * Finishes by default and returns true, so the menu event counts as consumed.
     */
    open fun onHomeButtonPressed(): Boolean {
        finish()
        return true
    }

    /**
     * Runs in a coroutine because onAfterSetupGoogleIABHelper is suspending and the alert needs
     * the main thread. A failed setup shows the billing debug message in an alert.
     */
    override fun onBillingSetupFinished(result: BillingResult) {
        Logger.d("[BaseActivity : onBillingSetupFinished] Code: ${result.responseCode}")

        launch {
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                Logger.d("[BaseActivity : onBillingSetupFinished] Connected")

                billingCodeToPurchase?.let { code ->
                    onAfterSetupGoogleIABHelper(code)
                }
            } else {
                UIUtil.showSingleChoiceAlert(
                    this@BaseActivity,
                    Kite.string.get(
                        R.string.dialog_subscription_iab_initialize_error,
                        result.debugMessage
                    ),
                    Kite.string.get(R.string.dialog_title),
                    Kite.string.get(R.string.dialog_ok_button)
                )
            }
        }
    }

    /**
     * Only shows an alert; this class makes no reconnection attempt from here.
     */
    override fun onBillingServiceDisconnected() {
        Logger.d("[BaseActivity : onBillingServiceDisconnected]")

        UIUtil.showSingleChoiceAlert(
            this@BaseActivity,
            Kite.string.get(R.string.dialog_subscription_iab_initialize_error_generic),
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_ok_button)
        )
    }

    /* IAB */

    protected fun setupGooglePlayBilling(
        billingCode: String,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?
    ) {
        // The code, action and screen are saved before connecting, because onBillingSetupFinished
        // and the purchase listener read them later.
        Logger.d("[BaseActivity : setupGooglePlayBilling]")

        billingCodeToPurchase = billingCode
        refActionToPurchase = refAction
        refScreenToPurchase = refScreen

        // 1 - Encerra a conexão anterior, se estiver ativa
        if (billingClient?.isReady == true) {
            billingClient?.endConnection()
        }

        // 2 - Instancia o helper para processar os pagamentos via google
        val pendingPurchasesParams = PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .build()
        // Pending purchases must be enabled with one-time products for the client to build.
        // purchaseUpdateListener receives every purchase update.
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchaseUpdateListener)
            .enablePendingPurchases(pendingPurchasesParams)
            .build()

        // 3 - Inicia o serviço para efetuar pagamentos
        when {
            // A freshly built client is normally not ready, so setup usually continues through
            // startConnection and then onBillingSetupFinished.
            billingClient?.isReady == true -> {
                billingCodeToPurchase?.let { code ->
                    launch {
                        onAfterSetupGoogleIABHelper(code)
                    }
                }
            }
            billingClient?.isReady == false -> {
                billingClient?.startConnection(this@BaseActivity)
            }
        }
    }

    // Esse metodo retorna o FragmentManager do Fragment filho do MainFragment
    val currentFragmentManager: FragmentManager get() {
        // Picks the child manager of a bottom-bar fragment under the root fragment. A resumed one
        // with a view is preferred, then any one with a view, then the root fragment's own child
        // manager, and finally the activity's manager.
        val mainFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        val readableBottomBarFragment =
            mainFragment?.childFragmentManager?.fragments
                ?.filterIsInstance<ReplaceableBottomBarFragment>()
                ?.filter { it.view != null }
                ?.firstOrNull { it.isResumed }
                ?: mainFragment?.childFragmentManager?.fragments
                    ?.filterIsInstance<ReplaceableBottomBarFragment>()
                    ?.filter { it.view != null }
                    ?.firstOrNull()
        return readableBottomBarFragment?.childFragmentManager ?: mainFragment?.childFragmentManager
        ?: supportFragmentManager
    }

    protected fun startPaymentByBillingCode(billingCode: String, needSuggestKidsMode: Boolean) {
        Logger.d("[BaseActivity : startPaymentByBillingCode]")

        if (billingClient == null) return

        if (TextUtils.isEmpty(billingCode)) {
            UIUtil.showSingleChoiceAlert(
                this,
                Kite.string.get(R.string.error_invalid_subscription_code),
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.dialog_ok_button)
            )
            return
        }

        // Stored now and read only when the purchase listener shows the success dialog.
        suggestKidsMode = needSuggestKidsMode

        UIUtil.showProgressDialog(this@BaseActivity)

        // 1 - Obtem a conta ofuscada do cliente para o Google Play IAB
        launch(Dispatchers.IO) {
            val googleIabObfuscatedAccountResult: CustomerSystemServiceGetGoogleIabObfuscatedAccountData =
                CustomerSystemService.getGoogleIabObfuscatedAccount()

            withContext(Dispatchers.Main) {
                // The progress dialog is hidden on both branches before the next step; a service
                // failure shows its response message.
                if (googleIabObfuscatedAccountResult.response.success) {
                    UIUtil.hideProgressDialog()

                    try {
                        Logger.i("[BaseActivity : startPaymentByBillingCode] Start billing...")

                        val obfuscatedAccountId = googleIabObfuscatedAccountResult.account
                        // The billing code is queried as a subscription product; the query itself
                        // runs on the IO dispatcher.
                        val queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                .setProductList(
                                    listOf(
                                        QueryProductDetailsParams.Product.newBuilder()
                                            .setProductId(billingCode)
                                            .setProductType(BillingClient.ProductType.SUBS)
                                            .build()
                                    )
                                )
                                .build()

                        val productDetailsResult = withContext(Dispatchers.IO) {
                            billingClient?.queryProductDetails(queryProductDetailsParams)
                        }
                        val productDetailList = productDetailsResult?.productDetailsList
                        // Only the first returned product and its first offer are used. If either
                        // is missing, the method ends without starting a flow or showing a
                        // message.
                        val productDetails =
                            if (productDetailList != null) productDetailList[0] else null

                        if (productDetailsResult != null && productDetails != null) {
                            val offerToken =
                                productDetails.subscriptionOfferDetails?.get(0)?.offerToken

                            if (offerToken != null) {
                                val productDetailsParamsList = listOf(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .setOfferToken(offerToken)
                                        .build()
                                )

                                val billingFlowParams = BillingFlowParams
                                    .newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .setObfuscatedAccountId(obfuscatedAccountId)
                                    .build()

                                // The flag is set before the flow starts. The listener reads it to
                                // decide whether to show progress and result dialogs, and clears
                                // it.
                                billingClient?.let { client ->
                                    Application.instance.purchaseData.isStartingPurchase = true

                                    val billingResult =
                                        client.launchBillingFlow(
                                            this@BaseActivity,
                                            billingFlowParams
                                        )

                                    Logger.d("[BaseActivity : purchaseUpdateListener] Launch billing flow: ${billingResult.responseCode} and debug message: ${billingResult.debugMessage}")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception from the query or the flow launch is logged and shown in
                        // an alert with its message.
                        Logger.e("[SubscriptionPlanListItemDetailsActivity : startPaymentByBillingCode] Error when purchase: ${e.message}")

                        UIUtil.showSingleChoiceAlert(
                            this@BaseActivity,
                            Kite.string.get(
                                R.string.dialog_subscription_iab_initialize_error,
                                e.message ?: ""
                            ),
                            Kite.string.get(R.string.dialog_title),
                            Kite.string.get(R.string.dialog_ok_button)
                        )
                    }
                } else {
                    Logger.e("[SubscriptionPlanListItemDetailsActivity : startPaymentByBillingCode] Error ao obter dados do serviço")

                    UIUtil.hideProgressDialog()

                    UIUtil.showSingleChoiceAlert(
                        this@BaseActivity,
                        Kite.string.get(
                            R.string.dialog_subscription_iab_initialize_error,
                            ResponseUtils.getResponseMessage(googleIabObfuscatedAccountResult.response)
                        ),
                        Kite.string.get(R.string.dialog_title),
                        Kite.string.get(R.string.dialog_ok_button)
                    )
                }
            }
        }
    }

    /**
     * Updates can arrive while earlier ones are still being handled. New purchases are appended to
     * the shared queue, and a second invocation returns early; the running loop keeps draining
     * until the queue is empty, so it also processes the appended items.
     */
    private val purchaseUpdateListener = PurchasesUpdatedListener { billingResult, purchases ->
        Logger.d("[BaseActivity : purchaseUpdateListener] Billing result: ${billingResult.responseCode} and debug message: ${billingResult.debugMessage}")

        purchases?.let {
            Application.instance.purchaseData.purchasesToProcess.addAll(it)
        }

        if (Application.instance.purchaseData.isProcessingPurchases) {
            Logger.d("[BaseActivity : purchaseUpdateListener] Purchases still processing, going out")
            return@PurchasesUpdatedListener
        }

        Application.instance.purchaseData.isProcessingPurchases = true
        // Read once and cleared at once, so only the first update after a flow launched here shows
        // dialogs.
        val isStartingPurchase = Application.instance.purchaseData.isStartingPurchase
        Application.instance.purchaseData.isStartingPurchase = false

        Logger.d("[BaseActivity : purchaseUpdateListener] Purchase list size: ${Application.instance.purchaseData.purchasesToProcess.size}")

        var subscriptionSuccess = false
        var subscriptionError = false
        var subscribeEventSent = false
        // Assigned whenever subscriptionError becomes true, and read only in that case.
        lateinit var subscriptionErrorResponse: Response
        var purchaseItem: Purchase? = null
        var errorCheckout = false
        var errorCheckoutMessage: String? = null

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // An OK result with nothing queued releases the processing flag and ends here.
            if (Application.instance.purchaseData.purchasesToProcess.isEmpty()) {
                Application.instance.purchaseData.isProcessingPurchases = false
                Logger.i("[BaseActivity : onIabPurchaseFinished] Purchase list is empty")
                return@PurchasesUpdatedListener
            }

            if (isStartingPurchase) {
                showGoogleIABProgressDialog()
            }

            // Processa as compras pendentes em segundo plano
            launch(Dispatchers.IO) {
                // Purchases are handled one at a time, taking the oldest first. purchaseItem keeps
                // the last one processed for the error event after the loop.
                while (Application.instance.purchaseData.purchasesToProcess.isNotEmpty()) {
                    val currentPurchase =
                        Application.instance.purchaseData.purchasesToProcess.first()
                    Application.instance.purchaseData.purchasesToProcess.remove(currentPurchase)
                    purchaseItem = currentPurchase

                    Logger.d("[BaseActivity : purchaseUpdateListener] Purchase: $purchaseItem")
                    Logger.d("[BaseActivity : purchaseUpdateListener] New purchase list size: ${Application.instance.purchaseData.purchasesToProcess.size}")

                    var brisatiaPurchase =
                        PurchaseRepository.findByOrderId(purchaseItem?.orderId ?: "")

                    // An id of 0 means no stored row exists for this orderId. The purchase is
                    // inserted, then read back so brisatiaPurchase carries the generated id that
                    // setUploadedById needs below.
                    if (brisatiaPurchase.id == 0L) {
                        PurchaseRepository.insert(
                            com.brisatia.domain.Purchase(
                                0,
                                BillingClient.ProductType.SUBS,
                                purchaseItem?.orderId ?: "",
                                hashMapOf(
                                    "token" to CustomerHelper.getToken(),
                                    "original-json" to (purchaseItem?.originalJson ?: "")
                                ),
                                false,
                                DateTime.getCurrentDateTime(),
                                DateTime.getCurrentDateTime()
                            )
                        )

                        val orderId =
                            (if (purchaseItem != null) (purchaseItem!!.orderId) else "") ?: ""

                        brisatiaPurchase = PurchaseRepository.findByOrderId(orderId)
                    }

                    Logger.d("BaseActivity: ${ApplicationCore.shared().customer.subscriptionCaption}")

                    // The stored purchase is sent to the subscription service with retry. The
                    // uploaded flag is then saved for the stored row either way, so the row
                    // records whether the upload went through.
                    val addGoogleIabPurchaseDataResult =
                        SubscriptionSystemService.addGoogleIabPurchaseWithRetry(brisatiaPurchase, true)

                    if (addGoogleIabPurchaseDataResult.response.success) {
                        purchaseItem?.let {
                            // The subscribe events fire at most once per drain, even when several
                            // purchases upload.
                            if (!subscribeEventSent) {
                                subscribeEventSent = true

                                val customerSubscription =
                                    ApplicationCore.shared().customer.subscription
                                AppEvents.onSubscribe(
                                    customerSubscription.planId.toString(),
                                    customerSubscription.planName,
                                    customerSubscription.price,
                                    customerSubscription.planCurrency,
                                    customerSubscription.id,
                                    refActionToPurchase,
                                    refScreenToPurchase
                                )

                                // Counts as recurring when the plan is monthly with recurrence 0,
                                // or period-based with 30 or 31 days.
                                val hasRecurrence =
                                    (customerSubscription.recurrenceType == "monthly" && customerSubscription.recurrence == 0) ||
                                            (customerSubscription.recurrenceType == "period" && (customerSubscription.recurrence == 30 || customerSubscription.recurrence == 31))

                                // Recurring plans scale the reported price by the remote-config
                                // multiplier; other plans keep a factor of 1.0. Example: price 10
                                // with a factor of 1.0 reports 10.
                                val priceMultiplier = if (hasRecurrence)
                                    FirebaseRemoteConfigUtil.getSubscribeLtvMultiplier() else 1.0f

                                AppEvents.onSubscribeLTV12(
                                    customerSubscription.planId.toString(),
                                    customerSubscription.planName,
                                    customerSubscription.price * priceMultiplier,
                                    customerSubscription.planCurrency,
                                    customerSubscription.id,
                                    refActionToPurchase,
                                    refScreenToPurchase
                                )
                            }
                        }

                        AppUtil.onSubscriptionSuccess()

                        Logger.d("BaseActivity: ${ApplicationCore.shared().customer.subscriptionCaption}")

                        PurchaseRepository.setUploadedById(brisatiaPurchase.id, true)

                        subscriptionSuccess = true
                    } else {
                        PurchaseRepository.setUploadedById(brisatiaPurchase.id, false)

                        subscriptionError = true
                        subscriptionErrorResponse = addGoogleIabPurchaseDataResult.response
                    }

                    // A one-second pause separates consecutive purchase uploads.
                    delay(1000)
                }

                // Released before the dialogs, so the next update can start a new drain.
                Application.instance.purchaseData.isProcessingPurchases = false

                // Success wins over error: if any purchase uploaded, no error is reported, even
                // when others failed.
                if (subscriptionSuccess) {
                    if (isStartingPurchase) {
                        withContext(Dispatchers.Main) {
                            hideGoogleIABProgressDialog()

                            UIUtil.showSingleChoiceAlert(
                                this@BaseActivity,
                                Kite.string.get(R.string.dialog_subscription_iab_purchase_success),
                                Kite.string.get(R.string.dialog_title),
                                Kite.string.get(R.string.dialog_ok_button)
                            ) {
                                // With kids mode suggested, the user is asked about it; otherwise
                                // the subscription and customer data events are posted.
                                if (suggestKidsMode) {
                                    showStartOnKidsModePopupSuggestion()
                                } else {
                                    EventBus.getDefault().post(EventCustomerSubscriptionDataChanged())
                                    EventBus.getDefault().post(EventCustomerDataUpdated())
                                }
                            }
                        }
                    }
                } else if (subscriptionError) {
                    val errorMessage = ResponseUtils.getResponseMessage(
                        subscriptionErrorResponse,
                        ResponseSourceEnum.ADD_GOOGLE_IAB_PURCHASE
                    )
                    // This branch runs only when every purchase failed, so the last processed
                    // purchase is a failed one; its first product id labels the error event.
                    val currentPurchase = purchaseItem

                    if (currentPurchase != null) {
                        val productId = currentPurchase.products.first()
                        AppEvents.onSubscriptionError(
                            productId,
                            "GoogleIAB",
                            "0",
                            errorMessage
                        )
                    }

                    if (isStartingPurchase) {
                        withContext(Dispatchers.Main) {
                            hideGoogleIABProgressDialog()

                            UIUtil.showSingleChoiceAlert(
                                this@BaseActivity,
                                errorMessage,
                                Kite.string.get(R.string.dialog_title),
                                Kite.string.get(R.string.dialog_ok_button)
                            )
                        }
                    }
                }

                // The connection is ended after each drain; the next purchase reconnects through
                // setupGooglePlayBilling.
                if (billingClient?.isReady == true) {
                    billingClient?.endConnection()
                }
            }

        } else {
            // Trata outros erros
            errorCheckout = true
            errorCheckoutMessage = Kite.string.get(R.string.dialog_subscription_iab_purchase_error)

            // Worked cases: USER_CANCELED and DEVELOPER_ERROR use the cancel message and send no
            // error event. ITEM_ALREADY_OWNED uses the duplicate message and sends one. Any other
            // code keeps the generic message and sends one.
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.USER_CANCELED, BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                    errorCheckout = false
                    errorCheckoutMessage = Kite.string.get(R.string.dialog_subscription_iab_purchase_error_user_canceled)
                }
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    errorCheckoutMessage = Kite.string.get(R.string.dialog_subscription_iab_purchase_error_duplicated)
                }
            }

            if (errorCheckout) {
                AppEvents.onSubscriptionError(
                    billingCodeToPurchase ?: "",
                    "GoogleIAB",
                    "0",
                    errorCheckoutMessage
                )
            }

            // The alert appears only if this activity launched the flow; updates from elsewhere
            // stay silent.
            if (isStartingPurchase) {
                UIUtil.showSingleChoiceAlert(
                    this,
                    errorCheckoutMessage,
                    Kite.string.get(R.string.dialog_title),
                    Kite.string.get(R.string.dialog_ok_button)
                )
            }

            // A failed result releases the processing flag on the main thread, with no queue
            // drain.
            Application.instance.purchaseData.isProcessingPurchases = false

            if (billingClient?.isReady == true) {
                billingClient?.endConnection()
            }

            Logger.e("[BaseActivity : onIabPurchaseFinished] Ocorreu um erro na compra: ${billingResult.responseCode} e debug message: ${billingResult.debugMessage}")
        }
    }

    /**
     * Hook called with the billing code once the client is connected; it only logs by default.
     * Subclasses typically call startPaymentByBillingCode from here.
     */
    protected open suspend fun onAfterSetupGoogleIABHelper(billingCode: String) {
        Logger.d("[BaseActivity : onAfterSetupGoogleIABHelper]")
    }

    private fun showGoogleIABProgressDialog() {
        UIUtil.showProgressDialog(this@BaseActivity)
    }

    fun hideGoogleIABProgressDialog() {
        UIUtil.hideProgressDialog()
    }

    /**
     * Both answers go to the main activity; "yes" first stores the start-on-kids-mode preference.
     */
    fun showStartOnKidsModePopupSuggestion() {
        UIUtil.showDoubleChoiceAlert(
            this,
            Kite.string.get(R.string.dialog_start_on_kids_mode_after_subscription),
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_yes_button),
            Kite.string.get(R.string.dialog_no_button),
            {
                SharedDataHelper.setStartOnKidsMode(true)
                AppUtil.goToMainActivity(this)
            }, {
                AppUtil.goToMainActivity(this)
            }
        )
    }

    /* END IAB */

    override fun onStart() {
        super.onStart()

        // The same hook decides registration in onStart and unregistration in onStop, so it must
        // return the same value both times.
        if (registerForEventBus()) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()

        if (registerForEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    protected open fun registerForEventBus(): Boolean {
        return false
    }

    private fun hasTabBackListItem(): Boolean {
        return tabBackList.containsKey(tabCurrentPage)
    }

    /**
     * Checks page 0, the page handleBackPress treats as home.
     */
    fun hasTabBackListHomeItem(): Boolean {
        return tabBackList.containsKey(0)
    }

    private fun hasBackStackFragment(): Boolean {
        // Uses the same manager that handleBackPress pops, so the check and the pop agree.
        return currentFragmentManager.backStackEntryCount != 0
    }

    private fun putColorNavigationBarAndStatusBar() {
        // The status bar and navigation bar both take the current theme's single bar color.
        window.statusBarColor = Kite.color.get(
            Application.instance.appData.currentTheme.navigationBarAndStatusBarColor
        )

        window.navigationBarColor = Kite.color.get(
            Application.instance.appData.currentTheme.navigationBarAndStatusBarColor
        )
    }

    /**
     * Appends menuItemId unless it equals the last entry or a back navigation is in progress;
     * tabCurrentPage is updated in every case. Example: [home] plus explore gives [home, explore],
     * and a second explore leaves it unchanged. The id must be non-null whenever it is appended.
     */
    fun setTabCurrentPageAndAddMenuBackListItem(tabCurrentViewPager: Int, menuItemId: Int?) {
        if (!isRemovingItemBack) {
            if (menuBackList.size > 0) {
                if (menuItemId != menuBackList[menuBackList.size - 1]) {
                    menuBackList.add(menuItemId!!)
                }
            } else {
                menuBackList.add(menuItemId!!)
            }
        }

        tabCurrentPage = tabCurrentViewPager
    }

    /**
     * With more than one entry it removes the given index. With exactly one it removes that entry
     * whatever the index. On an empty list it does nothing.
     */
    private fun removeMenuBackListItemByIndex(position: Int) {
        if (menuBackList.size > 1) {
            menuBackList.removeAt(position)
        } else {
            if (menuBackList.size == 1) {
                this.menuBackList.removeAt(0)
            }
        }
    }

    /**
     * Decrements the current tab's step count and drops the key once the count would fall below 1.
     * Example: 3 becomes 2, and 1 is removed.
     */
    fun removeTabBackListByTabCurrentPage() {
        if (hasTabBackListItem()) {
            val currentTabPosition = tabBackList[tabCurrentPage]

            currentTabPosition?.let {
                if (it > 1) {
                    tabBackList[tabCurrentPage] = it - 1
                } else {
                    tabBackList.remove(tabCurrentPage)
                }
            }
        }
    }

    /**
     * Clears tab and menu history and returns to page 0.
     */
    fun resetAllBackStack() {
        tabBackList.clear()
        menuBackList.clear()
        tabCurrentPage = 0
    }

    /* LOAD FRAGMENT */

    protected open fun getFragmentInstance(): BaseFragment? {
        return null
    }
}
