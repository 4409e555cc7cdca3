/*
 * Sends the app's analytics events and customer profile data to the CleverTap SDK. The only shared
 * state is the isEnabled flag, which is set by enable. Every event method returns early while the
 * flag is false. Otherwise it builds a HashMap of event fields, often through ReferenceUtil append
 * helpers, and passes it to sendEventWithParams. That method adds EventUtil default data and
 * pushes the event to the default CleverTap instance for Application.instance. Profile pushes read
 * ApplicationCore.shared().customer through getCustomerProfileData. The push-message, token and
 * lifecycle hooks near the end skip the isEnabled check.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.os.Bundle

import br.com.brisatia.ubookapp.app.Application

import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.messaging.RemoteMessage
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.ReferenceUtm
import com.brisatia.helper.CustomerHelper
import com.brisatia.util.Logger

/**
 * Singleton, so isEnabled is shared by every caller in the process.
 */
object CleverTapUtils {
    /**
     * Read by anyone but written only through enable. No shown code sets it back to false, so once
     * enabled it stays enabled for the life of the process.
     */
    var isEnabled: Boolean = false
        private set

    /**
     * Idempotent: a second call returns at the guard, so the flag and the log line are set and
     * written only once.
     */
    fun enable(context: Context) {
        if (isEnabled) {
            return
        }

        isEnabled = true
        Logger.d("[CleverTapUtils : enable] Enabled")
    }

    /**
     * The event carries only the UTM fields from ReferenceUtil plus the defaults that
     * sendEventWithParams adds.
     */
    fun onSessionStart(refUTM: ReferenceUtm?) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        ReferenceUtil.appendRefUtmToParams(params, refUTM)

