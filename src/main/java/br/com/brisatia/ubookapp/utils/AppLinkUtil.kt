/*
 * Routes link requests to app screens. Every public method takes a nullable Context and does
 * nothing when it is null, and most first require a logged-in customer, logging an error and
 * returning if there is none. Targets that need no server data are handed straight to AppUtil or
 * Utils on the caller's thread. Targets that need data show a progress dialog and launch a
 * coroutine on Dispatchers.IO in this object's own scope. The private tasks fetch there, then
 * switch to Dispatchers.Main with withContext before hiding the dialog and opening the screen.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.text.TextUtils
import android.util.Patterns

import br.com.brisatia.ubookapp.enums.AppStructureEnum
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.enums.ScreenTypeEnum
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB

import com.brisatia.domain.Category
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.RadioSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * Implementing CoroutineScope lets the methods call launch without a scope from the caller. The
 * scope's context holds only Dispatchers.Main and no Job, so launched jobs have no shared parent
 * here; each launch(Dispatchers.IO) overrides the dispatcher for its own block.
 */
object AppLinkUtil : CoroutineScope {

  ///region PUBLIC METHODS

  fun openProductDetails(
    context: Context?, catalogId: Long,
    refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?,
    refActionForCarousel: ReferenceAction?
  ) {
    // When context is null, let is skipped and the call is a no-op. The return inside the lambda
    // leaves openProductDetails itself, which is allowed because let is inline; the same pattern
    // repeats in every method below.
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : openProductDetails] Customer is not logged""")
        return
      }
      // The dialog is shown on the calling thread before the coroutine starts, and this method
      // never hides it; hiding is left to the work launched next.
      UIUtil.showProgressDialog(ctx)
      // launch returns at once, so this method returns before the product is loaded; the loader
      // runs on an IO thread.
      launch(Dispatchers.IO) {
        ProductDetailsLoader(catalogId,
                             ctx, refAction, refScreen, refSearch,
                             refActionForCarousel).load()
      }
    }
  }

  /**
   * Same guard, dialog and IO-launch sequence as openProductDetails; openRadioCategoryDetailsTask
   * does the fetch and opens the screen.
   */
  fun openRadioCategoryDetails(context: Context?, categoryId: Long) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : openRadioCategoryDetails] Customer is not logged""")
        return
      }
      UIUtil.showProgressDialog(ctx)
      launch(Dispatchers.IO) {
        openRadioCategoryDetailsTask(categoryId, ctx)
      }
    }
  }

  /**
   * Starts from a chapter id, so openProductMoreDetailsTask first resolves it to its product and
   * the chapter's position before opening anything.
   */
  fun openProductMoreDetails(
    context: Context?, chapterId: Long, refScreen: ReferenceScreen?
  ) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : openProductMoreDetails] Customer is not logged""")
        return
      }
      UIUtil.showProgressDialog(ctx)
      launch(Dispatchers.IO) {
        openProductMoreDetailsTask(chapterId, ctx, refScreen)
      }
    }
  }

  /**
   * Same login guard, dialog and IO launch as above; the news item id and references are passed
   * unchanged to openNewsDetailsTask.
   */
  fun openNewsDetails(
    context: Context?,
    newsItemId: Long,
    refAction: ReferenceAction?,
    refScreen: ReferenceScreen?
  ) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : openNewsDetails] Customer is not logged""")
        return
      }
      UIUtil.showProgressDialog(ctx)
      launch(Dispatchers.IO) {
        openNewsDetailsTask(newsItemId, ctx, refAction, refScreen)
      }
    }
  }

  /**
   * Same pattern as openNewsDetails, with the subscription references forwarded to
   * openNewsSearchDetailsTask.
   */
  fun openNewsSearchDetails(
    context: Context?,
    newsItemId: Long,
    refActionForSubscription: ReferenceAction?,
    refScreenForSubscription: ReferenceScreen?
  ) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : openNewsSearchDetails] Customer is not logged""")
        return
      }
      UIUtil.showProgressDialog(ctx)
      launch(Dispatchers.IO) {
        openNewsSearchDetailsTask(newsItemId, ctx, refActionForSubscription,
                                  refScreenForSubscription)
      }
    }
  }

  /**
   * Unlike the other news methods, newsItemId is nullable here and is passed to
   * NewsSearchListenLoader as it is.
   */
  fun openNewsSearchListen(
    context: Context?,
    newsItemId: Long?,
    refActionForSubscription: ReferenceAction?,
    refScreenForSubscription: ReferenceScreen?
  ) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : openNewsSearchListen] Customer is not logged""")
        return
      }
      UIUtil.showProgressDialog(ctx)
      launch(Dispatchers.IO) {
        NewsSearchListenLoader(newsItemId, ctx, refActionForSubscription,
                               refScreenForSubscription, context).load()
      }
    }
  }

  /**
   * No dialog and no coroutine: the category screen opens synchronously, and a null category is
   * forwarded without a check.
   */
  fun openCategory(context: Context?, category: Category?) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : openCategory] Customer is not logged""")
        return
      }
      AppUtil.goToCategoryFragment(ctx, category)
    }
  }

  fun openProductListFromCategory(
    context: Context?, categoryId: Long, subcategoryId: Long, categoryName: String,
    refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?,
    refActionForCarousel: ReferenceAction?
  ) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : openProductListFromCategory] Customer is not logged""")
        return
      }
      AppUtil.goToProductListFragmentFromCategory(ctx, categoryId, subcategoryId, categoryName,
                                                  refAction, refScreen, refSearch,
                                                  refActionForCarousel)
    }
  }

  /**
   * Matching is exact and case-sensitive. Singular and plural share a branch, so "podcast" and
   * "podcasts" both open PODCAST, but "Podcasts" or any unknown value matches nothing and the call
   * silently does nothing.
   */
  fun openFeaturedFragment(context: Context?, value: String) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : openFeaturedFragment] Customer is not logged""")
        return
      }
      when (value) {
        "ebook", "ebooks" -> {
          // Ebooks and audiobooks both open the BOOKS screen type; only the third argument tells
          // them apart.
          AppUtil.gotoFeaturedFragmentForCategory(ctx, ScreenTypeEnum.BOOKS, "ebooks")
        }
        "audiobook", "audiobooks" -> {
          AppUtil.gotoFeaturedFragmentForCategory(ctx, ScreenTypeEnum.BOOKS, "audiobooks")
        }
        "podcast", "podcasts" -> {
          AppUtil.gotoFeaturedFragmentForCategory(ctx, ScreenTypeEnum.PODCAST)
        }
        "abridgment", "abridgments" -> {
          AppUtil.gotoFeaturedFragmentForCategory(ctx, ScreenTypeEnum.ABRIDGMENTS)
        }
        "uplay" -> {
          AppUtil.gotoFeaturedFragmentForCategory(ctx, ScreenTypeEnum.UPLAY)
        }
        "newsstand" -> {
          AppUtil.gotoFeaturedFragmentForCategory(ctx, ScreenTypeEnum.NEWSSTAND)
        }
      }
    }
  }

  fun openProductListFromCarousel(
    context: Context?, carouselId: Long,
    refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?
  ) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : openProductListFromCarousel] Customer is not logged""")
        return
      }
      // The carousel reference is built here rather than taken from the caller; for example,
      // carouselId 42 gives ReferenceAction("product-list", "42").
      val refActionForCarousel = ReferenceAction("product-list", carouselId.toString())
      AppUtil.goToProductListFragmentFromCarousel(ctx, carouselId,
                                                  refAction, refScreen, refSearch,
                                                  refActionForCarousel)
    }
  }

  fun openSubscription(context: Context?, refAction: ReferenceAction?,
                       refScreen: ReferenceScreen?) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : openSubscription] Customer is not logged""")
        return
      }
      // A customer whose subscription is already active gets no navigation and no log.
      // goToSubscription below checks hasAppSubscription instead and sends such a customer to the
      // account screen.
      if (!CustomerHelper.isAppSubscriptionActive()) {
        AppUtil.goToSubscription(ctx, null, null,
                                 refAction, refScreen)
      }
    }
  }

  fun goToRadioCategoryList(context: Context?) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : goToRadioCategoryList] Customer is not logged""")
        return
      }
      AppUtil.openRadioCategoryListFragment(ctx)
    }
  }

  fun openGoogleIABSubscription(
    context: Context?, code: String?,
    refAction: ReferenceAction?, refScreen: ReferenceScreen?
  ) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : openGoogleIABSubscription] Customer is not logged""")
        return
      }
      // TextUtils.isEmpty is true for both null and an empty string, so only a non-empty code gets
      // past; a code of spaces alone is not empty and is posted. The code?.let that follows only
      // gives a non-null name for the value.
      if (!TextUtils.isEmpty(code)) {
        code?.let { _code ->
          val eventStartGoogleIAB = EventStartGoogleIAB(_code,
                                                        refAction,
                                                        refScreen)
          // Nothing opens directly here. Starting the purchase is up to whatever subscribes to
          // EventStartGoogleIAB on the default EventBus.
          EventBus.getDefault().post(eventStartGoogleIAB)
        }
      }
    }
  }

  fun openPopupURL(
    context: Context?, url: String?,
    refAction: ReferenceAction?, refScreen: ReferenceScreen?
  ) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : openPopupURL] Customer is not logged""")
        return
      }
      // matches() requires Patterns.WEB_URL to match the whole string, so a URL with extra text
      // around it is dropped without a log. The popup uses GET and leaves the remaining optional
      // slots null.
      if (Patterns.WEB_URL.matcher(url).matches()) {
        Utils.showPopupWithURL(ctx, url, PopupWebMethodType.GET, null, refAction, refScreen,
                               null,
                               null, null)
      }
    }
  }

  /**
   * Unlike most methods here there is no login check, so internal and external URLs open for
   * guests as well; only the URL pattern check applies.
   */
  fun openInternalURL(context: Context?, url: String?, refScreen: ReferenceScreen?) {
    context?.let { ctx ->
      if (Patterns.WEB_URL.matcher(url).matches()) {
        Utils.openInternalURL(ctx, url, "", refScreen)
      }
    }
  }

  /**
   * Same URL check as openInternalURL; the URL is handed to Utils.openExternalURL together with
   * the screen reference.
   */
  fun openExternalURL(context: Context?, url: String?, refScreen: ReferenceScreen?) {
    context?.let { ctx ->
      if (Patterns.WEB_URL.matcher(url).matches()) {
        Utils.openExternalURL(ctx, url, refScreen)
      }
    }
  }

  fun goToAccountNavigationItem(context: Context?) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : goToAccountNavigationItem] Customer is not logged""")
        return
      }
      // BRISATIA_BR opens a separate account activity. Every other structure switches the navigation
      // item.
      when (EnvironmentUtil.getAppStructure()) {
        AppStructureEnum.BRISATIA -> AppUtil.goToAccountNavigationItem()
        AppStructureEnum.BRISATIA_BR -> AppUtil.goToAccountActivity(ctx)
        else -> AppUtil.goToAccountNavigationItem()
      }
    }
  }

  fun goToHomeNavigationItem(context: Context?) {
    // The lambda parameter is not named because AppUtil.goToHomeNavigationItem takes no Context;
    // the Context only decides whether anything happens.
    context?.let {
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : goToHomeNavigationItem] Customer is not logged""")
        return
      }
      AppUtil.goToHomeNavigationItem()
    }
  }

  fun goToSearchNavigationItem(context: Context?, query: String) {
    context?.let {
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : goToSearchNavigationItem] Customer is not logged""")
        return
      }
      if (!TextUtils.isEmpty(query)) {
        // The regex turns every plus sign into a space, as in form-encoded text: "harry+potter"
        // becomes "harry potter". A query made only of plus signs passes the emptiness check and
        // is sent as spaces.
        AppUtil.goToSearchNavigationItem(query.replace("[+]".toRegex(), " "))
      }
    }
  }

  fun goToHomeLoginActivity(context: Context?) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged()) {
        goToAccountNavigationItem(ctx)
      } else {
        AppUtil.goToHomeLoginActivity(ctx)
      }
    }
  }

  fun goToHomeSignUpActivity(context: Context?) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged()) {
        // Same routing as goToHomeLoginActivity: the sign-up screen is opened only for a customer
        // who is not logged in.
        goToAccountNavigationItem(ctx)
      } else {
        AppUtil.goToHomeSignUpActivity(ctx)
      }
    }
  }

  fun goToSubscription(
    context: Context?, refAction: ReferenceAction?, refScreen: ReferenceScreen?
  ) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : goToSubscription] Customer is not logged""")
        return
      }
      // A customer who already has a subscription goes to the account screen, and the early return
      // skips the subscription screen.
      if (CustomerHelper.hasAppSubscription()) {
        goToAccountNavigationItem(ctx)
        return
      }
      AppUtil.goToSubscription(ctx, null, null, refAction, refScreen)
    }
  }

  fun goToMyProductsNavigationItem(context: Context?) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : goToMyProductsNavigationItem] Customer is not logged""")
        return
      }
      AppUtil.goToMyProductsNavigationItem()
    }
  }

  fun goToPlayer(
    context: Context?, catalogId: Long,
    refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?,
    refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?
  ) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : goToPlayer] Customer is not logged""")
        return
      }
      // Same guard, dialog and IO-launch sequence; goToPlayerTask gets the catalog id along with
      // both the playback and the subscription references.
      UIUtil.showProgressDialog(ctx)
      launch(Dispatchers.IO) {
        goToPlayerTask(catalogId,
                       ctx, refAction, refScreen, refSearch,
                       refActionForSubscription, refScreenForSubscription)
      }
    }
  }

  fun goToExploreNavigationItem(context: Context?) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : goToExploreNavigationItem] Customer is not logged""")
        return
      }
      AppUtil.goToExploreNavigationItem()
    }
  }

  fun goToDiscoveryNavigationItem(context: Context?) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : goToDiscoveryNavigationItem] Customer is not logged""")
        return
      }
      AppUtil.goToDiscoveryNavigationItem()
    }
  }

  fun goToNewsNavigationItem(context: Context?, fromPush: Boolean) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : goToNewsNavigationItem] Customer is not logged""")
        return
      }
      when (EnvironmentUtil.getAppStructure()) {
        AppStructureEnum.BRISATIA_BR -> {
          // BRISATIA_BR always passes false, whatever fromPush says.
          AppUtil.goToNewsNavigationItem(false)
        }
        else -> {
          // For every other structure this flag decides: opening the news fragment directly
          // ignores fromPush, while switching the navigation item forwards it.
          if (EnvironmentUtil.shouldOpenNewsDirectly()) {
            AppUtil.openMainNewsFragment(ctx)
          } else {
            AppUtil.goToNewsNavigationItem(fromPush)
          }
        }
      }
    }
  }

  fun goToRadioNavigationItem(context: Context?, fromPush: Boolean) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : goToRadioNavigationItem] Customer is not logged""")
        return
      }
      // Unlike news, radio does not look at the app structure; this flag alone chooses, and
      // fromPush only reaches the navigation-item branch.
      if (EnvironmentUtil.shouldOpenRadioDirectly()) {
        AppUtil.goToRadioCategoryList(ctx)
      } else {
        AppUtil.goToRadioNavigationItem(fromPush)
      }
    }
  }

  fun goToAiChatNavigationItem(context: Context?) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : goToAiChatNavigationItem] Customer is not logged""")
        return
      }
      // When AI chat is not enabled, the call does nothing and logs nothing.
      if (EnvironmentUtil.hasAiChat()) {
        when (EnvironmentUtil.getAppStructure()) {
          AppStructureEnum.BRISATIA_BR -> {
            AppUtil.goToAiChatHomeFragment(ctx)
          }
          else -> {
            AppUtil.goToAiChatNavigationItem()
          }
        }
      }
    }
  }

  fun goToKids(context: Context?) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : goToKids] Customer is not logged""")
        return
      }
      // The activity targets below need ctx to start an activity, unlike the navigation-item
      // calls, which take no Context.
      AppUtil.goToKidsActivity(ctx)
    }
  }

  fun goToMyDigitalLicences(context: Context?) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : goToMyDigitalLicences] Customer is not logged""")
        return
      }
      AppUtil.goToDigitalLicenseListActivity(ctx)
    }
  }

  fun goToPurchaseHistoryActivity(context: Context?) {
    context?.let { ctx ->
      if (CustomerHelper.isLogged().not()) {
        Logger.e("""[AppLinkUtil : goToPurchaseHistoryActivity] Customer is not logged""")
        return
      }
      AppUtil.goToPurchaseHistoryActivity(ctx)
    }
  }

  ///endregion

  ///region PRIVATE METHODS

    private suspend fun openProductMoreDetailsTask(id: Long, context: Context, refScreen: ReferenceScreen?) {
        // Runs on the IO thread. The chapter is fetched by id with the customer's token, and then
        // its product is fetched by catalogId with both flags set to true, because the product's
        // chapter list is needed to compute the index.
        val responseChapter = ProductSystemService.getChapter(id, CustomerHelper.getToken())

        // A null chapter response only hides the dialog and shows no message.
        if (responseChapter != null) {
            if (responseChapter.response.success) {
                val responseProduct =
                    ProductSystemService.get(responseChapter.product.catalogId, true, true)

                if (responseProduct.response.success) {
                    // index is the position of chapter id within responseProduct.chapters. It is
                    // passed as the last argument of processProductPodcastAction, right after -1L.
                    val index = ProductChapterHelper.getIndexByChapterIdAndList(
                        id,
                        responseProduct.chapters
                    )

                    // UI work must run on the main thread, so the action and the dialog hide both
                    // run inside withContext(Dispatchers.Main). The product screen is opened
                    // before the dialog is hidden.
                    withContext(Dispatchers.Main) {
                        AppUtil.processProductPodcastAction(
                            context, responseChapter.product,
                            responseChapter.chapter, refScreen, null, -1L, index
                        )

                        // Like the failure branches, this switches to Dispatchers.Main, so the
                        // dialog is hidden on the main thread.
                        UIUtil.hideProgressDialog()
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // A failed product fetch shows ProductMoreDetailsError built from that
                        // response. A failed chapter fetch, in the branch below, shows
                        // ProductMoreDetailsChapterError instead.
                        ProductMoreDetailsError(responseProduct, context).show()
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    ProductMoreDetailsChapterError(responseChapter, context).show()
                }
            }
        } else {
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
            }
        }
    }

    private suspend fun openRadioCategoryDetailsTask(categoryId: Long, context: Context) {
        // A single fetch of the channels for this category, made on the IO thread. Only a null
        // response counts as failure here.
        val response = RadioSystemService.getChannelsByCategory(categoryId)

        if (response != null) {
            withContext(Dispatchers.Main) {
                // On success the dialog is hidden first, and then the radio category detail screen
                // opens with response.category; on a null response, the branch below only hides
                // the dialog.
                UIUtil.hideProgressDialog()
                AppUtil.openRadioCategoryDetail(context, response.category)
            }
        } else {
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
            }
        }
    }

  ///endregion

  ///region CoroutineScope Impl

  override val coroutineContext: MainCoroutineDispatcher
    get() = Dispatchers.Main

  ///endregion
}
