/*
 * Routes the app's analytics events from one singleton to the Firebase, Facebook and CleverTap
 * helpers. Most entry points launch a coroutine on the main dispatcher and pass their arguments to
 * a matching send helper, so the caller returns before the event is reported. A few calls run
 * synchronously on the caller's thread instead: enabling the SDKs, session start, and the push and
 * application-start hooks. checkSession ties reporting to ApplicationSession: when the shared
 * session has expired, it reports a session start and then renews the session. onAddToList runs
 * this check before it fans out.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.os.Bundle

import com.google.firebase.messaging.RemoteMessage
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.ReferenceUtm
import com.brisatia.session.ApplicationSession
import com.brisatia.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * A process-wide singleton that is its own CoroutineScope, so every bare launch below needs no
 * receiver and uses the context declared here.
 */
object AppEvents : CoroutineScope {
    /**
     * The context holds only a dispatcher and no Job, so each launch creates an independent root
     * coroutine; one event failing or finishing does not cancel the others, and nothing cancels
     * them as a group.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main


    // Renews an expired session, reporting a new session start first
    internal fun checkSession(){

        // shared() may return null; the safe call then makes the comparison false, so a missing
        // session is neither reported nor renewed.
        val session = ApplicationSession.shared()
        if(session?.isExpired(false) == true){

            Logger.d("[AppEvents : checkSession] Session will be renewed because is expired or invalid")
            // The UTM reference is built before anything is sent, and the session-start report
            // carries it.
            val ref = ReferenceUtil.getReferenceUtm("global", false)
            onSessionStart(ref)
            // Renewal runs only after all three helpers in onSessionStart have been called,
            // because that method runs synchronously rather than being launched.
            session?.renew()
        }
    }


    /**
     * Enables each helper in turn on the caller's thread; the remote-config helper is enabled here
     * but receives none of the events below.
     */
    fun enableAll(applicationContext: Context){

        FirebaseUtils.enable(applicationContext)
        FacebookUtils.enable(applicationContext)
        CleverTapUtils.enable(applicationContext)
        FirebaseRemoteConfigUtil.enable(applicationContext)
    }

    /**
     * Called directly, not launched, so checkSession can rely on all three helpers having run
     * before it renews the session; a null refUTM is passed through unchanged.
     */
    fun onSessionStart(refUTM: ReferenceUtm?) {

        FirebaseUtils.onSessionStart(refUTM)
        CleverTapUtils.onSessionStart(refUTM)
        FacebookUtils.onSessionStart(refUTM)
    }

    /**
     * Pattern shared by the launched entry points: Dispatchers.Main is not the immediate
     * dispatcher, so even a main-thread caller returns first, and the send call starts on a later
     * pass of the main loop, in the order the events were posted.
     */
    fun onScreenView(screenName: String, screenType: String) { launch { sendScreenView(screenName, screenType) } }

    fun onCustomerDataChanged() { launch { sendCustomerDataChanged() } }

    fun onPushNotification(payload: Bundle, action: String?) { launch{ sendPushNotification(payload, action) } }

    fun onSessionExtend() { launch { sendSessionExtend() } }

    /**
     * The HTTP code is forwarded as given, with no filtering here, so callers decide which codes
     * count as errors.
     */
    fun onApiError(url: String, httpCode: Int) { launch { sendApiError(url, httpCode) } }

    fun onDailyOpen(refUTM: ReferenceUtm?) { launch { sendDailyOpen(refUTM) } }

    fun onDailyReproduce(refProduct: ReferenceProduct?, refUTM: ReferenceUtm?) { launch { sendDailyReproduce(refProduct = refProduct, refUTM = refUTM) } }

    fun onSwitchedMarketplace(previous: String, new: String) { launch { sendSwitchedMarketplace(previous, new) } }

    fun onLogin(method: String) { launch { sendLogin(method) } }

    fun onRegister(method: String) { launch { sendRegister(method) } }

    fun onForgetPassword() { launch { sendForgetPassword() } }

    // Attempts, fired when a login or sign-up starts; the method names match the ones onLogin
    // and onRegister get when it succeeds.
    fun onStartLogin() { launch { sendStartLogin("email") } }

    fun onStartLoginFacebook() { launch { sendStartLogin("facebook") } }

    fun onStartLoginGoogle() { launch { sendStartLogin("google") } }

    /**
     * SMS login is reported under the method name "phone".
     */
    fun onStartLoginSMS() { launch { sendStartLogin("phone") } }

    fun onStartRegister() { launch { sendStartRegister("email") } }

    fun onStartRegisterFacebook() { launch { sendStartRegister("facebook") } }

