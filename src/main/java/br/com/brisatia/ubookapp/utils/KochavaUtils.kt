/*
 * Forwards app analytics to the Kochava Tracker SDK through one stateful singleton. enable() has
 * to run first: it reads the app GUID from a string resource, configures Tracker once and sets
 * isEnabled, and every other method returns at once while that flag is false. Each on* method maps
 * one app action to a Tracker.Event and attaches custom attributes taken from its arguments, so
 * the event names and attribute keys written here are what reporting receives. Arguments are
 * handled in a few ways: an early return when required values are null, `!!` that throws on null,
 * or swapping an empty value for "". onCustomerDataChanged is the exception: it pushes a customer
 * profile as an identity link rather than an event.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import com.android.billingclient.api.Purchase
import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger
import com.kochava.base.Tracker
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper
import java.util.HashMap

/**
 * Kotlin object, so one shared isEnabled flag covers every caller in the process; there is no way
 * to turn tracking off again once enabled.
 */
object KochavaUtils {
    /**
     * Set to true only by enable(), after Tracker.configure has returned; readable from outside so
     * callers can check it, but only this object can change it.
     */
    var isEnabled: Boolean = false
        private set

    /**
     * Idempotent: a second call returns at the first check, so Tracker.configure runs at most once
     * per process. If the GUID resource is empty, the flag stays false and every event method in
     * this object becomes a no-op, which makes an empty resource the way to ship a build without
     * tracking.
     */
    fun enable(context: Context) {
        if (isEnabled) {
            return
        }

        // Kite.string resolves the resource through the Kite library's global context, not through
        // the context passed in; that context is used only to build the Tracker.Configuration.
        val guid = Kite.string[R.string.kochava_guid]

        // TextUtils.isEmpty treats null and "" the same, so either value leaves tracking disabled
        // without reaching Tracker.
        if (TextUtils.isEmpty(guid)) {
            return
        }

        // Configuration is built with the GUID and a log level of 0, then handed to Tracker, which
        // must happen before any sendEvent or setIdentityLink call below.
        Tracker.configure(
            Tracker.Configuration(context)
                .setAppGuid(guid)
                .setLogLevel(0)
        )

        // Set only after configure has returned, so an exception thrown by configure leaves the
        // flag false and a later call to enable can try again.
        isEnabled = true

        Logger.d("[KochavaUtils : enableTracker] Habilitado")
    }

