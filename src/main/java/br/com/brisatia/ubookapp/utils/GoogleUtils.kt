/*
 * Sends app analytics to Google Analytics through one shared Tracker held by a singleton object.
 * enable must run first: it builds the tracker from an XML resource, stamps the current customer
 * id on it and sets the flag that every event method checks. Calls made before enable, or after an
 * enable that found no tracker resource, do nothing beyond their debug log. Each event method
 * builds one event hit from fixed category and action strings plus a label taken from its
 * arguments, and sends it on the shared tracker. onCustomerDataChanged refreshes the user id on
 * that same tracker so later hits carry the new value.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.text.TextUtils
import com.brisatia.util.Logger
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.brisatia.core.ApplicationCore
import java.util.Locale

/**
 * Holds process-wide analytics state; its initial values are null and false, so nothing is tracked
 * until enable succeeds.
 */
object GoogleUtils {

    /**
     * Null until enable finds the tracker resource; readable from outside, but assigned only by
     * enable inside this object.
     */
    var tracker: Tracker? = null
        private set
    /**
     * Gate tested at the top of each event method; only enable sets it, and only once a tracker
     * exists, so true means a tracker was present when it was set.
     */
    private var isEnabled = false

    /**
     * Configures the shared GoogleAnalytics instance and the tracker; nothing here resets the flag
     * or the tracker, so a later call that finds no resource leaves an earlier tracker and flag in
     * place.
     */
    fun enable(context: Context) {
        Logger.d("GoogleUtils: Habilitando o analytics...")

        // The dispatch period is given in seconds, so queued hits are sent in batches every 1800
        // s, that is 30 minutes, instead of one by one.
        getGA(context).setLocalDispatchPeriod(1800)

        // getIdentifier returns 0 when no XML resource named global_tracker exists in this
        // package, and that 0 decides the branch below.
        val trackerId = context.resources.getIdentifier("global_tracker", "xml", context.packageName)
        if (trackerId != 0) {
            tracker = getGA(context).newTracker(trackerId)

            // add customer data
            tracker?.let {
                // Sets the customer id as the &uid user id field on the tracker, so each hit sent
                // afterwards is tied to that customer; onCustomerDataChanged repeats this when the
                // customer changes.
                val customer = ApplicationCore.shared().customer
                it.set("&uid", customer.customerId.toString())
            }
        }

        // Runs whenever a tracker exists, whether just created or kept from an earlier call;
        // automatic activity tracking is off, so screen views come only from onScreenChange.
        tracker?.let {
            it.enableExceptionReporting(true)
            it.enableAdvertisingIdCollection(true)
            it.enableAutoActivityTracking(false)
            this.isEnabled = true

            Logger.d("GoogleUtils: Analytics habilitado")
        } ?: run {
            Logger.d("GoogleUtils: Analytics desabilitado")
        }
    }

    /**
     * getInstance hands back the library's shared instance, so both calls in enable configure the
     * same object.
     */
    private fun getGA(context: Context): GoogleAnalytics {
        return GoogleAnalytics.getInstance(context)
    }

    /**
     * Sends one screen view hit; null or empty names are dropped, and the debug log line is
     * written even when analytics is off.
     */
    fun onScreenChange(screenName: String?) {
        Logger.d("GoogleUtils: onScreenChange")

        if (!isEnabled) {
            return
        }

        if (!TextUtils.isEmpty(screenName)) {
            // A value set on the tracker stays on it, so this screen name is also attached to hits
            // sent later until the next screen change.
            tracker?.setScreenName(screenName)
            tracker?.send(HitBuilders.ScreenViewBuilder().build())
        }
    }

    /**
     * Sends category TabClick, action Button and the tab name as label; TextUtils.isEmpty is true
     * for null and for "", so neither sends a hit.
     */
    fun onTabClick(tabName: String?) {
        if (!isEnabled) {
            return
        }

        if (!TextUtils.isEmpty(tabName)) {
            tracker?.send(HitBuilders.EventBuilder()
                    .setCategory("TabClick")
                    .setAction("Button")
                    .setLabel(tabName)
                    .build())
        }
    }