    fun onStartRegisterGoogle() { launch { sendStartRegister("google") } }

    fun onUpdateEmail() { launch { sendUpdateEmail() } }

    fun onStartSubscription(planId: String, planName: String?) { launch { sendStartSubscription(planId, planName) } }

    /**
     * Carousel and banner positions are forwarded without range checks, and the nullable image and
     * URL can reach the helper as null.
     */
    fun onBannerClick(
        screenName: String?,
        bannerSize: String?,
        carouselPosition: Int,
        bannerPosition: Int,
        bannerImage: String?,
        bannerUrl: String?
    ) { launch { sendBannerClick(screenName,bannerSize,carouselPosition, bannerPosition, bannerImage, bannerUrl) } }

    fun onVideoClick(
        screenName: String?,
        videoSize: String?,
        carouselPosition: Int,
        videoPosition: Int,
        videoImage: String?,
        videoUrl: String?
    ) { launch { sendVideoClick(screenName, videoSize, carouselPosition, videoPosition, videoImage, videoUrl) } }

    fun onLayoutView(layoutId: Long, layoutName: String, layoutAlias: String) { launch { sendLayoutView(layoutId, layoutName, layoutAlias) } }

    /**
     * All seventeen values are forwarded by position in declaration order; many share the String,
     * Long or Int types, so swapping two of them still compiles but mislabels the event.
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
    ) { launch { sendLayoutClick(
        layoutId,
        layoutName,
        layoutAlias,
        groupId,
        groupName,
        groupType,
        groupCategoryType,
        groupTags,
        groupPosition,
        groupIsRemoteConfig,
        itemInnerPosition,
        itemId,
        itemName,
        itemImage,
        itemDestinationType,
        itemDestinationLink,
        itemIsCatalogPlus
    )} }

    /**
     * The helper receives url before type, the reverse of this method's parameter order, so both
     * call sites must be checked if either signature changes.
     */
    fun onWebViewView(type: String, url: String, refScreen: ReferenceScreen?) { launch {
        sendWebViewView(url, type, refScreen = refScreen)
    } }

    fun onAssistantView() { launch {
        sendAssistantView()
    } }

    fun onAssistantThreadView(assistantType: String) { launch {
        sendAssistantThreadView(assistantType)
    } }

    fun onAssistantMessageSend(assistantType: String, assistantSpecialistName: String?, assistantSpecialistId: Long?) { launch {
        sendAssistantMessageSend(assistantType, assistantSpecialistName, assistantSpecialistId)
    } }

    fun onCategoryView(name: String) { launch{ sendCategoryView(name) } }

    fun onSubcategoryView(name: String, parentName: String) { launch { sendSubcategoryView(name, parentName) } }

    fun onExploreView() { launch { sendExploreView() } }

    fun onRadioViewUnique() { launch { sendRadioViewUnique() } }

    fun onNewsViewUnique() { launch { sendNewsViewUnique() } }

    fun onRadioCategoryView(name: String) { launch{ sendRadioCategoryView(name) } }

    fun onRadioCast(categoryName: String?, radioName: String?, castDevice: String?) { launch{ sendRadioCast(categoryName, radioName, castDevice) } }

    fun onRadioReproduce(categoryName: String?, radioName: String?) { launch{ sendRadioReproduce(categoryName, radioName) } }

    fun onNewsReproduce() { launch { sendNewsReproduce() } }

    fun onNewsArticleRead(id: Long?, title: String?, channel: String?) { launch { sendNewsArticleRead(id, title, channel) } }

    fun onNewsArticleListen(id: Long?, title: String?, channel: String?) { launch{
        sendNewsArticleListen(id, title, channel)
    } }

    fun onNewsShare(id: Long?, title: String?, channel: String?) { launch{ sendNewsShare(id, title, channel) } }

    fun onSearchEpisode(refProduct: ReferenceProduct?, refSearch: ReferenceSearch?) { launch { sendSearchEpisode(refProduct, refSearch) } }

    fun onProductEpisodeDownload(refProduct: ReferenceProduct?, chapterTitle: String?) { launch{ sendProductEpisodeDownload(refProduct, chapterTitle) } }

    fun onProductChapterDownload(refProduct: ReferenceProduct?) { launch{ sendProductChapterDownload(refProduct) } }

    fun onProductShare(refProduct: ReferenceProduct?) { launch{ sendProductShare(refProduct) } }

    fun onShareOthersStart(refProduct: ReferenceProduct?) { launch{ sendShareOthersStart(refProduct) } }

