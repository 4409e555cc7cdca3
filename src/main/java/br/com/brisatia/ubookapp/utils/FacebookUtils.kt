/*
 * Sends the app's analytics events to Facebook's AppEventsLogger and wraps Facebook login and
 * profile-picture lookups. enable must run first with a non-empty app id; until then every event
 * method returns at once. Each event method fills a fresh HashMap, often through ReferenceUtil or
 * EventUtil helpers, and hands it with an event name to sendEventWithParams. That method adds
 * EventUtil default data, and createBundleFromParams turns the map into a Bundle for the logger.
 * Login needs setupCallbackManager before logInWithReadPermissions, because both use the shared
 * callbackManager. logger, isEnabled and callbackManager live in this object for the whole
 * process.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.FacebookProfileImage
import com.cioccarellia.kite.Kite
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.ReferenceUtm
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.util.Date
import kotlinx.serialization.json.Json

/**
 * A singleton, so the logger, the enabled flag and the login callback manager are shared by every
 * caller in the process.
 */
object FacebookUtils {

    /**
     * Stays null until enable finds a non-empty app id. Every logging call goes through logger?.,
     * so nothing can be logged before that.
     */
    private var logger: AppEventsLogger? = null
    /**
     * Gates every event method. It only ever goes from false to true here; nothing in this object
     * sets it back.
     */
    private var isEnabled: Boolean = false

    // Facebook Callback Manager
    private var callbackManager: CallbackManager? = null

    // Methods

    fun enable(context: Context) {
        // Once enabled, later calls do nothing, so the logger is created at most once.
        if (isEnabled) return

        val facebookAppId = Kite.string.get(R.string.facebook_app_id)
        // With an empty app id the object stays disabled and logger stays null; a later call to
        // enable tries again.
        if (TextUtils.isEmpty(facebookAppId)) return

        isEnabled = true
        logger = AppEventsLogger.newLogger(context, facebookAppId)
        // isEnabled is always true here, so both SDK flags are switched on; nothing in this object
        // turns them off.
        FacebookSdk.setAutoLogAppEventsEnabled(isEnabled)
        FacebookSdk.setAdvertiserIDCollectionEnabled(isEnabled)
        Logger.d("[FacebookUtils : enable] Enabled")
    }

    fun onSessionStart(refUTM: ReferenceUtm?) {
        if (!isEnabled) return

        // Each event method builds its own map. sendEventWithParams later adds default data to
        // this same map.
        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefUtmToParams(params, refUTM)

        // The map holds only what ReferenceUtil adds for the UTM reference; a null refUTM is
        // passed through to that helper.
        sendEventWithParams("SessionStart", params)
    }

    fun onScreenView(screenName: String, screenType: String, refUTM: ReferenceUtm?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefUtmToParams(params, refUTM)
        params["screen_name"] = screenName
        params["screen_type"] = screenType

        // Logged under the event name ScreenName, with the screen name and type as parameters.
        sendEventWithParams("ScreenName", params)
    }

    fun onApiError(url: String, httpCode: Int) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["url"] = url
        params["http_code"] = httpCode

