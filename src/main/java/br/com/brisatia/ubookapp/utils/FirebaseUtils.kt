/*
 * Turns app activity into Firebase Analytics calls from one shared object. Each public event
 * method first checks isEnabled, then builds a fresh HashMap of event fields, filling some of it
 * through ReferenceUtil helpers for UTM, product, action, screen and search references. It passes
 * that map with a fixed event name to sendEventWithParams, which appends EventUtil default data,
 * converts the map to a Bundle with createBundleFromParams and logs it. onCustomerDataChanged is
 * the exception: it writes customer fields as user properties instead of logging an event. Until
 * enable has run, every method returns without doing anything, which also keeps the lateinit
 * analytics instance from being read before it is set.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.os.Bundle

import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.ReferenceUtm
import com.brisatia.helper.CustomerHelper
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import java.util.Date

/**
 * Utils to centralize verification if FireBase is enabled
 */
object FirebaseUtils {
    /**
     * Only enable sets this, and nothing in this object clears it, so once it is true every later
     * call reaches Firebase. Every public method reads it first and returns when it is false.
     */
    var isEnabled = false
        private set

    /**
     * This is lateinit, so reading it before enable would throw
     * UninitializedPropertyAccessException. The isEnabled check at the top of each public method
     * is what prevents that.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Assigns the analytics instance before setting the flag, so code on the same thread that sees
     * isEnabled as true also finds firebaseAnalytics initialized.
     */
    fun enable(context: Context?) {
        firebaseAnalytics = Firebase.analytics
        isEnabled = true
        Logger.d("[FirebaseUtils : enable] Enabled")
    }

    /**
     * refUTM may be null and is handed to ReferenceUtil.appendRefUtmToParams as is, so that helper
     * decides what a null adds.
     */
    fun onSessionStart(refUTM: ReferenceUtm?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefUtmToParams(params, refUTM)

        sendEventWithParams("SessionStart", params)
    }

    /**
     * screen_name and screen_type are put after the UTM fields, so if the UTM helper wrote either
     * key, these values replace it.
     */
    fun onScreenView(screenName: String, screenType: String, refUTM: ReferenceUtm?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefUtmToParams(params, refUTM)
        params["screen_name"] = screenName
        params["screen_type"] = screenType

        sendEventWithParams("screen_view", params)
    }

    /**
     * Unlike the event methods, this sets each field as a Firebase user property and logs no
     * event, so no EventUtil default data is added. When ApplicationCore has no customer it
     * returns without changing anything.
     */
    fun onCustomerDataChanged() {
        if (!isEnabled) return

        val customer = ApplicationCore.shared().customer ?: return

        // Every value is turned into a String because setUserProperty takes strings. Flags become
        // "YES" or "NO", the same form createBundleFromParams uses, and dates go through
        // DateTime.getStringFromDateTime. For example, a 40-character plan_name is stored as its
        // first 36 characters. The map is a HashMap, so the properties are set in no fixed order.
        val params = hashMapOf<String, String>().apply {
            put("customer_id", customer.customerId.toString())
            put("nickname", customer.nickname)
            // is_logged and has_active_subscription are read from CustomerHelper at call time, not
            // from the customer object.
            put("is_logged", if (CustomerHelper.isLogged()) "YES" else "NO")
            put("marketplace_name", customer.marketplace)
            put("marketplace_id", customer.marketplaceId.toString())
            put("customer_gender", customer.gender)
            put("customer_register_date", DateTime.getStringFromDateTime(customer.registerDate))
            put("total_subscriptions", customer.totalSubscriptions.toString())
            put("total_billings", customer.totalBillings.toString())
            put("total_payments", customer.totalPayments.toString())
            put("has_active_subscription", if (CustomerHelper.isAppSubscriptionActive()) "YES" else "NO")
            put("lifecycle", customer.subscription.lifecycle)
            put("plan_name", customer.subscription.planName)
            put("plan_gateway", customer.subscription.gatewayName)
            put("plan_recurrence", customer.subscription.recurrence.toString())
            put("plan_recurrence_type", customer.subscription.recurrenceType)
            put("plan_package", customer.subscriptionCaption)
            put("plan_payment_method", customer.subscription.planPaymentMethod)
            put("plan_price", customer.subscription.price.toString())
            put("plan_currency", customer.subscription.planCurrency)
            put("auto_renew", if (customer.subscription.autoRenew) "YES" else "NO")
            put("subscription_expire_date", DateTime.getStringFromDateTime(customer.subscription.expireDate))
            put("credit_card_expire_date", customer.subscription.creditCardExpireDate)
        }

        // Set customer parameters on Firebase
        params.forEach { (key, value) ->
            // Values are truncated to 36 chars
            firebaseAnalytics.setUserProperty(key, value.take(36))
        }
    }