    /**
     * Unlike its neighbours, this method calls the three helpers itself inside the coroutine,
     * after checkSession, so an expired session is reported as started and renewed before the
     * add-to-list event goes out.
     */
    fun onAddToList(refProduct: ReferenceProduct?) { launch{

        checkSession()

        FacebookUtils.onAddToList(refProduct)
        FirebaseUtils.onAddToList(refProduct)
        CleverTapUtils.onAddToList(refProduct)
    } }

    fun onRemoveFromList(refProduct: ReferenceProduct?) { launch{ sendRemoveFromList(refProduct) } }

    fun onSearch(terms: String?, filter: String) { launch{ sendSearch(terms, filter) } }

    fun onSearchResultClick(terms: String?) { launch{ sendSearchResultClick(terms) } }

    fun onRequestSupport() { launch { sendRequestSupport() } }

    fun onEnterKidsMode() { launch { sendEnterKidsMode() } }

    fun onRatingDialogOpened() { launch { sendRatingDialogOpened() } }

    fun onRatingDialogFinished(rating: Int) { launch { sendRatingDialogFinished(rating) } }

    fun onNPSDialogOpened() { launch { sendNPSDialogOpened() } }

    fun onNPSDialogFinished(rating: Int) { launch { sendNPSDialogFinished(rating) } }

    fun onSubscriptionError(planId: String, planName: String?, planPrice: String?, errorMessage: String?) { launch { sendSubscriptionError(planId, planName, planPrice, errorMessage) } }

    fun onProductDownload(refProduct: ReferenceProduct?) { launch { sendProductDownload(refProduct) } }

    /**
     * These helpers take refAction before refProduct, while sendProductReproduce takes refProduct
     * first; reordering parameters must keep each call's positions matched.
     */
    fun onProductView(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) { launch { sendProductView(refAction, refProduct, refScreen, refSearch) } }

    fun onProductPreview(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) { launch { sendProductPreview(refAction, refProduct, refScreen, refSearch) } }

    fun onProductReproduce(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) { launch {
        sendProductReproduce(refProduct, refAction, refScreen, refSearch)
    } }

    fun onPlanListView(refAction: ReferenceAction?, refScreen: ReferenceScreen?) { launch {
        sendPlanListView(refAction, refScreen)
    } }

    /**
     * planId moves to the second position in the helper call, after refAction.
     */
    fun onPlanView(planId: String, planName: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) { launch {
        sendPlanView(refAction, planId, planName, refScreen)
    } }


    /**
     * Price and currency are both nullable and are forwarded independently, so the helper may
     * receive a price without a currency or a currency without a price.
     */
    fun onSubscribe(planId: String, planName: String?, planPrice: Float?, planCurrency: String?, subscriptionId: Long?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) { launch {
        sendSubscribe(refAction, planId, planName, planPrice, planCurrency, subscriptionId, refScreen)
    } }


    /**
     * Runs on the caller's thread and finishes before returning, unlike the launched events, and
     * only CleverTap receives the message.
     */
    fun onPushMessageReceived(remoteMessage: RemoteMessage, bundle: Bundle){
        CleverTapUtils.onPushMessageReceived(remoteMessage, bundle)
    }

    /**
     * The new token is handed to CleverTap alone, on the caller's thread.
     */
    fun onPushNewTokenReceived(token: String){
        CleverTapUtils.onPushNewTokenReceived(token)
    }


    /**
     * Called directly rather than launched, so the CleverTap hook has finished before this method
     * returns.
     */
    fun onBeforeApplicationCreated(){
        CleverTapUtils.onBeforeApplicationCreated()
    }


    fun onStoriesShareStart(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String) { launch{ sendStoriesShareStart(refProduct, storiesChannel, storiesType) } }
    fun onStoriesShareComplete(refProduct: ReferenceProduct?,  storiesChannel: String, storiesType: String, storiesBackground: String) { launch{ sendStoriesShareComplete(refProduct, storiesChannel, storiesType, storiesBackground) } }
    /**
     * A license exchange start carries only the product being given up; the matching completion
     * event also carries the product received.
     */
    fun onLicenseExchangeStart(oldProduct: ReferenceProduct?) { launch{ sendLicenseExchangeStart(oldProduct) } }
    fun onLicenseExchangeComplete(oldProduct: ReferenceProduct?, newProduct: ReferenceProduct?) { launch{ sendLicenseExchangeComplete(oldProduct,newProduct) } }

    /**
     * Takes the same seven values as onSubscribe and reorders them the same way, with refAction
     * first, before passing them to its own helper.
     */
    fun onSubscribeLTV12(planId: String, planName: String?, planPrice: Float?, planCurrency: String?, subscriptionId: Long?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) { launch{ sendSubscribeLTV12(refAction, planId, planName,planPrice,planCurrency,subscriptionId,refScreen) } }

}