        // The numeric status code is sent as an Int, so it reaches the Bundle through putInt.
        sendEventWithParams("ApiError", params)
    }

    fun onLogin(method: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["identification_method"] = method

        // Two events go out per login: Login with the method, then UserIdentification with only
        // the default data.
        sendEventWithParams("Login", params)
        sendEventWithParams("UserIdentification", null)
    }

    fun onRegister(method: String) {
        if (!isEnabled) return

        val registerParams = hashMapOf<String, Any>()
        registerParams["identification_method"] = method
        // Both maps get whatever EventUtil adds for the Register tag. Only the
        // CompleteRegistration map also carries identification_method.
        EventUtil.appendFacebookValueToParams(registerParams, "Register")

        sendEventWithParams("CompleteRegistration", registerParams)

        val userIdentificationParams = hashMapOf<String, Any>()
        EventUtil.appendFacebookValueToParams(userIdentificationParams, "Register")

        sendEventWithParams("UserIdentification", userIdentificationParams)
    }

    fun onForgetPassword() {
        if (!isEnabled) return

        // Null params make sendEventWithParams build a map that holds only the default data.
        sendEventWithParams("ForgetPassword", null)
    }

    fun onStartLogin(method: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["identification_method"] = method

        sendEventWithParams("StartLogin", params)
    }

    fun onStartRegister(method: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["identification_method"] = method

        sendEventWithParams("StartRegistration", params)
    }

    fun onUpdateEmail() {
        if (!isEnabled) return

        sendEventWithParams("UpdateEmail", null)
    }

    fun onStartSubscription(planId: String, planName: String?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["plan_id"] = planId
        // plan_name is left out when null rather than sent empty, unlike the orEmpty fields in the
        // click events below.
        planName?.let { params["plan_name"] = it }

        sendEventWithParams("StartSubscription", params)
    }

    fun onBannerClick(
        screenName: String?,
        bannerSize: String?,
        carouselPosition: Int,
        bannerPosition: Int,
        bannerImage: String?,
        bannerUrl: String?
    ) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        // Nullable strings are sent as empty strings, so each key is always present. Positions go
        // out as Int.
        params["display_tab"] = screenName.orEmpty()
        params["url"] = bannerUrl.orEmpty()
        params["image"] = bannerImage.orEmpty()
        params["inner_order"] = bannerPosition
        params["position"] = carouselPosition

        sendEventWithParams("BannerClick", params)
    }

    fun onVideoClick(
        screenName: String?,
        videoSize: String?,
        carouselPosition: Int,
        videoPosition: Int,
        videoImage: String?,
        videoUrl: String?
    ) {
        if (!isEnabled) return

        // Same keys as BannerClick, logged as VideoClick, so the two can be compared field by
        // field.
        val params = hashMapOf<String, Any>()
        params["display_tab"] = screenName.orEmpty()
        params["url"] = videoUrl.orEmpty()
        params["image"] = videoImage.orEmpty()
        params["inner_order"] = videoPosition
        params["position"] = carouselPosition

        sendEventWithParams("VideoClick", params)
    }

    fun onPushNotification(payload: Bundle, action: String?) {
        if (isEnabled) {
            // Push opens go straight to logPushNotificationOpen with the raw payload. They skip
            // sendEventWithParams, so no default data is added.
            logger?.logPushNotificationOpen(payload, action)
        }
    }

    fun onDailyOpen(refUTM: ReferenceUtm?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefUtmToParams(params, refUTM)

        sendEventWithParams("DailyOpen", params)
    }

    fun onDailyReproduce(refProduct: ReferenceProduct?, refUTM: ReferenceUtm?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        // Product fields are added before the UTM fields. If both helpers write the same key, the
        // UTM value replaces the product value.
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefUtmToParams(params, refUTM)

        sendEventWithParams("DailyReproduce", params)
    }

    fun onSwitchedMarketplace(previous: String, new: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        // The parameter named new is a plain identifier here; both values are stored as strings.
        params["previous_marketplace"] = previous
        params["new_marketplace"] = new

        sendEventWithParams("SwitchedMarketplace", params)
    }

    fun onLayoutView(layoutId: Long, layoutName: String, layoutAlias: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        // layout_id is a Long and goes through putLong.
        params["layout_id"] = layoutId
        params["layout_name"] = layoutName
        params["layout_alias"] = layoutAlias

        sendEventWithParams("LayoutView", params)
    }

    fun onLayoutClick(
        layoutId: Long,
        layoutName: String,
        layoutAlias: String,
        groupId: Long,
        groupName: String,
        groupType: String,
        groupCategoryType: String,
        groupTags: String,
        groupPosition: Int,
        groupIsRemoteConfig: Boolean,
        itemInnerPosition: Int,
        itemId: Long,
        itemName: String,
        itemImage: String?,
        itemDestinationType: String?,
        itemDestinationLink: String?,
        itemIsCatalogPlus: Boolean
    ) {
        if (!isEnabled) return

        // Every argument becomes a key. The three nullable strings are sent as empty strings, and
        // the two Booleans become the strings YES or NO in createBundleFromParams.
        val params = hashMapOf<String, Any>()
        params["layout_id"] = layoutId
        params["layout_name"] = layoutName
        params["layout_alias"] = layoutAlias
        params["group_id"] = groupId
        params["group_name"] = groupName
        params["group_type"] = groupType
        params["group_category_type"] = groupCategoryType
        params["group_tags"] = groupTags
        params["group_position"] = groupPosition
        params["group_remote_config"] = groupIsRemoteConfig
        params["item_inner_position"] = itemInnerPosition
        params["item_id"] = itemId
        params["item_name"] = itemName
        params["item_image"] = itemImage.orEmpty()
        params["item_destination_type"] = itemDestinationType.orEmpty()
        params["item_destination_link"] = itemDestinationLink.orEmpty()
        params["item_catalog_plus"] = itemIsCatalogPlus

        sendEventWithParams("LayoutClick", params)
    }

    fun onWebViewView(type: String, url: String, refScreen: ReferenceScreen?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["webview_type"] = type
        params["webview_url"] = url
        // The screen reference is added after the webview fields, so a helper key named like those
        // would replace them.
        ReferenceUtil.appendRefScreenToParams(params, refScreen)

        sendEventWithParams("WebViewView", params)
    }

    fun onAssistantView() {
        if (!isEnabled) return

        sendEventWithParams("AssistantView", null)
    }

    fun onAssistantThreadView(assistantType: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["assistant_type"] = assistantType

        sendEventWithParams("AssistantThreadView", params)
    }

    fun onAssistantMessageSend(
        assistantType: String,
        assistantSpecialistName: String?,
        assistantSpecialistId: Long?
    ) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["assistant_type"] = assistantType
        params["assistant_specialist_name"] = assistantSpecialistName.orEmpty()
        // A missing specialist id is sent as 0L, so the key is always present and stays a Long.
        params["assistant_specialist_id"] = assistantSpecialistId ?: 0L


        sendEventWithParams("AssistantMessageSend", params)
    }



    fun onCategoryView(name: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["category_name"] = name

        sendEventWithParams("CategoryView", params)
    }

    fun onSubcategoryView(name: String, parentName: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        // category_name holds the parent category and subcategory_name holds this one, so both
        // events share the category_name key.
        params["category_name"] = parentName
        params["subcategory_name"] = name

        sendEventWithParams("SubcategoryView", params)
    }

    fun onExploreView() {
        if (!isEnabled) return

        sendEventWithParams("ExploreView", null)
    }

    fun onRadioViewUnique() {
        if (!isEnabled) return

        // The radio methods log under Music-prefixed event names, and the radio name goes in as
        // playlist_name.
        sendEventWithParams("MusicViewUnique", null)
    }

    fun onNewsViewUnique() {
        if (!isEnabled) return

        sendEventWithParams("NewsViewUnique", null)
    }

    fun onRadioCategoryView(name: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["category_name"] = name

        sendEventWithParams("MusicCategoryView", params)
    }

    fun onRadioCast(categoryName: String?, radioName: String?, castDevice: String?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        // Each key is added only when its value is non-null, so the event can arrive with nothing
        // but the default data.
        categoryName?.let { params["category_name"] = it }
        radioName?.let { params["playlist_name"] = it }
        castDevice?.let { params["cast_device"] = it }

        sendEventWithParams("MusicCast", params)
    }

    fun onRadioReproduce(categoryName: String?, radioName: String?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        // Unlike onRadioCast, null names are sent as empty strings here, so both keys are always
        // present.
        params["category_name"] = categoryName.orEmpty()
        params["playlist_name"] = radioName.orEmpty()

        sendEventWithParams("MusicReproduce", params)
    }

    fun onNewsReproduce() {
        if (!isEnabled) return

        sendEventWithParams("NewsReproduce", null)
    }

    fun onNewsArticleRead(id: Long?, title: String?, channel: String?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        // The news id stays a Long, and absent fields are omitted. The same three-key pattern
        // repeats for listen and share.
        id?.let { params["news_id"] = it }
        title?.let { params["news_title"] = it }
        channel?.let { params["news_channel"] = it }

        sendEventWithParams("NewsArticleRead", params)
    }

    fun onNewsArticleListen(id: Long?, title: String?, channel: String?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        id?.let { params["news_id"] = it }
        title?.let { params["news_title"] = it }
        channel?.let { params["news_channel"] = it }

        sendEventWithParams("NewsArticleListen", params)
    }

    fun onNewsShare(id: Long?, title: String?, channel: String?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        id?.let { params["news_id"] = it }
        title?.let { params["news_title"] = it }
        channel?.let { params["news_channel"] = it }

        sendEventWithParams("NewsShare", params)
    }

    fun onSearchEpisode(refProduct: ReferenceProduct?, refSearch: ReferenceSearch?) {
        if (!isEnabled) return
        // Nothing is sent unless both references exist and the search term is non-empty. For
        // example, a term of "" drops the event.
        if (refProduct == null || refSearch == null) return
        if (refSearch.term.isEmpty()) return

        val params = hashMapOf<String, Any>()
        params["content_id"] = refProduct.id
        params["content_name"] = refProduct.name
        params["search_term"] = refSearch.term

        sendEventWithParams("SearchEpisode", params)
    }

    fun onProductEpisodeDownload(refProduct: ReferenceProduct?, chapterTitle: String?) {
        if (!isEnabled) return
        if (refProduct == null) return

        val params = hashMapOf<String, Any>()
        // Product id and name are copied directly rather than through ReferenceUtil. episode_title
        // is added only when known.
        params["content_id"] = refProduct.id
        params["content_name"] = refProduct.name
        chapterTitle?.let { params["episode_title"] = it }

        sendEventWithParams("ProductEpisodeDownload", params)
    }

    fun onSearch(terms: String?, filter: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        // The EventUtil Search value is added first. The search_term and search_filter put after
        // it replace any keys of the same name.
        EventUtil.appendFacebookValueToParams(params, "Search")
        terms?.let { params["search_term"] = it }
        params["search_filter"] = filter

        sendEventWithParams("Search", params)
    }

    fun onSearchResultClick(terms: String?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        terms?.let { params["search_term"] = it }

        sendEventWithParams("SearchResultClick", params)
    }

    fun onRequestSupport() {
        if (!isEnabled) return

        sendEventWithParams("RequestSupport", null)
    }

    fun onEnterKidsMode() {
        if (!isEnabled) return

        sendEventWithParams("EnterKidsMode", null)
    }

    fun onRatingDialogOpened() {
        if (!isEnabled) return

        sendEventWithParams("RatingDialogOpened", null)
    }

    fun onRatingDialogFinished(rating: Int) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        // The rating is sent as the Int it arrives as. This method does no range check.
        params["user_rating"] = rating

        sendEventWithParams("RatingDialogFinished", params)
    }

    fun onNPSDialogOpened() {
        if (!isEnabled) return

        sendEventWithParams("NPSDialogOpened", null)
    }

    fun onNPSDialogFinished(rating: Int) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        // Stored under user_nps rather than user_rating, which keeps it apart from the rating
        // dialog event.
        params["user_nps"] = rating

        sendEventWithParams("NPSDialogFinished", params)
    }

    fun onSubscriptionError(
        planId: String,
        planName: String?,
        planPrice: String?,
        errorMessage: String?
    ) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["plan_id"] = planId
        planName?.let { params["plan_name"] = it }
        // Here the price is a String, so value goes into the Bundle via putString. In onSubscribe
        // the price is a Float and goes via putFloat.
        planPrice?.let { params["value"] = it }
        errorMessage?.let { params["error_message"] = it }

        sendEventWithParams("SubscriptionError", params)
    }

    fun onProductDownload(refProduct: ReferenceProduct?) {
        if (!isEnabled) return
        // Download, share and list events send nothing without a product, unlike the story events,
        // which pass a null product on to ReferenceUtil.
        if (refProduct == null) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)

        sendEventWithParams("ProductDownload", params)
    }

    fun onProductChapterDownload(refProduct: ReferenceProduct?) {
        if (!isEnabled) return
        if (refProduct == null) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)

        sendEventWithParams("ProductChapterDownload", params)
    }

    fun onProductShare(refProduct: ReferenceProduct?) {
        if (!isEnabled) return
        if (refProduct == null) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)

        sendEventWithParams("ProductShare", params)
    }

    fun onShareOthersStart(refProduct: ReferenceProduct?) {
        if (!isEnabled) return
        if (refProduct == null) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)

        sendEventWithParams("ShareOthersStart", params)
    }

    fun onAddToList(refProduct: ReferenceProduct?) {
        if (!isEnabled) return
        if (refProduct == null) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        // The EventUtil AddToList value is added after the product fields, so it wins on any
        // shared key.
        EventUtil.appendFacebookValueToParams(params, "AddToList")

        sendEventWithParams("AddToList", params)
    }

    fun onRemoveFromList(refProduct: ReferenceProduct?) {
        if (!isEnabled) return
        if (refProduct == null) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)

        sendEventWithParams("RemoveFromList", params)
    }

    fun onProductView(
        refProduct: ReferenceProduct?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?
    ) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        // Only this product method uses appendRefProductToParamsForFacebook, and it logs under the
        // standard ViewContent name instead of ProductView.
        ReferenceUtil.appendRefProductToParamsForFacebook(params, refProduct)
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        ReferenceUtil.appendRefSearchToParams(params, refSearch)
        EventUtil.appendFacebookValueToParams(params, "ProductView")

        sendEventWithParams("ViewContent", params)
    }

    fun onProductPreview(
        refProduct: ReferenceProduct?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?
    ) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        // Same helper sequence as onProductView, but with the plain product helper and the
        // ProductPreview event name.
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        ReferenceUtil.appendRefSearchToParams(params, refSearch)
        EventUtil.appendFacebookValueToParams(params, "ProductPreview")

        sendEventWithParams("ProductPreview", params)
    }

    fun onProductReproduce(
        refProduct: ReferenceProduct?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?
    ) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        // The reference helpers run in the order product, action, screen, search, then the
        // EventUtil value. A later writer of a key replaces an earlier one.
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        ReferenceUtil.appendRefSearchToParams(params, refSearch)
        EventUtil.appendFacebookValueToParams(params, "ProductReproduce")

        sendEventWithParams("ProductReproduce", params)
    }

    fun onPlanListView(
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?
    ) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)

        // Both the plan list and a single plan log InitiateCheckout. The single-plan event is told
        // apart by plan_id and the PlanView value.
        sendEventWithParams("InitiateCheckout", params)
    }

    fun onPlanView(
        planId: String,
        planName: String?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?
    ) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        EventUtil.appendFacebookValueToParams(params, "PlanView")

        // Put after the helpers, so if any of them wrote plan_id or plan_name, these values
        // replace it.
        params["plan_id"] = planId
        planName?.let { params["plan_name"] = it }

        sendEventWithParams("InitiateCheckout", params)
    }

    fun onSubscribe(
        planId: String,
        planName: String?,
        planPrice: Float?,
        planCurrency: String?,
        subscriptionId: Long?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?
    ) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        params["plan_id"] = planId
        planName?.let { params["plan_name"] = it }
        // A Float price reaches the Bundle through putFloat, and subscription_id through putLong.
        planPrice?.let { params["value"] = it }
        planCurrency?.let { params["currency"] = it }
        subscriptionId?.let { params["subscription_id"] = it }

        sendEventWithParams("Subscribe", params)
    }

    fun onSubscribeLTV12(
        planId: String,
        planName: String?,
        planPrice: Float?,
        planCurrency: String?,
        subscriptionId: Long?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?
    ) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        params["plan_id"] = planId
        planName?.let { params["plan_name"] = it }
        planPrice?.let { params["value"] = it }
        planCurrency?.let { params["currency"] = it }
        subscriptionId?.let { params["subscription_id"] = it }

        // Same parameters as onSubscribe; only the event name SubscribeLTV12 differs.
        sendEventWithParams("SubscribeLTV12", params)
    }

    fun onStoriesShareStart(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        // A null refProduct does not stop this event; it is passed on to ReferenceUtil.
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        params["stories_channel"] = storiesChannel
        params["stories_type"] = storiesType

        sendEventWithParams("StoriesShareStart", params)
    }

    fun onStoriesShareComplete(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String, storiesBackground: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        params["stories_channel"] = storiesChannel
        params["stories_type"] = storiesType
        // Adds stories_background on top of the StoriesShareStart fields.
        params["stories_background"] = storiesBackground

        sendEventWithParams("StoriesShareComplete", params)
    }

    // Private

    private fun sendEventWithParams(eventName: String, params: HashMap<String, Any>?) {
        // With null params a new map is made for the default data. Otherwise the caller's map is
        // changed in place before conversion.
        if (params == null) {
            val defaultParams = hashMapOf<String, Any>()
            EventUtil.appendDefaultDataToParams(defaultParams, true)

            // If the logger were null the event would be dropped without an error. The callers'
            // isEnabled checks mean enable has already created it.
            logger?.logEvent(eventName, createBundleFromParams(defaultParams))
        } else {
            EventUtil.appendDefaultDataToParams(params, true)

            logger?.logEvent(eventName, createBundleFromParams(params))
        }
    }

    /**
     * Accepts a nullable map and returns an empty Bundle for null, although sendEventWithParams
     * always passes a map.
     */
    private fun createBundleFromParams(params: HashMap<String, Any>?): Bundle {
        val bundle = Bundle()
        params?.forEach { entry ->
            val key = entry.key
            // Only Int, Double, Float, Long, String, Boolean and Date values reach the Bundle. Any
            // other type is dropped without an error; a Boolean such as group_remote_config or
            // item_catalog_plus is sent as "YES" or "NO".
            when (val value = entry.value) {
                is Int -> bundle.putInt(key, value)
                is Double -> bundle.putDouble(key, value)
                is Float -> bundle.putFloat(key, value)
                is Long -> bundle.putLong(key, value)
                is String -> bundle.putString(key, value)
                is Boolean -> bundle.putString(key, if (value) "YES" else "NO")
                is Date -> bundle.putString(key, DateTime.getStringFromDateTime(value))
            }
        }
        return bundle
    }

    fun getProfileImage(onSuccess: ((imageDataUrl: String) -> Unit)? = null, onError: (() -> Unit)? = null) {
        // The path asks for the large picture with redirect=false, so the Graph API answers with
        // JSON describing the picture instead of the image bytes, and that JSON is what the
        // callback decodes.
        val accessToken = AccessToken.getCurrentAccessToken()
        // Without a current token no request is made and the error callback fires
        val request = accessToken?.let { token ->
            GraphRequest(
                token,
                "me/picture?type=large&redirect=false",
                null,
                HttpMethod.GET,
                object : GraphRequest.Callback {
                    override fun onCompleted(response: GraphResponse) {
                // Unknown JSON keys are ignored, so extra fields in the response do not make the
                // decode fail.
                val json = Json { ignoreUnknownKeys = true }
                // A null raw response becomes an empty string. That cannot be decoded, so the
                // decode fails and onError is called instead of onSuccess.
                val facebookImage = try {
                    json.decodeFromString<FacebookProfileImage>(response.rawResponse ?: "")
                } catch (e: Exception) {
                    onError?.invoke()
                    // This returns from onCompleted only, so onSuccess is skipped after onError.
                    return
                }

                // The success callback gets only the picture URL from the decoded data, not the
                // image itself.
                onSuccess?.invoke(facebookImage.data.url)
                    }
                }
            )
        }

        // executeAsync returns null only when no request was built, so onError fires here only for a
        // missing access token; a request that is sent but later fails calls onError from its callback.
        if (request?.executeAsync() == null) onError?.invoke()
    }

    /**
     * Public profile picture of a Facebook user, served by the Graph API without a token; the
     * graph domain is the SDK's, so it follows the SDK's configuration.
     */
    fun getProfilePictureUrl(facebookId: String?): String {
        // The id is put into the path by string interpolation, so a null id becomes the text null
        // in the URL.
        return "https://graph.${FacebookSdk.getGraphDomain()}/$facebookId/picture?type=large"
    }

    fun clearCallbackManager() {
        // After this, logInWithReadPermissions does nothing until setupCallbackManager runs again.
        callbackManager = null
    }

    fun setupCallbackManager(
        onSuccess: ((accessToken: String) -> Unit)? = null,
        onError: ((errorMessage: String) -> Unit)? = null,
        onCancel: (() -> Unit)? = null
    ) {
        // Each call replaces the stored manager with a new one and registers a new callback set on
        // it.
        callbackManager = CallbackManager.Factory.create()

        callbackManager?.let {
            LoginManager.getInstance().registerCallback(it, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    // Only the token string is passed on; the rest of the LoginResult is dropped.
                    val accessToken = result.accessToken.token
                    onSuccess?.invoke(accessToken)
                }

                override fun onCancel() {
                    onCancel?.invoke()
                }

                override fun onError(error: FacebookException) {
                    // A null localized message becomes an empty string, so onError always gets a
                    // non-null String.
                    onError?.invoke(error.localizedMessage.orEmpty())
                }
            })
        }
    }

    fun logInWithReadPermissions(fragment: Fragment, permissions: ArrayList<String>) {
        // This does nothing when setupCallbackManager has not run. The manager passed here is the
        // one the callbacks were registered on.
        callbackManager?.let {
            LoginManager.getInstance().logInWithReadPermissions(fragment, it, permissions)
        }
    }
}