    /**
     * Sends "Preview" with CatalogType, Title and CatalogID. All three values are required; if any
     * is null the event is dropped silently, so nothing here can throw a NullPointerException.
     */
    fun onPreviewProduct(catalogType: String?, catalogId: Long?, catalogTitle: String?) {
        if (!isEnabled) {
            return
        }

        if (catalogType == null || catalogId == null || catalogTitle == null) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("Preview")
                .addCustom("CatalogType", catalogType)
                .addCustom("Title", catalogTitle)
                .addCustom("CatalogID", catalogId)
        )
    }

    /**
     * Same contract as onPreviewProduct: all three values must be non-null or the call does
     * nothing. The sibling onFirstListen* and onFirstReadEbook methods below follow the same
     * pattern and differ only in the event name they send.
     */
    fun onFirstListenAudiobook(
        catalogType: String?,
        catalogId: Long?,
        catalogTitle: String?
    ) {
        if (!isEnabled) {
            return
        }

        if (catalogType == null || catalogId == null || catalogTitle == null) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstListenAudiobook")
                .addCustom("CatalogType", catalogType)
                .addCustom("CatalogID", catalogId)
                .addCustom("Title", catalogTitle)
        )
    }

    fun onFirstListenAbridgment(
        catalogType: String?,
        catalogId: Long?,
        catalogTitle: String?
    ) {
        if (!isEnabled) {
            return
        }

        if (catalogType == null || catalogId == null || catalogTitle == null) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstListenAbridgment")
                .addCustom("CatalogType", catalogType)
                .addCustom("CatalogID", catalogId)
                .addCustom("Title", catalogTitle)
        )
    }

    fun onFirstListenSeries(
        catalogType: String?,
        catalogId: Long?,
        catalogTitle: String?
    ) {
        if (!isEnabled) {
            return
        }

        if (catalogType == null || catalogId == null || catalogTitle == null) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstListenSeries")
                .addCustom("CatalogType", catalogType)
                .addCustom("CatalogID", catalogId)
                .addCustom("Title", catalogTitle)
        )
    }

    fun onFirstListenPodcast(
        catalogType: String?,
        catalogId: Long?,
        catalogTitle: String?
    ) {
        if (!isEnabled) {
            return
        }

        if (catalogType == null || catalogId == null || catalogTitle == null) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstListenPodcast")
                .addCustom("CatalogType", catalogType)
                .addCustom("CatalogID", catalogId)
                .addCustom("Title", catalogTitle)
        )
    }

    fun onFirstListenNewsstand(
        catalogType: String?,
        catalogId: Long?,
        catalogTitle: String?
    ) {

        if (!isEnabled) {
            return
        }

        if (catalogType == null || catalogId == null || catalogTitle == null) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstListenNewsstand")
                .addCustom("CatalogType", catalogType)
                .addCustom("CatalogID", catalogId)
                .addCustom("Title", catalogTitle)
        )
    }

    /**
     * Sends no attributes, unlike the other FirstListen events, so it takes no parameters.
     */
    fun onFirstListenNews() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstListenNews")
        )
    }

    fun onFirstReadEbook(
        catalogType: String?,
        catalogId: Long?,
        catalogTitle: String?
    ) {
        if (!isEnabled) {
            return
        }

        if (catalogType == null || catalogId == null || catalogTitle == null) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstReadEbook")
                .addCustom("CatalogType", catalogType)
                .addCustom("CatalogID", catalogId)
                .addCustom("Title", catalogTitle)
        )
    }


    /**
     * Only catalogType and catalogId gate the event. catalogTitle and source go through `!!`, so a
     * null title or source throws a NullPointerException instead of being skipped. For example
     * (type "audiobook", id 42, title null) passes the gate and then throws.
     */
    fun onListenProduct(
        catalogType: String?,
        catalogId: Long?,
        catalogTitle: String?,
        source: String?
    ) {
        if (!isEnabled) {
            return
        }

        if (catalogType == null || catalogId == null) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("Listen")
                .addCustom("CatalogType", catalogType)
                .addCustom("Title", catalogTitle!!)
                .addCustom("CatalogID", catalogId)
                .addCustom("Source", source!!)
        )
    }

    /**
     * Sends "ProductView". Same gate as onListenProduct: a null type or id drops the event, and a
     * null title throws at the `!!`.
     */
    fun onViewProduct(
        catalogType: String?,
        catalogId: Long?,
        catalogTitle: String?
    ) {
        if (!isEnabled) {
            return
        }

        if (catalogType == null || catalogId == null) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("ProductView")
                .addCustom("CatalogType", catalogType)
                .addCustom("Title", catalogTitle!!)
                .addCustom("CatalogID", catalogId)
        )
    }

    /**
     * Login and account events from here on send a bare event name with no attributes; their only
     * guard is the enabled flag.
     */
    fun onLogin() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("Login")
        )
    }

    fun onLoginSMS() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("LoginSMS")
        )
    }

    fun onStartLogin() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("StartLogin")
        )
    }

    fun onStartLoginSMS() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("StartLoginSMS")
        )
    }

    fun onRemoveAssocFacebook() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("RemoveAssocFacebook")
        )
    }

    fun onRemoveAssocGoogle() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("RemoveAssocGoogle")
        )
    }

    fun onAssocFacebook() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("AssocFacebook")
        )
    }

    fun onAssocGoogle() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("AssocGoogle")
        )
    }

    /**
     * Sends a numeric event type instead of a named event, with Method and PlanId attached.
     * subscriptionMethod is required: a null value throws at its `!!`.
     */
    fun onSubscriptionSuccess(
        subscriptionMethod: String?,
        planId: String?
    ) {
        if (!isEnabled) {
            return
        }

        // TextUtils.isEmpty(null) is true, so a null planId becomes "". That means the `!!` on
        // _planId below can never throw; for example planId null gives PlanId "", and planId "p1"
        // gives "p1".
        val _planId = if (TextUtils.isEmpty(planId)) "" else planId

        Tracker.sendEvent(
            Tracker.Event(19)
                .addCustom("Method", subscriptionMethod!!)
                .addCustom("PlanId", _planId!!)
        )
    }

    /**
     * Method is the only attribute, and a null subscriptionMethod throws at the `!!`.
     */
    fun onSubscriptionAbandoned(subscriptionMethod: String?) {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("SubscriptionAbandoned")
                .addCustom("Method", subscriptionMethod!!)
        )
    }

    /**
     * Same empty-to-"" handling as onSubscriptionSuccess, applied to both planId and reason, so
     * only subscriptionMethod can cause a NullPointerException here.
     */
    fun onSubscriptionError(
        subscriptionMethod: String?,
        planId: String?,
        reason: String?
    ) {
        if (!isEnabled) {
            return
        }

        val _planId = if (TextUtils.isEmpty(planId)) "" else planId
        val _reason = if (TextUtils.isEmpty(reason)) "" else reason

        Tracker.sendEvent(
            Tracker.Event("SubscriptionError")
                .addCustom("Method", subscriptionMethod!!)
                .addCustom("PlanId", _planId!!)
                .addCustom("Reason", _reason!!)
        )
    }

    /**
     * Named "StartSubscription" event with the same attributes and null rules as
     * onSubscriptionSuccess.
     */
    fun onStartSubscription(
        subscriptionMethod: String?,
        planId: String?
    ) {
        if (!isEnabled) {
            return
        }

        val _planId = if (TextUtils.isEmpty(planId)) "" else planId

        Tracker.sendEvent(
            Tracker.Event("StartSubscription")
                .addCustom("Method", subscriptionMethod!!)
                .addCustom("PlanId", _planId!!)
        )
    }

    /**
     * Has no null gate at all: every one of catalogType, catalogTitle and catalogId goes through
     * `!!`, so any null argument throws once tracking is enabled.
     */
    fun onProductHasEnded(
        catalogType: String?,
        catalogId: Long?,
        catalogTitle: String?
    ) {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("ProductHasEnded")
                .addCustom("CatalogType", catalogType!!)
                .addCustom("Title", catalogTitle!!)
                .addCustom("CatalogID", catalogId!!)
        )
    }

    /**
     * The event name sent is "FirstDownload", not the method name. A null type or id drops it, and
     * a null title throws.
     */
    fun onFirstContentDownloaded(
        catalogType: String?,
        catalogId: Long?,
        catalogTitle: String?
    ) {
        if (!isEnabled) {
            return
        }

        if (catalogType == null || catalogId == null) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstDownload")
                .addCustom("CatalogType", catalogType)
                .addCustom("Title", catalogTitle!!)
                .addCustom("CatalogID", catalogId)
        )
    }

    fun onDownloadProduct(
        catalogType: String?,
        catalogId: Long?,
        catalogTitle: String?
    ) {
        if (!isEnabled) {
            return
        }

        if (catalogType == null || catalogId == null) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("Download")
                .addCustom("CatalogType", catalogType)
                .addCustom("Title", catalogTitle!!)
                .addCustom("CatalogID", catalogId)
        )
    }

    /**
     * A null catalogType, catalogId or chapterId drops the event, and so does a null or empty
     * chapterTitle, which makes the `!!` on chapterTitle unable to throw. catalogTitle has no such
     * check, so a null title throws.
     */
    fun onDownloadProductChapter(
        catalogType: String?,
        catalogId: Long?,
        catalogTitle: String?,
        chapterId: Long?,
        chapterTitle: String?
    ) {
        if (!isEnabled) {
            return
        }
        if (catalogType == null || catalogId == null || chapterId == null || TextUtils.isEmpty(
                chapterTitle
            )
        ) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("DownloadChapter")
                .addCustom("CatalogType", catalogType)
                .addCustom("Title", catalogTitle!!)
                .addCustom("CatalogID", catalogId)
                .addCustom("ChapterTitle", chapterTitle!!)
        )
    }

    /**
     * Builds a flat String-to-String map describing the current customer, marketplace, store,
     * accessibility state and subscription state, then replaces the Tracker identity link with it.
     * Call it again whenever any of those values change, because each call sends the whole set
     * rather than a change.
     */
    fun onCustomerDataChanged() {
        if (!isEnabled) {
            return
        }

        val applicationCore = ApplicationCore.shared()

        // With no customer loaded, the previous identity link is left as it was rather than
        // cleared.
        if (applicationCore.customer == null) {
            return
        }

        // Values are flattened to strings: booleans become "YES"/"NO" and numeric ids go through
        // toString, because the map holds only strings.
        val customerIdentifier = HashMap<String, String>()

        val customer = applicationCore.customer
        customerIdentifier["CustomerID"] = customer.customerId.toString()

        val email = customer.email
        customerIdentifier["Email"] = email

        val name = customer.name
        customerIdentifier["Name"] = name

        // Marketplace and store are recorded for every customer, whatever their login state.
        val marketPlace = applicationCore.marketplace
        val marketPlaceId = marketPlace.marketplaceId
        customerIdentifier["Marketplace"] = marketPlaceId
        customerIdentifier["Store"] = EnvironmentUtil.getAppStoreName()

        // Reads accessibility state through the application instance, not through a context
        // argument, so this method needs no parameters.
        if (AppUtil.isAccessibilityEnabled(Application.instance)) {
            customerIdentifier["AccessibilityModeEnabled"] = "YES"
        } else {
            customerIdentifier["AccessibilityModeEnabled"] = "NO"
        }

        // Login and subscription state come from CustomerHelper, not from the customer object
        // fetched above. The two are read separately, so they must agree for the map to be
        // consistent.
        if (CustomerHelper.isLogged()) {
            customerIdentifier["IsLogged"] = "YES"

            // Only this branch reads customer.subscription, so the subscription object is touched
            // only when CustomerHelper reports one. It is also the only branch that sets
            // SubscriptionStatus and SubscriptionGatewayID; the other branches leave those keys
            // out.
            if (CustomerHelper.hasSubscription()) {
                customerIdentifier["HasSubscription"] = "YES"

                val customerSubscription = customer.subscription

                // A null status is sent as "" so the key is always present for subscribers.
                val status = if (customerSubscription.status != null) customerSubscription.status else ""
                customerIdentifier["SubscriptionStatus"] = status
                customerIdentifier["SubscriptionGatewayID"] = customerSubscription.gatewayId.toString()

                customerIdentifier["SubscriptionActive"] = if (CustomerHelper.subscriptionActive()) "YES" else "NO"
                customerIdentifier["SubscriptionExpired"] = if (CustomerHelper.subscriptionExpired()) "YES" else "NO"
                customerIdentifier["SubscriptionCanceled"] = if (CustomerHelper.subscriptionCanceled()) "YES" else "NO"

                customerIdentifier["CustomerCluster"] = customerSubscription.customerCluster
                customerIdentifier["AccessPackage"] = CustomerHelper.getAccessPackageData()
            } else {
                // Logged in without a subscription: cluster and access package are "" and all
                // three subscription flags are "NO", the same values used for a logged-out
                // customer except for IsLogged.
                customerIdentifier["HasSubscription"] = "NO"
                customerIdentifier["CustomerCluster"] = ""
                customerIdentifier["AccessPackage"] = ""

                customerIdentifier["SubscriptionActive"] = "NO"
                customerIdentifier["SubscriptionExpired"] = "NO"
                customerIdentifier["SubscriptionCanceled"] = "NO"
            }
        } else {
            // Logged out: HasSubscription is forced to "NO" without asking
            // CustomerHelper.hasSubscription, so a subscription stored on the customer object is
            // ignored here.
            customerIdentifier["IsLogged"] = "NO"
            customerIdentifier["HasSubscription"] = "NO"
            customerIdentifier["CustomerCluster"] = ""
            customerIdentifier["AccessPackage"] = ""

            customerIdentifier["SubscriptionActive"] = "NO"
            customerIdentifier["SubscriptionExpired"] = "NO"
            customerIdentifier["SubscriptionCanceled"] = "NO"
        }

        // The whole map goes into a fresh IdentityLink, so keys left out on this call, such as
        // SubscriptionStatus for non-subscribers, are not sent.
        val identityLink = Tracker.IdentityLink().add(customerIdentifier)

        Tracker.setIdentityLink(identityLink)
    }

    fun onEnterKidsMode() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("EnterKidsMode")
        )
    }

    /**
     * ThemeID is required; a null themeId throws at the `!!`.
     */
    fun onChangeTheme(themeId: String?) {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("ChangeTheme")
                .addCustom("ThemeID", themeId!!)
        )
    }

    fun onUpdateEmail() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("UpdateEmail")
        )
    }

    /**
     * Sends the chapter's listening duration as an integer attribute with the catalog fields. A
     * null type or id drops the event, and a null title throws.
     */
    fun onListenChapterTime(
        catalogType: String?,
        catalogId: Long?,
        catalogTitle: String?,
        duration: Int
    ) {
        if (!isEnabled) {
            return
        }

        if (catalogType == null || catalogId == null) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("ListenChapterTime")
                .addCustom("CatalogType", catalogType)
                .addCustom("Title", catalogTitle!!)
                .addCustom("CatalogID", catalogId)
                .addCustom("Duration", duration)
        )
    }

    /**
     * catalogId is a non-null Long here, so it needs no check. catalogType and title go through
     * `!!` with no early return, so either one being null throws.
     */
    fun onReadProduct(catalogId: Long, catalogType: String?, title: String?) {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("Read")
                .addCustom("CatalogType", catalogType!!)
                .addCustom("Title", title!!)
                .addCustom("CatalogID", catalogId)
        )
    }

    /**
     * Unlike most methods with one required argument, a null query returns quietly instead of
     * throwing. An empty string is still sent as Terms "".
     */
    fun onSearch(query: String?) {
        if (!isEnabled) {
            return
        }

        if (query == null) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("Search")
                .addCustom("Terms", query)
        )
    }

    fun onLogout() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("Logout")
        )
    }

    fun onLoginFacebook() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("LoginFacebook")
        )
    }

    fun onLoginGoogle() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("LoginGoogle")
        )
    }

    fun onStartLoginFacebook() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("StartLoginFacebook")
        )
    }

    fun onStartLoginGoogle() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("StartLoginGoogle")
        )
    }

    fun onAppOpen() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("AppOpen")
        )
    }

    fun onAppFirstOpen() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("AppFirstOpen")
        )
    }

    /**
     * TabName is required; a null tabName throws at the `!!`.
     */
    fun onTabClick(tabName: String?) {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("TabClick")
                .addCustom("TabName", tabName!!)
        )
    }

    /**
     * Sends position and order as integer attributes and every string argument through `!!`, so
     * any null string among displayTab, bannerUrl, bannerImage or bannerSize throws.
     */
    fun onBannerClick(
        displayTab: String?,
        bannerUrl: String?,
        bannerImage: String?,
        bannerInnerOrder: Int,
        bannerZonePosition: Int,
        bannerSize: String?
    ) {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("BannerClick")
                .addCustom("DisplayTab", displayTab!!)
                .addCustom("BannerUrl", bannerUrl!!)
                .addCustom("BannerImage", bannerImage!!)
                .addCustom("BannerInnerOrder", bannerInnerOrder)
                .addCustom("BannerZonePosition", bannerZonePosition)
                .addCustom("BannerSize", bannerSize!!)
        )
    }

    /**
     * Same shape as onBannerClick with Video-prefixed keys: the two Int arguments are always sent,
     * and a null string argument throws.
     */
    fun onVideoClick(
        displayTab: String?,
        videoUrl: String?,
        videoImage: String?,
        videoInnerOrder: Int,
        videoZonePosition: Int,
        videoSize: String?
    ) {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("VideoClick")
                .addCustom("DisplayTab", displayTab!!)
                .addCustom("VideoUrl", videoUrl!!)
                .addCustom("VideoImage", videoImage!!)
                .addCustom("VideoInnerOrder", videoInnerOrder)
                .addCustom("VideoZonePosition", videoZonePosition)
                .addCustom("VideoSize", videoSize!!)
        )
    }

    /**
     * The FirstOpen*Page methods below each send a bare event name. Only onFirstOpenMyProductPage
     * sends a name that differs from its method name.
     */
    fun onFirstOpenAudiobookPage() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstOpenAudiobookPage")
        )
    }

    fun onFirstOpenSeriesPage() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstOpenSeriesPage")
        )
    }

    fun onFirstOpenPodcastPage() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstOpenPodcastPage")
        )
    }

    fun onFirstOpenEbookPage() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstOpenEbookPage")
        )
    }

    fun onFirstOpenNewsstandPage() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstOpenNewsstandPage")
        )
    }

    fun onFirstOpenAbridgmentPage() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstOpenAbridgmentPage")
        )
    }

    fun onFirstOpenNewsPage() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstOpenNewsPage")
        )
    }

    /**
     * Sends "FirstOpenShelfPage", so reports list this under the shelf name, not "MyProduct".
     */
    fun onFirstOpenMyProductPage() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstOpenShelfPage")
        )
    }

    fun onFirstIdentification() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstIdentification")
        )
    }

    fun onRatingDialogOpened() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("RatingDialogOpened")
        )
    }

    /**
     * The rating is sent as given, with no range check in this method.
     */
    fun onRatingDialogFinished(rating: Int) {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("RatingDialogFinished")
                .addCustom("Rating", rating)
        )
    }

    /**
     * Sends "FirstAddToShelf". A null type or id drops the event, and a null title throws.
     */
    fun onFirstAddMyProduct(catalogType: String?, catalogId: Long?, catalogTitle: String?) {
        if (!isEnabled) {
            return
        }

        if (catalogType == null || catalogId == null) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("FirstAddToShelf")
                .addCustom("CatalogType", catalogType)
                .addCustom("Title", catalogTitle!!)
                .addCustom("CatalogID", catalogId)
        )
    }

    /**
     * Sends "AddFavorite". Same gate and throwing title as onFirstAddMyProduct.
     */
    fun onAddFavoriteProduct(catalogType: String?, catalogId: Long?, catalogTitle: String?) {
        if (!isEnabled) {
            return
        }

        if (catalogType == null || catalogId == null) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("AddFavorite")
                .addCustom("CatalogType", catalogType)
                .addCustom("Title", catalogTitle!!)
                .addCustom("CatalogID", catalogId)
        )
    }

    /**
     * Sends "DeleteFavorite", not a name built from the method. Same null rules as
     * onAddFavoriteProduct.
     */
    fun onRemoveFavoriteProduct(catalogType: String?, catalogId: Long?, catalogTitle: String?) {
        if (!isEnabled) {
            return
        }

        if (catalogType == null || catalogId == null) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("DeleteFavorite")
                .addCustom("CatalogType", catalogType)
                .addCustom("Title", catalogTitle!!)
                .addCustom("CatalogID", catalogId)
        )
    }

    /**
     * Registration events send bare names, split by entry point (plain, Facebook, Google) and by
     * stage (start or completion).
     */
    fun onRegister() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("Register")
        )
    }

    fun onStartRegister() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("StartRegister")
        )
    }

    fun onStartRegisterFacebook() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("StartRegisterFacebook")
        )
    }

    fun onStartRegisterGoogle() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("StartRegisterGoogle")
        )
    }

    fun onRegisterFacebook() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("RegisterFacebook")
        )
    }

    fun onRegisterGoogle() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("RegisterGoogle")
        )
    }

    fun onSubscriptionPlanListShowed() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("SubscriptionPlanListShowed")
        )
    }

    /**
     * planId is turned into "" when null or empty, so this method can never throw on its argument.
     */
    fun onSubscriptionPlanListSelected(planId: String?) {
        if (!isEnabled) {
            return
        }

        val _planId = if (TextUtils.isEmpty(planId)) "" else planId

        Tracker.sendEvent(
            Tracker.Event("SubscriptionPlanListSelected")
                .addCustom("PlanId", _planId!!)
        )
    }

    /**
     * Both url and code are required; a null value in either throws at its `!!`.
     */
    fun onAPIError(url: String?, code: String?) {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("APIError")
                .addCustom("URL", url!!)
                .addCustom("Code", code!!)
        )
    }

    /**
     * Sends "Listeners" with a UserType attribute. A null type or id drops the event; a null title
     * or userTypeEnum throws.
     */
    fun onListeners(
        catalogType: String?,
        catalogId: Long?,
        catalogTitle: String?,
        userTypeEnum: String?
    ) {
        if (!isEnabled) {
            return
        }

        if (catalogType == null || catalogId == null) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("Listeners")
                .addCustom("CatalogType", catalogType)
                .addCustom("Title", catalogTitle!!)
                .addCustom("CatalogID", catalogId)
                .addCustom("UserType", userTypeEnum!!)
        )
    }

    fun onScreenChange(screenName: String?, activity: Activity?) {
    }

    /**
     * Sends a numeric event type carrying the Play Billing purchase's original JSON and signature
     * as a Google Play receipt. A null purchase is not rejected: both fields become "" and the
     * event is still sent.
     */
    fun onLogPayment(purchase: Purchase?) {
        if (!isEnabled) {
            return
        }

        // Any exception thrown while building or sending the event is caught and logged, so a
        // payment callback never fails because of tracking.
        try {
            val originalJson = purchase?.originalJson ?: ""
            val signature = purchase?.signature ?: ""

            // setGooglePlayReceipt receives the raw purchase JSON and signature unchanged, with no
            // parsing or checking here.
            Tracker.sendEvent(
                Tracker.Event(6).setGooglePlayReceipt(
                    originalJson,
                    signature
                )
            )
        } catch (e: Exception) {
            // Only the exception message is logged; the purchase data itself is not written to the
            // log.
            Logger.e("[KochavaUtils : onLogPayment] Error ao obter dados do pagamento: ${e.message}")
        }
    }

    /**
     * The session and open events from here down send bare names; how often each one fires depends
     * entirely on when callers invoke them.
     */
    fun onWelcomePageView() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("WelcomePageView")
        )
    }

    fun onNewAppSession() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("NewAppSession")
        )
    }

    fun onDailyAppOpen() {
        if (!isEnabled) {
            return
        }

        Tracker.sendEvent(
            Tracker.Event("DailyAppOpen")
        )
    }
}