    /**
     * The fixed extend_session value 1 is an Int, so it reaches the Bundle through putInt.
     */
    fun onSessionExtend() {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["extend_session"] = 1

        sendEventWithParams("SessionExtend", params)
    }

    /**
     * httpCode is an Int and goes in with putInt, while the url is sent exactly as given.
     */
    fun onApiError(url: String, httpCode: Int) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["url"] = url
        params["http_code"] = httpCode

        sendEventWithParams("ApiError", params)
    }

    /**
     * Carries only the UTM fields plus the default data that sendEventWithParams appends.
     */
    fun onDailyOpen(refUTM: ReferenceUtm?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefUtmToParams(params, refUTM)

        sendEventWithParams("DailyOpen", params)
    }

    /**
     * Product fields are appended before UTM fields, so if both helpers write the same key, the
     * UTM value is the one sent.
     */
    fun onDailyReproduce(refProduct: ReferenceProduct?, refUTM: ReferenceUtm?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefUtmToParams(params, refUTM)

        sendEventWithParams("DailyReproduce", params)
    }

    /**
     * Kotlin allows a parameter named new because new is not a keyword.
     */
    fun onSwitchedMarketplace(previous: String, new: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["previous_marketplace"] = previous
        params["new_marketplace"] = new

        sendEventWithParams("SwitchedMarketplace", params)
    }

    /**
     * layoutId is a Long, so it is stored with putLong, and the name and alias with putString.
     */
    fun onLayoutView(layoutId: Long, layoutName: String, layoutAlias: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["layout_id"] = layoutId
        params["layout_name"] = layoutName
        params["layout_alias"] = layoutAlias

        sendEventWithParams("LayoutView", params)
    }

    /**
     * The Long ids go through putLong, the Int positions through putInt, and the two Booleans are
     * turned into "YES" or "NO" strings by createBundleFromParams.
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
        if (!isEnabled) return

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
        // Each nullable item field is replaced by an empty string, so all three keys are always
        // present. For example, a null itemImage is sent as item_image = "".
        params["item_image"] = itemImage ?: ""
        params["item_destination_type"] = itemDestinationType ?: ""
        params["item_destination_link"] = itemDestinationLink ?: ""
        params["item_catalog_plus"] = itemIsCatalogPlus

        sendEventWithParams("LayoutClick", params)
    }

    /**
     * The screen reference is appended after webview_type and webview_url, so a screen helper key
     * with either name would replace those values.
     */
    fun onWebViewView(type: String, url: String, refScreen: ReferenceScreen?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["webview_type"] = type
        params["webview_url"] = url
        ReferenceUtil.appendRefScreenToParams(params, refScreen)

        // This is logged under its own event name, apart from the one
        // onSwitchedMarketplace uses, so webview views are counted separately from
        // marketplace switches.
        sendEventWithParams("WebViewView", params)
    }

    fun onAssistantView() {
        if (!isEnabled) return

        // Passing null instead of an empty map makes sendEventWithParams build a map that holds
        // only the default data.
        sendEventWithParams("AssistantView", null)
    }

    fun onAssistantThreadView(assistantType: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["assistant_type"] = assistantType

        sendEventWithParams("AssistantThreadView", params)
    }

    /**
     * A null specialist name is sent as "" and a null id as 0L, so the event always carries both
     * keys instead of leaving them out.
     */
    fun onAssistantMessageSend(assistantType: String, assistantSpecialistName: String?, assistantSpecialistId: Long?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["assistant_type"] = assistantType
        params["assistant_specialist_name"] = assistantSpecialistName ?: ""
        params["assistant_specialist_id"] = assistantSpecialistId ?: 0L

        sendEventWithParams("AssistantMessageSend", params)
    }

    /**
     * Logs two events in this order: Login with the method, then UserIdentification with only the
     * default data. onRegister follows the same pattern with Register first.
     */
    fun onLogin(method: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["identification_method"] = method

        sendEventWithParams("Login", params)
        sendEventWithParams("UserIdentification", null)
    }

    fun onRegister(method: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["identification_method"] = method

        sendEventWithParams("Register", params)
        sendEventWithParams("UserIdentification", null)
    }

    fun onForgetPassword() {
        if (!isEnabled) return

        sendEventWithParams("ForgetPassword", null)
    }

    /**
     * screenName is stored under display_tab, carouselPosition under position and bannerPosition
     * under inner_order. For example, carouselPosition 2 and bannerPosition 5 give position = 2
     * and inner_order = 5. Null strings become "".
     */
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
        params["display_tab"] = screenName ?: ""
        params["url"] = bannerUrl ?: ""
        params["image"] = bannerImage ?: ""
        params["inner_order"] = bannerPosition
        params["position"] = carouselPosition

        sendEventWithParams("BannerClick", params)
    }

    /**
     * Uses exactly the same keys and null handling as onBannerClick, so the two events differ only
     * in their name.
     */
    fun onVideoClick(
        screenName: String?,
        videoSize: String?,
        carouselPosition: Int,
        videoPosition: Int,
        videoImage: String?,
        videoUrl: String?
    ) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["display_tab"] = screenName ?: ""
        params["url"] = videoUrl ?: ""
        params["image"] = videoImage ?: ""
        params["inner_order"] = videoPosition
        params["position"] = carouselPosition

        sendEventWithParams("VideoClick", params)
    }

    fun onCategoryView(name: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["category_name"] = name

        sendEventWithParams("CategoryView", params)
    }

    /**
     * The parent name goes under category_name, the same key onCategoryView uses, and name goes
     * under subcategory_name.
     */
    fun onSubcategoryView(name: String, parentName: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["category_name"] = parentName
        params["subcategory_name"] = name

        sendEventWithParams("SubcategoryView", params)
    }

    fun onExploreView() {
        if (!isEnabled) return

        sendEventWithParams("ExploreView", null)
    }

    /**
     * The radio methods log events whose names begin with Music. onRadioCast and onRadioReproduce
     * store the radio name under playlist_name.
     */
    fun onRadioViewUnique() {
        if (!isEnabled) return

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

    /**
     * Each null argument leaves its key out entirely, unlike onRadioReproduce, which sends "" for
     * nulls. With all three arguments null, the event holds only the default data.
     */
    fun onRadioCast(categoryName: String?, radioName: String?, castDevice: String?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        categoryName?.let { params["category_name"] = it }
        radioName?.let { params["playlist_name"] = it }
        castDevice?.let { params["cast_device"] = it }

        sendEventWithParams("MusicCast", params)
    }

    fun onRadioReproduce(categoryName: String?, radioName: String?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["category_name"] = categoryName ?: ""
        params["playlist_name"] = radioName ?: ""

        sendEventWithParams("MusicReproduce", params)
    }

    fun onNewsReproduce() {
        if (!isEnabled) return

        sendEventWithParams("NewsReproduce", null)
    }

    /**
     * id, title and channel are each optional, and a null one drops its key. onNewsArticleListen
     * and onNewsShare build the same three-key shape.
     */
    fun onNewsArticleRead(id: Long?, title: String?, channel: String?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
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

    /**
     * There are three early exits: analytics disabled, a missing product or search reference, or
     * an empty search term. For example, the term "a" with both references present logs the event,
     * while "" logs nothing.
     */
    fun onSearchEpisode(refProduct: ReferenceProduct?, refSearch: ReferenceSearch?) {
        if (!isEnabled) return

        if (refProduct == null || refSearch == null) return
        if (refSearch.term.isEmpty()) return

        val params = hashMapOf<String, Any>()
        // Reads id and name from the product directly instead of calling
        // ReferenceUtil.appendRefProductToParams, so only these two product fields are sent.
        params["product_id"] = refProduct.id
        params["product_name"] = refProduct.name
        params["search_term"] = refSearch.term

        sendEventWithParams("SearchEpisode", params)
    }

    /**
     * A null refProduct skips the event. chapterTitle becomes episode_title only when it is
     * non-null.
     */
    fun onProductEpisodeDownload(refProduct: ReferenceProduct?, chapterTitle: String?) {
        if (!isEnabled) return

        if (refProduct == null) return

        val params = hashMapOf<String, Any>()
        params["product_id"] = refProduct.id
        params["product_name"] = refProduct.name
        chapterTitle?.let { params["episode_title"] = it }

        sendEventWithParams("ProductEpisodeDownload", params)
    }

    /**
     * Search by terms and using a filter.
     * @param terms Fulltext
     */
    fun onSearch(terms: String?, filter: String) {
        // search_filter is always set, while search_term appears only for non-null terms; an empty
        // term string is still sent.
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        terms?.let { params["search_term"] = it }
        params["search_filter"] = filter

        sendEventWithParams("Search", params)
    }

    /**
     * Click on search result
     */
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

    /**
     * rating is passed through without any range check and stored with putInt. onNPSDialogFinished
     * does the same under user_nps.
     */
    fun onRatingDialogFinished(rating: Int) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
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
        params["user_nps"] = rating

        sendEventWithParams("NPSDialogFinished", params)
    }

    /**
     * plan_id is always present. planPrice is a String here, so it goes in with putString, unlike
     * the Float value in onSubscribe.
     */
    fun onSubscriptionError(planId: String, planName: String?, planPrice: String?, errorMessage: String?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        params["plan_id"] = planId
        planName?.let { params["plan_name"] = it }
        planPrice?.let { params["plan_price"] = it }
        errorMessage?.let { params["error_message"] = it }

        sendEventWithParams("SubscriptionError", params)
    }

    /**
     * User downloaded a product
     */
    fun onProductDownload(refProduct: ReferenceProduct?) {
        // A null product means no event at all, unlike onProductView, which still logs when
        // refProduct is null.
        if (!isEnabled) return

        if (refProduct == null) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)

        sendEventWithParams("ProductDownload", params)
    }

    /**
     * User downloaded a episode
     */
    fun onProductChapterDownload(refProduct: ReferenceProduct?) {
        if (!isEnabled) return

        if (refProduct == null) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)

        sendEventWithParams("ProductChapterDownload", params)
    }

    /**
     * User shared a product
     */
    fun onProductShare(refProduct: ReferenceProduct?) {
        if (!isEnabled) return

        if (refProduct == null) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)

        sendEventWithParams("ProductShare", params)
    }

    /**
     * User started sharing a product with others
     */
    fun onShareOthersStart(refProduct: ReferenceProduct?) {
        if (!isEnabled) return

        if (refProduct == null) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)

        sendEventWithParams("ShareOthersStart", params)
    }

    /**
     * User added a new product to his list
     */
    fun onAddToList(refProduct: ReferenceProduct?) {
        if (!isEnabled) return

        if (refProduct == null) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)

        sendEventWithParams("AddToList", params)
    }

    /**
     * User removed a product from his list
     */
    fun onRemoveFromList(refProduct: ReferenceProduct?) {
        if (!isEnabled) return

        if (refProduct == null) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)

        sendEventWithParams("RemoveFromList", params)
    }

    /**
     * Every reference may be null and is handed to its ReferenceUtil helper. The helpers run in
     * the order product, action, screen, search, so on a key clash the later helper's value is
     * kept.
     */
    fun onProductView(
        refProduct: ReferenceProduct?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?
    ) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        ReferenceUtil.appendRefSearchToParams(params, refSearch)

        sendEventWithParams("ProductView", params)
    }

    fun onProductPreview(
        refProduct: ReferenceProduct?,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refSearch: ReferenceSearch?
    ) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        ReferenceUtil.appendRefSearchToParams(params, refSearch)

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
        ReferenceUtil.appendRefProductToParams(params, refProduct)
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)
        ReferenceUtil.appendRefSearchToParams(params, refSearch)

        sendEventWithParams("ProductReproduce", params)
    }

    fun onPlanListView(refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)

        sendEventWithParams("PlanListView", params)
    }

    /**
     * plan_id and plan_name are put after the reference helpers run, so they replace any
     * same-named keys those helpers wrote.
     */
    fun onPlanView(planId: String, planName: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)

        params["plan_id"] = planId
        planName?.let { params["plan_name"] = planName }

        sendEventWithParams("PlanView", params)
    }

    /**
     * planPrice goes under value and planCurrency under currency; as a Float the price is stored
     * with putFloat. For example, 19.9f with "BRL" gives value = 19.9 and currency = "BRL".
     * subscription_id is stored with putLong when it is present.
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
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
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
     * Builds exactly the same parameters as onSubscribe and differs only in the event name.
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
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefActionToParams(params, refAction)
        ReferenceUtil.appendRefScreenToParams(params, refScreen)

        params["plan_id"] = planId
        planName?.let { params["plan_name"] = it }
        planPrice?.let { params["value"] = it }
        planCurrency?.let { params["currency"] = it }
        subscriptionId?.let { params["subscription_id"] = it }

        sendEventWithParams("SubscribeLTV12", params)
    }

    /**
     * Product fields are appended first, then stories_channel and stories_type, which replace any
     * equal keys from the product helper.
     */
    fun onStoriesShareStart(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)

        params["stories_channel"] = storiesChannel
        params["stories_type"] = storiesType

        sendEventWithParams("StoriesShareStart", params)
    }

    fun onStoriesShareComplete(
        refProduct: ReferenceProduct?,
        storiesChannel: String,
        storiesType: String,
        storiesBackground: String
    ) {
        if (!isEnabled) return

        val params = hashMapOf<String, Any>()
        ReferenceUtil.appendRefProductToParams(params, refProduct)

        params["stories_channel"] = storiesChannel
        params["stories_type"] = storiesType
        params["stories_background"] = storiesBackground

        sendEventWithParams("StoriesShareComplete", params)
    }

    /**
     * Every event gets the default data from EventUtil appended before logging, always in its string
     * form. A null params map becomes a fresh map, so an event without its own fields
     * still carries the default fields.
     */
    private fun sendEventWithParams(eventName: String, params: HashMap<String, Any>?) {
        // A null map is swapped for a new empty one before defaults are added, so EventUtil always
        // receives a non-null map.
        if (params == null) {
            val paramsWithOnlyDefaultData = hashMapOf<String, Any>()
            EventUtil.appendDefaultDataToParams(paramsWithOnlyDefaultData, useStringType = true)
            firebaseAnalytics.logEvent(eventName, createBundleFromParams(paramsWithOnlyDefaultData))
        } else {
            // The caller's map itself receives the default data, so this call changes it. Each
            // event method here builds a fresh map, so nothing carries over between events. If
            // EventUtil writes a key the event already set, the default value replaces it.
            EventUtil.appendDefaultDataToParams(params, useStringType = true)
            firebaseAnalytics.logEvent(eventName, createBundleFromParams(params))
        }
    }

    /**
     * A null or empty map produces an empty Bundle.
     */
    private fun createBundleFromParams(params: HashMap<String, Any>?): Bundle {
        return Bundle().apply {
            // Only Int, Double, Float, Long, String, Boolean and Date values reach the Bundle; any
            // other type is dropped without notice. A Boolean such as group_remote_config or
            // item_catalog_plus in onLayoutClick is sent as "YES" or "NO", and a Date is sent as
            // its formatted string.
            params?.forEach { (key, value) ->
                when (value) {
                    is Int -> putInt(key, value)
                    is Double -> putDouble(key, value)
                    is Float -> putFloat(key, value)
                    is Long -> putLong(key, value)
                    is String -> putString(key, value)
                    is Boolean -> putString(key, if (value) "YES" else "NO")
                    is Date -> putString(key, DateTime.getStringFromDateTime(value))
                }
            }
        }
    }
}