        sendEventWithParams("SessionStart", params)
    }

    /**
     * The screen fields are written after the UTM append, so if the helper ever used the same
     * keys, these values would win.
     */
    fun onScreenView(screenName: String, screenType: String, refUTM: ReferenceUtm?) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        ReferenceUtil.appendRefUtmToParams(params, refUTM)
        params["screen_name"] = screenName
        params["screen_type"] = screenType

        sendEventWithParams("ScreenView", params)
    }

    fun onCustomerDataChanged() {
        if (!isEnabled) {
            return
        }

        // The profile is pushed only when a customer exists. If getDefaultInstance returns null,
        // the safe call drops the push silently.
        ApplicationCore.shared().customer?.let {
            val profileData = getCustomerProfileData()
            CleverTapAPI.getDefaultInstance(Application.instance)?.pushProfile(profileData)
        }
    }

    /**
     * httpCode is stored as an Int, not a string. For example, a 404 on a catalog URL gives url =
     * that URL and http_code = 404.
     */
    fun onApiError(url: String, httpCode: Int) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        params["url"] = url
        params["http_code"] = httpCode

        sendEventWithParams("ApiError", params)
    }

    fun onDailyOpen(refUTM: ReferenceUtm?) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        ReferenceUtil.appendRefUtmToParams(params, refUTM)

        sendEventWithParams("DailyOpen", params)
    }

    /**
     * The product fields are appended before the UTM fields. Any key both helpers write ends up
     * with the UTM value.
     */
    fun onDailyReproduce(refProduct: ReferenceProduct?, refUTM: ReferenceUtm?) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefUtmToParams(params, refUTM)

        sendEventWithParams("DailyReproduce", params)
    }

    fun onSwitchedMarketplace(previous: String, new: String) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        params["previous_marketplace"] = previous
        params["new_marketplace"] = new

        sendEventWithParams("SwitchedMarketplace", params)
    }

    fun onLayoutView(layoutId: Long, layoutName: String, layoutAlias: String) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        params["layout_id"] = layoutId
        params["layout_name"] = layoutName
        params["layout_alias"] = layoutAlias

        sendEventWithParams("LayoutView", params)
    }

    /**
     * Carries layout, group and item context for a click on one item within a layout group.
     * Required values are copied as-is.
     */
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
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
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
        // Nullable item strings become "" instead of being left out, so every LayoutClick event
        // has the same key set. Many other methods here omit null fields instead.
        params["item_image"] = itemImage ?: ""
        params["item_destination_type"] = itemDestinationType ?: ""
        params["item_destination_link"] = itemDestinationLink ?: ""
        params["item_catalog_plus"] = itemIsCatalogPlus

        sendEventWithParams("LayoutClick", params)
    }

    fun onWebViewView(type: String, url: String, refScreen: ReferenceScreen?) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        params["webview_type"] = type
        params["webview_url"] = url
        ReferenceUtil.appendRefScreenToParams(params, refScreen)

        sendEventWithParams("WebViewView", params)
    }

    fun onAssistantView() {
        if (!isEnabled) {
            return
        }

        // Passing null makes sendEventWithParams build a fresh map holding only the default data.
        sendEventWithParams("AssistantView", null)
    }

    fun onAssistantThreadView(assistantType: String) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        params["assistant_type"] = assistantType

        sendEventWithParams("AssistantThreadView", params)
    }

    fun onAssistantMessageSend(assistantType: String, assistantSpecialistName: String?, assistantSpecialistId: Long?) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        params["assistant_type"] = assistantType
        // A null name becomes "" and a null id becomes 0L, so both keys are always present.
        params["assistant_specialist_name"] = assistantSpecialistName ?: ""
        params["assistant_specialist_id"] = assistantSpecialistId?.toLong() ?: 0L

        sendEventWithParams("AssistantMessageSend", params)
    }

    fun onLogin(method: String) {
        if (!isEnabled) {
            return
        }

        // The profile is pushed through onUserLogin before the events are sent, so Login and
        // UserIdentification are pushed after the identity switch. With no customer,
        // getCustomerProfileData returns an empty map and that empty map is what gets passed.
        val profileData = getCustomerProfileData()
        CleverTapAPI.getDefaultInstance(Application.instance)?.onUserLogin(profileData)

        val params = HashMap<String, Any?>()
        params["identification_method"] = method

        sendEventWithParams("Login", params)
        // A second event with only default data follows every Login. onRegister does the same.
        sendEventWithParams("UserIdentification", null)
    }

    fun onRegister(method: String) {
        if (!isEnabled) {
            return
        }

        // Same identification flow as onLogin. Only the first event name differs.
        val profileData = getCustomerProfileData()
        CleverTapAPI.getDefaultInstance(Application.instance)?.onUserLogin(profileData)

        val params = HashMap<String, Any?>()
        params["identification_method"] = method

        sendEventWithParams("Register", params)
        sendEventWithParams("UserIdentification", null)
    }

    fun onForgetPassword() {
        if (!isEnabled) {
            return
        }

        sendEventWithParams("ForgetPassword", null)
    }

    /**
     * Parameters map to different key names. screenName goes to display_tab, bannerPosition to
     * inner_order and carouselPosition to position. For example, the third banner of the second
     * carousel on a tab gives inner_order = 3 and position = 2, assuming the caller counts from 1.
     * Null strings become "".
     */
    fun onBannerClick(
        screenName: String?,
        bannerSize: String?,
        carouselPosition: Int,
        bannerPosition: Int,
        bannerImage: String?,
        bannerUrl: String?
    ) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        params["display_tab"] = screenName ?: ""
        params["url"] = bannerUrl ?: ""
        params["image"] = bannerImage ?: ""
        params["inner_order"] = bannerPosition
        params["position"] = carouselPosition

        sendEventWithParams("BannerClick", params)
    }

    /**
     * Uses exactly the same keys as onBannerClick, so only the event name tells the two kinds of
     * click apart.
     */
    fun onVideoClick(
        screenName: String?,
        videoSize: String?,
        carouselPosition: Int,
        videoPosition: Int,
        videoImage: String?,
        videoUrl: String?
    ) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        params["display_tab"] = screenName ?: ""
        params["url"] = videoUrl ?: ""
        params["image"] = videoImage ?: ""
        params["inner_order"] = videoPosition
        params["position"] = carouselPosition

        sendEventWithParams("VideoClick", params)
    }

    fun onCategoryView(name: String) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        params["category_name"] = name

        sendEventWithParams("CategoryView", params)
    }

    /**
     * parentName is stored under category_name and the subcategory's own name under
     * subcategory_name. This matches the key that onCategoryView uses for top-level categories.
     */
    fun onSubcategoryView(name: String, parentName: String) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        params["category_name"] = parentName
        params["subcategory_name"] = name

        sendEventWithParams("SubcategoryView", params)
    }

    fun onExploreView() {
        if (!isEnabled) {
            return
        }

        sendEventWithParams("ExploreView", null)
    }

    /**
     * The radio methods send event names with a Music prefix. radioName is reported as
     * playlist_name.
     */
    fun onRadioViewUnique() {
        if (!isEnabled) {
            return
        }

        sendEventWithParams("MusicViewUnique", null)
    }

    fun onNewsViewUnique() {
        if (!isEnabled) {
            return
        }

        sendEventWithParams("NewsViewUnique", null)
    }

    fun onRadioCategoryView(name: String) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        params["category_name"] = name

        sendEventWithParams("MusicCategoryView", params)
    }

    /**
     * Null arguments are left out of the map instead of becoming "". If all three are null, the
     * event carries only default data.
     */
    fun onRadioCast(categoryName: String?, radioName: String?, castDevice: String?) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        categoryName?.let { params["category_name"] = it }
        radioName?.let { params["playlist_name"] = it }
        castDevice?.let { params["cast_device"] = it }

        sendEventWithParams("MusicCast", params)
    }

    /**
     * Unlike onRadioCast, nulls here become "", so both keys are always present.
     */
    fun onRadioReproduce(categoryName: String?, radioName: String?) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        params["category_name"] = categoryName ?: ""
        params["playlist_name"] = radioName ?: ""

        sendEventWithParams("MusicReproduce", params)
    }

    fun onNewsReproduce() {
        if (!isEnabled) {
            return
        }

        sendEventWithParams("NewsReproduce", null)
    }

    /**
     * Each null argument leaves its key out. The event is still sent even when all three are null.
     * onNewsArticleListen and onNewsShare below follow the same rule.
     */
    fun onNewsArticleRead(id: Long?, title: String?, channel: String?) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        id?.let { params["news_id"] = it }
        title?.let { params["news_title"] = it }
        channel?.let { params["news_channel"] = it }

        sendEventWithParams("NewsArticleRead", params)
    }

    fun onNewsArticleListen(id: Long?, title: String?, channel: String?) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        id?.let { params["news_id"] = it }
        title?.let { params["news_title"] = it }
        channel?.let { params["news_channel"] = it }

        sendEventWithParams("NewsArticleListen", params)
    }

    fun onNewsShare(id: Long?, title: String?, channel: String?) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        id?.let { params["news_id"] = it }
        title?.let { params["news_title"] = it }
        channel?.let { params["news_channel"] = it }

        sendEventWithParams("NewsShare", params)
    }

    /**
     * The event is dropped entirely unless there is a product, a search reference and a non-empty
     * term. For example, refSearch with term "" sends nothing.
     */
    fun onSearchEpisode(refProduct: ReferenceProduct?, refSearch: ReferenceSearch?) {
        if (!isEnabled) return
        if (refProduct == null) return
        if (refSearch == null) return
        if (refSearch.term.isEmpty()) return

        val params = HashMap<String, Any?>()
        params["product_id"] = refProduct.id
        params["product_name"] = refProduct.name
        params["search_term"] = refSearch.term

        sendEventWithParams("SearchEpisode", params)
    }

    /**
     * Nothing is sent without a product. The inner let's it is the chapter title, which shadows
     * the product. episode_title is added only when the title is non-null.
     */
    fun onProductEpisodeDownload(refProduct: ReferenceProduct?, chapterTitle: String?) {
        if (!isEnabled) {
            return
        }

        refProduct?.let {
            val params = HashMap<String, Any?>()
            params["product_id"] = it.id
            params["product_name"] = it.name

            chapterTitle?.let {
                params["episode_title"] = it
            }

            sendEventWithParams("ProductEpisodeDownload", params)
        }
    }

    /**
     * search_filter is always present. search_term is present only when terms is non-null.
     */
    fun onSearch(terms: String?, filter: String) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        terms?.let { params["search_term"] = it }
        params["search_filter"] = filter

        sendEventWithParams("Search", params)
    }

    fun onSearchResultClick(terms: String?) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        terms?.let { params["search_term"] = it }

        sendEventWithParams("SearchResultClick", params)
    }

    fun onRequestSupport() {
        if (!isEnabled) {
            return
        }

        sendEventWithParams("RequestSupport", null)
    }

    fun onEnterKidsMode() {
        if (!isEnabled) {
            return
        }

        sendEventWithParams("EnterKidsMode", null)
    }

    fun onRatingDialogOpened() {
        if (!isEnabled) {
            return
        }

        sendEventWithParams("RatingDialogOpened", null)
    }

    fun onRatingDialogFinished(rating: Int) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        params["user_rating"] = rating

        sendEventWithParams("RatingDialogFinished", params)
    }

    fun onNPSDialogOpened() {
        if (!isEnabled) {
            return
        }

        sendEventWithParams("NPSDialogOpened", null)
    }

    fun onNPSDialogFinished(rating: Int) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        params["user_nps"] = rating

        sendEventWithParams("NPSDialogFinished", params)
    }

    /**
     * plan_id is required and always set. Each optional plan field and the error text are added
     * only when non-null.
     */
    fun onSubscriptionError(planId: String, planName: String?, planPrice: String?, errorMessage: String?) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        params["plan_id"] = planId
        planName?.let { params["plan_name"] = it }
        planPrice?.let { params["plan_price"] = it }
        errorMessage?.let { params["error_message"] = it }

        sendEventWithParams("SubscriptionError", params)
    }

    /**
     * Like the share and list methods below, this drops the event when refProduct is null.
     * Otherwise the event carries only ReferenceUtil's product fields plus defaults.
     */
    fun onProductDownload(refProduct: ReferenceProduct?) {
        if (!isEnabled) {
            return
        }

        refProduct?.let {
            val params = HashMap<String, Any?>()
            ReferenceUtil.appendRefProductToParams(params, refProduct)

            sendEventWithParams("ProductDownload", params)
        }
    }

    fun onProductChapterDownload(refProduct: ReferenceProduct?) {
        if (!isEnabled) {
            return
        }

        refProduct?.let {
            val params = HashMap<String, Any?>()
            ReferenceUtil.appendRefProductToParams(params, refProduct)

            sendEventWithParams("ProductChapterDownload", params)
        }
    }

    fun onProductShare(refProduct: ReferenceProduct?) {
        if (!isEnabled) {
            return
        }

        refProduct?.let {
            val params = HashMap<String, Any?>()
            ReferenceUtil.appendRefProductToParams(params, refProduct)

            sendEventWithParams("ProductShare", params)
        }
    }

    fun onShareOthersStart(refProduct: ReferenceProduct?) {
        if (!isEnabled) {
            return
        }

        refProduct?.let {
            val params = HashMap<String, Any?>()
            ReferenceUtil.appendRefProductToParams(params, refProduct)

            sendEventWithParams("ShareOthersStart", params)
        }
    }

    fun onAddToList(refProduct: ReferenceProduct?) {
        if (!isEnabled) {
            return
        }

        refProduct?.let {
            val params = HashMap<String, Any?>()
            ReferenceUtil.appendRefProductToParams(params, refProduct)

            sendEventWithParams("AddToList", params)
        }
    }

    fun onRemoveFromList(refProduct: ReferenceProduct?) {
        if (!isEnabled) {
            return
        }

        refProduct?.let {
            val params = HashMap<String, Any?>()
            ReferenceUtil.appendRefProductToParams(params, refProduct)

            sendEventWithParams("RemoveFromList", params)
        }
    }

    /**
     * The event is sent even when every reference is null. The nulls go to the ReferenceUtil
     * helpers, which decide what, if anything, to add. They append in the order product, action,
     * screen, search, so a later helper overwrites any key an earlier one wrote.
     */
    fun onProductView(
        refProduct: ReferenceProduct?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?
    ) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        ReferenceUtil.appendRefSearchToParams(params, refSearch)

        sendEventWithParams("ProductView", params)
    }

    /**
     * Builds the same map as onProductView. Only the event name differs.
     */
    fun onProductPreview(
        refProduct: ReferenceProduct?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?
    ) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        ReferenceUtil.appendRefSearchToParams(params, refSearch)

        sendEventWithParams("ProductPreview", params)
    }

    /**
     * Builds the same map as onProductView and onProductPreview, under its own event name.
     */
    fun onProductReproduce(
        refProduct: ReferenceProduct?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?
    ) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        ReferenceUtil.appendRefSearchToParams(params, refSearch)

        sendEventWithParams("ProductReproduce", params)
    }

    fun onPlanListView(refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)

        sendEventWithParams("PlanListView", params)
    }

    /**
     * plan_id is written after the reference helpers run, so it overrides any plan_id they might
     * have set. plan_name appears only when known.
     */
    fun onPlanView(planId: String, planName: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        params["plan_id"] = planId
        planName?.let {
            params["plan_name"] = it
        }

        sendEventWithParams("PlanView", params)
    }

    /**
     * The price goes under value and the currency under currency. For example, planPrice 19.9f
     * with planCurrency "BRL" gives value = 19.9 (a Float) and currency = "BRL". Null optional
     * fields leave their keys out.
     */
    fun onSubscribe(
        planId: String,
        planName: String?,
        planPrice: Float?,
        planCurrency: String?,
        subscriptionId: Long?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?
    ) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        params["plan_id"] = planId
        planName?.let { params["plan_name"] = it }
        planPrice?.let { params["value"] = it }
        planCurrency?.let { params["currency"] = it }
        subscriptionId?.let { params["subscription_id"] = it }

        sendEventWithParams("Subscribe", params)
    }

    /**
     * Field for field the same as onSubscribe, sent under its own event name.
     */
    fun onSubscribeLTV12(
        planId: String,
        planName: String?,
        planPrice: Float?,
        planCurrency: String?,
        subscriptionId: Long?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?
    ) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        params["plan_id"] = planId
        planName?.let { params["plan_name"] = it }
        planPrice?.let { params["value"] = it }
        planCurrency?.let { params["currency"] = it }
        subscriptionId?.let { params["subscription_id"] = it }

        sendEventWithParams("SubscribeLTV12", params)
    }

    fun onStoriesShareStart(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        params["stories_channel"] = storiesChannel
        params["stories_type"] = storiesType

        sendEventWithParams("StoriesShareStart", params)
    }

    /**
     * The start event's fields plus the chosen background.
     */
    fun onStoriesShareComplete(
        refProduct: ReferenceProduct?,
        storiesChannel: String,
        storiesType: String,
        storiesBackground: String
    ) {
        if (!isEnabled) {
            return
        }

        val params = HashMap<String, Any?>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        params["stories_channel"] = storiesChannel
        params["stories_type"] = storiesType
        params["stories_background"] = storiesBackground

        sendEventWithParams("StoriesShareComplete", params)
    }

    /**
     * Not gated by isEnabled. Only a message whose data map is non-empty reports a
     * notification-viewed event, and that event uses the caller's bundle, not the RemoteMessage.
     * Any exception is caught and logged, so it never reaches the messaging callback that called
     * this.
     */
    fun onPushMessageReceived(remoteMessage: RemoteMessage, bundle: Bundle) {
        Logger.d("[CleverTapUtils : onMessageReceived]")

        val data = remoteMessage.data
        try {
            if (data.isNotEmpty()) {
                CleverTapAPI.getDefaultInstance(Application.instance)?.pushNotificationViewedEvent(bundle)
                Logger.d("[CleverTapUtils : onMessageReceived] CleverTap message parsed")
            }
        } catch (e: Exception) {
            Logger.e("[CleverTapUtils : onMessageReceived] Error parsing FCM message: $e")
        }
    }

    /**
     * Not gated by isEnabled, so the token reaches CleverTap even before enable runs. The true
     * argument is the register flag.
     */
    fun onPushNewTokenReceived(token: String) {
        CleverTapAPI.getDefaultInstance(Application.instance)?.pushFcmRegistrationId(token, true)
    }

    /**
     * Registers CleverTap's activity lifecycle tracking on the Application instance. The SDK
     * expects this before Application.onCreate finishes initializing, which is why it is not gated
     * by isEnabled.
     */
    fun onBeforeApplicationCreated() {
        ActivityLifecycleCallback.register(Application.instance)
    }

    /**
     * With null params, a new map gets only the default data. Otherwise the caller's map is
     * modified in place, and the defaults are appended after the event fields, so a shared key
     * takes the default value. If getDefaultInstance returns null, the event is silently lost.
     */
    private fun sendEventWithParams(eventName: String, params: HashMap<String, Any?>?) {
        if (params == null) {
            val defaultParams = HashMap<String, Any?>()
            EventUtil.appendDefaultDataToParams(defaultParams, false)
            CleverTapAPI.getDefaultInstance(Application.instance)?.pushEvent(eventName, defaultParams)
        } else {
            EventUtil.appendDefaultDataToParams(params, false)
            CleverTapAPI.getDefaultInstance(Application.instance)?.pushEvent(eventName, params)
        }
    }

    /**
     * Returns an empty map when no customer is loaded. Callers such as onLogin still push that
     * empty map.
     */
    private fun getCustomerProfileData(): HashMap<String, Any?> {
        val data = HashMap<String, Any?>()
        val customer = ApplicationCore.shared().customer ?: return data
        data["customer_id"] = customer.customerId
        data["nickname"] = customer.nickname

        // Boolean flags stay Booleans. The numeric fields below are converted to strings, so
        // totalSubscriptions 3 becomes "3" and a price of 19.9 becomes "19.9".
        data["is_logged"] = CustomerHelper.isLogged()
        data["marketplace_name"] = customer.marketplace
        data["marketplace_id"] = customer.marketplaceId.toString()
        data["customer_register_date"] = customer.registerDate
        data["total_subscriptions"] = customer.totalSubscriptions.toString()
        data["total_billings"] = customer.totalBillings.toString()
        data["total_payments"] = customer.totalPayments.toString()
        data["has_active_subscription"] = CustomerHelper.isAppSubscriptionActive()
        data["lifecycle"] = customer.subscription.lifecycle
        data["plan_name"] = customer.subscription.planName
        data["plan_gateway"] = customer.subscription.gatewayName
        data["plan_recurrence"] = customer.subscription.recurrence.toString()
        data["plan_recurrence_type"] = customer.subscription.recurrenceType
        data["plan_package"] = customer.subscriptionCaption
        data["plan_payment_method"] = customer.subscription.planPaymentMethod
        data["plan_price"] = customer.subscription.price.toString()
        data["plan_currency"] = customer.subscription.planCurrency
        data["auto_renew"] = customer.subscription.autoRenew
        data["subscription_expire_date"] = customer.subscription.expireDate
        data["credit_card_expire_date"] = customer.subscription.creditCardExpireDate

        // Identity, Email and Gender are CleverTap's predefined profile keys. Identity repeats
        // customer_id and is what onUserLogin uses to match a profile.
        data["Identity"] = customer.customerId
        data["Email"] = customer.email
        data["Gender"] = customer.gender

        return data
    }

    /**
     * Only the old product is known when an exchange starts, so null goes in its place for the new
     * one. A null oldProduct sends nothing.
     */
    fun onLicenseExchangeStart(oldProduct: ReferenceProduct?) {
        if (!isEnabled) return
        oldProduct?.let {
            val params = HashMap<String, Any?>()
            ReferenceUtil.appendRefExchangeProductsToParams(params, it, null)

            sendEventWithParams("LicenseExchangeStart", params)
        }
    }

    /**
     * Both products are required. If either is null, nothing is sent.
     */
    fun onLicenseExchangeComplete(oldProduct: ReferenceProduct?, newProduct: ReferenceProduct?) {
        if (!isEnabled) {
            return
        }

        if (oldProduct != null && newProduct != null) {
            val params = HashMap<String, Any?>()
            ReferenceUtil.appendRefExchangeProductsToParams(params, oldProduct, newProduct)

            sendEventWithParams("LicenseExchangeComplete", params)
        }
    }
}