    /**
     * No argument is checked here: every call made while enabled sends one BannerClick hit.
     */
    fun onBannerClick(displayTab: String?,
                      bannerUrl: String?,
                      bannerImage: String?,
                      bannerInnerOrder: Int,
                      bannerZonePosition: Int,
                      bannerSize: String?) {
        if (!isEnabled) {
            return
        }

        // The six values are joined with " | ", and a null renders as the text null, so Home,
        // null, img, 2, 1, wide gives "Home | null | img | 2 | 1 | wide".
        val label = "${displayTab} | ${bannerUrl} | ${bannerImage} | ${bannerInnerOrder} | ${bannerZonePosition} | ${bannerSize}"

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("BannerClick")
                .setAction("Click")
                .setLabel(label)
                .build())
    }

    /**
     * Same label layout as onBannerClick, again with no input checks, but sent under category
     * VideoClick.
     */
    fun onVideoClick(displayTab: String?,
                     videoUrl: String?,
                     videoImage: String?,
                     videoInnerOrder: Int,
                     videoZonePosition: Int,
                     videoSize: String?) {
        if (!isEnabled) {
            return
        }

        val label = "${displayTab} | ${videoUrl} | ${videoImage} | ${videoInnerOrder} | ${videoZonePosition} | ${videoSize}"

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("VideoClick")
                .setAction("Click")
                .setLabel(label)
                .build())
    }

    /**
     * catalogType and catalogId are only checked for presence and are not sent; the label is the
     * title alone.
     */
    fun onPreviewProduct(catalogType: String?, catalogId: Long?, catalogTitle: String?) {
        Logger.d("GoogleUtils: EventPreviewProduct")

        if (!isEnabled) {
            return
        }

        if (!TextUtils.isEmpty(catalogType) &&
                catalogId != null && !TextUtils.isEmpty(catalogTitle)) {

            tracker?.send(HitBuilders.EventBuilder()
                    .setCategory("Preview")
                    .setAction("Button")
                    .setLabel(catalogTitle).build())
        }
    }

    /**
     * Returns early when any catalog field is missing, then sends a Listen event whose action
     * names where playback started.
     */
    fun onListenProduct(catalogType: String?,
                        catalogId: Long?,
                        catalogTitle: String?,
                        source: String?) {
        Logger.d("GoogleUtils: EventListenProduct")

        if (!isEnabled) {
            return
        }

        if (TextUtils.isEmpty(catalogType) ||
                catalogId == null || TextUtils.isEmpty(catalogTitle)) {
            return
        }

        // Each listed source maps to itself, and any other value, null included, becomes an empty
        // action; for example source Search sends action "".
        val action = when (source) {
            "Audience" -> "Audience"
            "Favorite" -> "Favorite"
            "Chapter" -> "Chapter"
            "FeaturedKids" -> "FeaturedKids"
            "LatestProduct" -> "LatestProduct"
            "FavoriteKids" -> "FavoriteKids"
            "Details" -> "Details"
            "Player" -> "Player"
            else -> {
                ""
            }
        }

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("Listen")
                .setAction(action)
                .setLabel(catalogTitle)
                .build())
    }

    /**
     * Refreshes the user id on the existing tracker so hits sent from now on carry the new
     * customer; before enable has succeeded it does nothing.
     */
    fun onCustomerDataChanged() {
        Logger.d("GoogleUtils: onCustomerDataChanged")

        if (!isEnabled) {
            return
        }

        // put customer data
        tracker?.let {
            val customer = ApplicationCore.shared().customer
            it.set("&uid", customer.customerId.toString())
        }
    }

    /**
     * Uses the same presence checks as onPreviewProduct and sends category View, action Details,
     * with the title as label.
     */
    fun onViewProduct(catalogType: String?, catalogId: Long?, catalogTitle: String?) {
        Logger.d("GoogleUtils: EventViewProduct")

        if (!isEnabled) {
            return
        }

        if (!TextUtils.isEmpty(catalogType) &&
                catalogId != null && !TextUtils.isEmpty(catalogTitle)) {

            tracker?.send(HitBuilders.EventBuilder()
                    .setCategory("View")
                    .setAction("Details")
                    .setLabel(catalogTitle).build())
        }
    }

    /**
     * Sends a category-only success event; the label passed to the builder is null, and the same
     * shape repeats in the login, register and association events below.
     */
    fun onRegister() {
        Logger.d("GoogleUtils: EventRegister")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("Register")
                .setAction("Success")
                .setLabel(label).build())
    }

    /**
     * Same shape as onRegister, told apart only by category RegisterFacebook.
     */
    fun onRegisterFacebook() {
        Logger.d("GoogleUtils: EventRegisterFacebook")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("RegisterFacebook")
                .setAction("Success")
                .setLabel(label).build())
    }

    fun onRegisterGoogle() {
        Logger.d("GoogleUtils: EventRegisterGoogle")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("RegisterGoogle")
                .setAction("Success")
                .setLabel(label).build())
    }

    /**
     * Login, LoginSMS, LoginFacebook and LoginGoogle each send their own category with action
     * Success and a null label.
     */
    fun onLogin() {
        Logger.d("GoogleUtils: EventLogin")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("Login")
                .setAction("Success")
                .setLabel(label).build())
    }

    fun onLoginSMS() {
        Logger.d("GoogleUtils: onLoginSMS")
        if(!isEnabled) {
            return
        }

        val label:String? = null
        tracker?.send(HitBuilders.EventBuilder()
            .setCategory("LoginSMS")
            .setAction("Success")
            .setLabel(label).build())
    }

    /**
     * The Start events send action Success as fixed text; only the category tells which flow
     * began.
     */
    fun onStartLoginSMS() {
        Logger.d("GoogleUtils: EventStartLoginSMS")
        if(!isEnabled) {
            return
        }

        val label:String? = null
        tracker?.send(HitBuilders.EventBuilder()
            .setCategory("StartLoginSMS")
            .setAction("Success")
            .setLabel(label).build())
    }

    fun onStartLogin() {
        Logger.d("GoogleUtils: EventStartLogin")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("StartLogin")
                .setAction("Success")
                .setLabel(label).build())
    }

    fun onStartLoginFacebook() {
        Logger.d("GoogleUtils: EventStartLoginFacebook")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("StartLoginFacebook")
                .setAction("Success")
                .setLabel(label).build())
    }

    fun onStartLoginGoogle() {
        Logger.d("GoogleUtils: EventStartLoginGoogle")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("StartLoginGoogle")
                .setAction("Success")
                .setLabel(label).build())
    }

    /**
     * Register start events follow the same pattern, with one category per sign-up method.
     */
    fun onStartRegister() {
        Logger.d("GoogleUtils: EventStartRegister")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("StartRegister")
                .setAction("Success")
                .setLabel(label).build())
    }

    fun onStartRegisterFacebook() {
        Logger.d("GoogleUtils: EventStartRegisterFacebook")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("StartRegisterFacebook")
                .setAction("Success")
                .setLabel(label).build())
    }

    fun onStartRegisterGoogle() {
        Logger.d("GoogleUtils: EventStartRegisterFacebook")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("StartRegisterGoogle")
                .setAction("Success")
                .setLabel(label).build())
    }

    /**
     * Removal and association events for Facebook and Google send a fixed category, action Success
     * and a null label.
     */
    fun onRemoveAssocFacebook() {
        Logger.d("GoogleUtils: EventRemoveAssocFacebook")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("RemoveAssocFacebook")
                .setAction("Success")
                .setLabel(label).build())
    }

    fun onRemoveAssocGoogle() {
        Logger.d("GoogleUtils: EventRemoveAssocGoogle")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("RemoveAssocGoogle")
                .setAction("Success")
                .setLabel(label).build())
    }

    fun onAssocFacebook() {
        Logger.d("GoogleUtils: EventAssocFacebook")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("AssocFacebook")
                .setAction("Success")
                .setLabel(label).build())
    }

    fun onAssocGoogle() {
        Logger.d("GoogleUtils: EventAssocGoogle")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("AssocGoogle")
                .setAction("Success")
                .setLabel(label).build())
    }

    /**
     * The subscription method goes out as the label unchecked, so a null or empty value is sent as
     * given.
     */
    fun onStartSubscription(subscriptionMethod: String?) {
        Logger.d("GoogleUtils: EventStartSubscription")

        if (!isEnabled) {
            return
        }

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("StartSubscription")
                .setAction("Success")
                .setLabel(subscriptionMethod).build())
    }

    /**
     * Marks that the plan list was shown; the label is null, and the plan chosen is reported
     * separately by onSubscriptionPlanListSelected.
     */
    fun onSubscriptionPlanListShowed() {
        Logger.d("GoogleUtils: EventSubscriptionPlanListShowed")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("SubscriptionPlanListShowed")
                .setAction("Success")
                .setLabel(label).build())
    }

    /**
     * The selected plan id becomes the label with no check for null or empty.
     */
    fun onSubscriptionPlanListSelected(planId: String?) {
        Logger.d("GoogleUtils: EventSubscriptionPlanListSelected")

        if (!isEnabled) {
            return
        }

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("SubscriptionPlanListSelected")
                .setAction("Success")
                .setLabel(planId).build())
    }

    /**
     * Success, Abandoned and Error all use category Subscription and differ only by action, while
     * the label carries the method.
     */
    fun onSubscriptionSuccess(subscriptionMethod: String?) {
        Logger.d("GoogleUtils: EventSubscriptionSuccess")

        if (!isEnabled) {
            return
        }

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("Subscription")
                .setAction("Success")
                .setLabel(subscriptionMethod).build())
    }

    fun onSubscriptionAbandoned(subscriptionMethod: String?) {
        Logger.d("GoogleUtils: EventSubscriptionAbandoned")

        if (!isEnabled) {
            return
        }

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("Subscription")
                .setAction("Abandoned")
                .setLabel(subscriptionMethod).build())
    }

    fun onSubscriptionError(subscriptionMethod: String?, reason: String?) {
        Logger.d("GoogleUtils: EventSubscriptionError")

        if (!isEnabled) {
            return
        }

        // The label starts as the bare method and is replaced only when a reason is present.
        var label: String? = subscriptionMethod

        if (!TextUtils.isEmpty(reason)) {
            // With method Card and reason declined this gives "Card (declined)"; a null method is
            // formatted as "null (declined)".
            label = String.format(Locale.getDefault(), "%1\$s (%2\$s)", subscriptionMethod, reason)
        }

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("Subscription")
                .setAction("Error")
                .setLabel(label).build())
    }

    /**
     * Null or empty terms send nothing; otherwise the raw search text becomes the label.
     */
    fun onSearch(terms: String?) {
        Logger.d("GoogleUtils: EventSearch")

        if (!isEnabled) {
            return
        }

        if (!TextUtils.isEmpty(terms)) {
            tracker?.send(HitBuilders.EventBuilder()
                    .setCategory("Search")
                    .setAction("Success")
                    .setLabel(terms).build())
        }
    }

    /**
     * Sends category Logout with action Success and a null label; the &uid set earlier is not
     * cleared here.
     */
    fun onLogout() {
        Logger.d("GoogleUtils: EventLogout")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("Logout")
                .setAction("Success")
                .setLabel(label).build())
    }

    /**
     * No presence check is made here, so a hit is sent even when type, id or title is missing,
     * with the title, possibly null, as label.
     */
    fun onProductHasEnded(catalogType: String?, catalogId: Long?, catalogTitle: String?) {
        Logger.d("GoogleUtils: ProductHasEnded")

        if (!isEnabled) {
            return
        }

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("ProductHasEnded")
                .setAction("Success")
                .setLabel(catalogTitle).build())
    }

    /**
     * Same shape as onLogin, with category LoginFacebook.
     */
    fun onLoginFacebook() {
        Logger.d("GoogleUtils: EventLoginFacebook")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("LoginFacebook")
                .setAction("Success")
                .setLabel(label).build())
    }

    fun onLoginGoogle() {
        Logger.d("GoogleUtils: EventLoginGoogle")

        if (!isEnabled) {
            return
        }

        val label:String? = null

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("LoginGoogle")
                .setAction("Success")
                .setLabel(label).build())
    }

    /**
     * Uses the same presence checks as the other catalog events; category AddFavorite tells it
     * apart from the removal event.
     */
    fun onAddFavoriteProduct(catalogType: String?, catalogId: Long?, catalogTitle: String?) {
        Logger.d("GoogleUtils: EventAddFavoriteProduct")

        if (!isEnabled) {
            return
        }

        if (!TextUtils.isEmpty(catalogType) &&
                catalogId != null && !TextUtils.isEmpty(catalogTitle)) {
            tracker?.send(HitBuilders.EventBuilder()
                    .setCategory("AddFavorite")
                    .setAction("Button")
                    .setLabel(catalogTitle).build())
        }
    }

    /**
     * Mirrors onAddFavoriteProduct with category DeleteFavorite, so both carry the title as label
     * and action Button.
     */
    fun onRemoveFavoriteProduct(catalogType: String?, catalogId: Long?, catalogTitle: String?) {
        Logger.d("GoogleUtils: EventDeleteFavoriteProduct")

        if (!isEnabled) {
            return
        }

        if (!TextUtils.isEmpty(catalogType) &&
                catalogId != null && !TextUtils.isEmpty(catalogTitle)) {
            tracker?.send(HitBuilders.EventBuilder()
                    .setCategory("DeleteFavorite")
                    .setAction("Button")
                    .setLabel(catalogTitle).build())
        }
    }

    /**
     * Writes no debug log, unlike most methods; applies the shared presence checks and sends
     * category Download, action Start.
     */
    fun onDownloadProduct(catalogType: String?, catalogId: Long?, catalogTitle: String?) {
        if (!isEnabled) {
            return
        }

        if (!TextUtils.isEmpty(catalogType) &&
                catalogId != null && !TextUtils.isEmpty(catalogTitle)) {

            tracker?.send(HitBuilders.EventBuilder()
                    .setCategory("Download")
                    .setAction("Start")
                    .setLabel(catalogTitle).build())
        }
    }

    /**
     * Only the two titles shape the label, and no argument is checked before sending.
     */
    fun onDownloadProductChapter(catalogType: String?,
                                 catalogId: Long?,
                                 catalogTitle: String?,
                                 chapterId: Long?,
                                 chapterTitle: String?) {
        if (!isEnabled) {
            return
        }

        var label: String? = chapterTitle

        // With a catalog title the label is "title | chapter", so Book with a null chapter gives
        // "Book | null"; without one it is the chapter title, or "" when that is null too.
        if (!TextUtils.isEmpty(catalogTitle)) {
            label = "$catalogTitle | $label"
        } else if (label == null) {
            label = ""
        }

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("DownloadChapter")
                .setAction("Start")
                .setLabel(label).build())
    }

    /**
     * Sends a Ping event whose label is the same fixed literal on every call.
     */
    fun onPing() {
        Logger.d("GoogleUtils: EventPing")

        if (!isEnabled) {
            return
        }

        tracker?.send(HitBuilders.EventBuilder()
            .setCategory("Ping")
            .setAction("Success")
            .setLabel("9.7.0").build())
    }

    /**
     * Sends category EnterKidsMode with action Open, the only event here using that action.
     */
    fun onEnterKidsMode() {
        Logger.d("GoogleUtils: EventEnterKidsMode")

        if (!isEnabled) {
            return
        }

        // These later events pass an empty string as label, not null as the login events do.
        val label:String? = ""

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("EnterKidsMode")
                .setAction("Open")
                .setLabel(label).build())
    }

    /**
     * Nothing in this method checks whether the app was opened before; it sends AppFirstOpen on
     * every call while enabled.
     */
    fun onAppFirstOpen() {
        Logger.d("GoogleUtils: EventAppFirstOpen")

        if (!isEnabled) {
            return
        }

        val label:String? = ""

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("AppFirstOpen")
                .setAction("Success")
                .setLabel(label).build())
    }

    /**
     * Sends AppOpen on every call while enabled, with an empty label.
     */
    fun onAppOpen() {
        Logger.d("GoogleUtils: EventAppOpen")

        if (!isEnabled) {
            return
        }

        val label:String? = ""

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("AppOpen")
                .setAction("Success")
                .setLabel(label).build())

    }

    /**
     * Sends UpdateEmail with action Success; the new address is not part of the hit.
     */
    fun onUpdateEmail() {
        Logger.d("GoogleUtils: onUpdateEmail")

        if (!isEnabled) {
            return
        }

        val label:String? = ""

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("UpdateEmail")
                .setAction("Success")
                .setLabel(label).build())
    }

    /**
     * The URL becomes the action and the HTTP code the label, both passed through unchecked.
     */
    fun onAPIError(url: String?, httpCode: String?) {
        Logger.d("GoogleUtils: onAPIError")

        if (!isEnabled) {
            return
        }

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("APIError")
                .setAction(url)
                .setLabel(httpCode).build())
    }

    /**
     * Uses the same early return on missing catalog fields as onListenProduct, but the caller's
     * userTypeEnum string goes out directly as the action, with no mapping.
     */
    fun onListeners(catalogType: String?, catalogId: Long?, catalogTitle: String?, userTypeEnum: String?) {
        Logger.d("GoogleUtils: onListeners")

        if(!isEnabled) {
            return
        }

        if (TextUtils.isEmpty(catalogType) ||
                catalogId == null || TextUtils.isEmpty(catalogTitle)) {
            return
        }

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("Listeners")
                .setAction(userTypeEnum)
                .setLabel(catalogTitle).build())
    }

    /**
     * Nothing here limits this to once per day; each call while enabled sends one DailyAppOpen
     * hit.
     */
    fun onDailyAppOpen() {
        Logger.d("GoogleUtils: EventDailyAppOpen")

        if (!isEnabled) {
            return
        }

        val label:String? = ""

        tracker?.send(HitBuilders.EventBuilder()
                .setCategory("DailyAppOpen")
                .setAction("Success")
                .setLabel(label).build())
    }
}
