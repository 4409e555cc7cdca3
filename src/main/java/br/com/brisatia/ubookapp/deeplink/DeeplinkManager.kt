/*
 * Takes an incoming deep link Uri, checks it, records its reference and UTM data, and opens the
 * matching screen. manager is the only public entry. It rejects a link with an empty scheme, an
 * empty string form or an empty authority, stores the tracking data, maps the authority to
 * DeeplinkAuthorityEnum and hands the path segments to route. route picks a screen for each
 * authority, reading ids from fixed segment positions. The GOTO authority reads a page name from
 * the first segment and continues in routeGoto, whose FEATURED page may go through
 * routeGotoFeatured. Any exception thrown while routing is caught in manager and logged.
 */
package br.com.brisatia.ubookapp.deeplink

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import br.com.brisatia.ubookapp.enums.DeeplinkAuthorityEnum
import br.com.brisatia.ubookapp.enums.DeeplinkGoToEnum
import br.com.brisatia.ubookapp.event.EventChangeFeaturedTab
import br.com.brisatia.ubookapp.utils.AppLinkUtil
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ReferenceUtil
import br.com.brisatia.ubookapp.utils.TypeUtil

import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ReferenceHelper
import com.brisatia.util.Logger

import java.util.Locale

import org.greenrobot.eventbus.EventBus

object DeeplinkManager {
    /**
     * A null context ends the call silently, before any logging. The checks below run in order,
     * and each failure logs and returns.
     */
    fun manager(context: Context?, intentUri: Uri) {
        context ?: return
        // validate scheme
        if (!DeeplinkHandler.validateScheme(intentUri)) {
            Logger.d("[DeeplinkManager : manager] Deeplink has invalid scheme")
            return
        }

        // validate uri
        val uriAsString = intentUri.toString()
        if (TextUtils.isEmpty(uriAsString)) {
            Logger.d("[DeeplinkManager : manager] Deeplink uri is invalid")
            return
        }
        Logger.d(String.format(Locale.getDefault(), "[DeeplinkManager : manager] Deeplink uri: %s", uriAsString))
        // Path segments come from this reparsed copy, while the authority is read from intentUri
        // itself.
        val uri = Uri.parse(uriAsString)
        if (uri == null) {
            Logger.d("[DeeplinkManager : manager] Deeplink has invalid uri")
            return
        }

        // validate authority
        val authority = DeeplinkHandler.getAuthority(intentUri)
        if (TextUtils.isEmpty(authority)) {
            Logger.d("[DeeplinkManager : manager] Deeplink has invalid authority")
            return
        }
        Logger.d(String.format(Locale.getDefault(), "[DeeplinkManager : manager] Deeplink authority: %s", authority))

        //
        // SEGMENT SCREENS AND ACTIONS
        //
        val referenceAction = ReferenceHelper.getReferenceActionByUrl(uriAsString)
        val referenceUtm = ReferenceHelper.getReferenceUtmByUrl(uriAsString)
        // Reference action and UTM data are stored only when non-empty. They are stored before the
        // authority is matched, so even a link whose authority is unknown still records them.
        if (referenceAction.refAction.isNotEmpty())
            ReferenceUtil.setReferenceActionToMap(referenceAction)
        if (referenceUtm.utmSource.isNotEmpty())
            ReferenceUtil.setReferenceUtmToMap(referenceUtm)

        // proceed with the path list
        val pathList = ArrayList(DeeplinkHandler.getPathList(uri))

        // convert string to enum
        val value = DeeplinkAuthorityEnum.fromValue(authority ?: "")
        // getAuthority returns a nullable type, hence the empty-string fallback above. An
        // authority with no enum value is only logged.
        if (value != null) {
            // An Exception thrown by any screen opener is caught here, so a bad link ends with a
            // log line instead of propagating to the caller.
            try {
                route(
                    context,
                    value,
                    pathList
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.d("[DeeplinkManager : manager] Deeplink route has problems")
            }
        } else {
            Logger.d("[DeeplinkManager : manager] Deeplink is unknown")
        }
    }

    /**
     * Numeric ids are read from a fixed segment position with a "0" fallback and parsed to Long
     * with 0 as the fallback. The position used differs per authority, so any change to a link
     * format must be matched here.
     */
    private fun route(context: Context?, value: DeeplinkAuthorityEnum, pathList: List<String>) {
        context ?: return
        when (value) {
            DeeplinkAuthorityEnum.SEARCH -> {
                val query = TypeUtil.getSafeStringFromList(pathList, 0, "")
                // Search goes to the search fragment in the Brisatia environment and to the search
                // navigation item otherwise. The query is the first segment.
                if (EnvironmentHelper.isBrisatia()) {
                    AppUtil.goToSearchFragment(context, query, "")
                } else {
                    AppLinkUtil.goToSearchNavigationItem(context, query)
                }
            }
            DeeplinkAuthorityEnum.CATEGORY -> {
                val categoryId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 0, "0"), 0)
                val subcategoryId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 1, "0"), 0)
                // Worked cases: category with no id opens the category screen with null, and
                // category/12 opens category 12. category/12/34 opens the product list for
                // subcategory 34 of category 12.
                if (categoryId <= 0) {
                    AppLinkUtil.openCategory(context, null)
                } else if (subcategoryId <= 0) {
                    val category = AppUtil.getCategory(categoryId)
                    AppLinkUtil.openCategory(context, category)
                } else {
                    val subcategory = AppUtil.getSubcategory(categoryId, subcategoryId)
                    // An unknown subcategory still opens the list, just with an empty name.
                    val subcategoryName = subcategory?.name ?: ""
                    AppLinkUtil.openProductListFromCategory(
                        context,
                        categoryId,
                        subcategoryId,
                        subcategoryName,
                        ReferenceAction("deeplink", "Deeplink"),
                        ReferenceScreen("deeplink", "Deeplink"),
                        null,
                        ReferenceAction("popular-suggestions", "Deeplink")
                    )
                }
            }

            DeeplinkAuthorityEnum.NEWS -> {
                // The news tab always opens first. The detail for the first-segment id opens on
                // top only when the marketplace has news content and the customer may access it.
                AppLinkUtil.goToNewsNavigationItem(context, true)
                // verifying if categories have news inside
                if (ApplicationCore.shared().marketplace.hasNewsContent && CustomerHelper.canAccessNewsItem()) {
                    val newId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 0, "0"), 0)
                    AppLinkUtil.openNewsDetails(
                        context, newId,
                        ReferenceAction("deeplink", "Deeplink"),
                        ReferenceScreen("deeplink", "Deeplink")
                    )
                }
            }

            DeeplinkAuthorityEnum.PRODUCT -> {
                // The product id is the last segment, so product/some-title/987 yields 987
                // whatever comes before it.
                val productId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, pathList.size - 1, "0"), 0)
                AppLinkUtil.openProductDetails(
                    context, productId,
                    ReferenceAction("deeplink", "Deeplink"),
                    ReferenceScreen("deeplink", "Deeplink"),
                    null,
                    ReferenceAction("popular-suggestions", "Deeplink")
                )
            }

            DeeplinkAuthorityEnum.FEATURED_BY_ID -> {
                val featuredId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 0, "0"), 0)
                AppUtil.goToFeaturedForIdFragment(context, featuredId)
            }

            DeeplinkAuthorityEnum.PLAYER -> {
                val productId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 0, "0"), 0)
                AppLinkUtil.goToPlayer(
                    context,
                    productId,
                    ReferenceAction("deeplink", "Deeplink"),
                    ReferenceScreen("deeplink", "Deeplink"),
                    null,
                    ReferenceAction("deeplink", "pricing-page"),
                    ReferenceScreen("deeplink", "Deeplink")
                )
            }

            DeeplinkAuthorityEnum.PRODUCT_CHAPTER -> {
                var productId = 0L
                // With exactly two segments the id is the second one, so x/55 gives 55. Any other
                // count uses the first segment, and a non-positive id opens nothing.
                if (pathList.size == 2) {
                    productId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 1, "0"), 0)
                } else {
                    productId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 0, "0"), 0)
                }
                if (productId > 0) {
                    AppLinkUtil.openProductMoreDetails(
                        context,
                        productId,
                        ReferenceScreen("deeplink", "Deeplink")
                    )
                }
            }

            DeeplinkAuthorityEnum.RADIO -> {
                // Radio reads the second segment and skips the first, so radio/x/7 gives category
                // 7.
                val categoryId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 1, "0"), 0)
                AppLinkUtil.openRadioCategoryDetails(context, categoryId)
            }

            DeeplinkAuthorityEnum.SUBSCRIBE -> {
                // When the segment is missing, the empty fallback is still passed on as the offer
                // code.
                val offerCode = TypeUtil.getSafeStringFromList(pathList, 0, "")
                AppLinkUtil.openGoogleIABSubscription(
                    context,
                    offerCode,
                    ReferenceAction("deeplink", "Deeplink"),
                    ReferenceScreen("deeplink", "Deeplink")
                )
            }

            DeeplinkAuthorityEnum.SUBSCRIPTION -> {
                AppLinkUtil.openSubscription(
                    context,
                    ReferenceAction("deeplink", "Deeplink"),
                    ReferenceScreen("deeplink", "Deeplink")
                )
            }

            DeeplinkAuthorityEnum.CAROUSEL -> {
                // Like RADIO, the carousel id is the second segment.
                val carouselId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 1, "0"), 0)
                AppLinkUtil.openProductListFromCarousel(
                    context,
                    carouselId,
                    ReferenceAction("deeplink", "Deeplink"),
                    ReferenceScreen("deeplink", "Deeplink"),
                    null
                )
            }

            DeeplinkAuthorityEnum.POPUP_URL -> {
                // Only the first segment is used as the URL. Uri decodes each segment and splits
                // the path on '/', so a URL must be percent-encoded to arrive here whole. The same
                // holds for the two URL cases below.
                val url = TypeUtil.getSafeStringFromList(pathList, 0, "")
                AppLinkUtil.openPopupURL(
                    context,
                    url,
                    ReferenceAction("deeplink", "Deeplink"),
                    ReferenceScreen("deeplink", "Deeplink")
                )
            }

            DeeplinkAuthorityEnum.INTERNAL_URL -> {
                val fullUrl = TypeUtil.getSafeStringFromList(pathList, 0, "")
                AppLinkUtil.openInternalURL(
                    context,
                    fullUrl,
                    ReferenceScreen("deeplink", "Deeplink")
                )
            }

            DeeplinkAuthorityEnum.EXTERNAL_URL -> {
                val absoluteUrl = TypeUtil.getSafeStringFromList(pathList, 0, "")
                AppLinkUtil.openExternalURL(
                    context,
                    absoluteUrl,
                    ReferenceScreen("deeplink", "Deeplink")
                )
            }

            DeeplinkAuthorityEnum.GOTO -> {

                // handle page from path list
                val page = TypeUtil.getSafeStringFromList(pathList, 0, "")
                // An unknown page name returns without logging.
                val goToEnum = DeeplinkGoToEnum.fromValue(page) ?: return
                routeGoto(context, goToEnum, pathList)
            }

            DeeplinkAuthorityEnum.RATING -> {
                // Rating ignores the path entirely.
                AppUtil.rateAppOnStore(context)
            }
        }

        // exhaustive when statements must handle all of its cases
    }

    private fun routeGoto(context: Context?, value: DeeplinkGoToEnum, pathList: List<String>) {
        context ?: return
        when (value) {
            DeeplinkGoToEnum.HOME -> {
                AppLinkUtil.goToHomeNavigationItem(context)

            }

            DeeplinkGoToEnum.CATEGORIES -> {
                // Categories and music each open a different destination depending on whether the
                // environment is Brisatia.
                if (EnvironmentHelper.isBrisatia()) {
                    AppLinkUtil.goToDiscoveryNavigationItem(context)
                } else {
                    AppLinkUtil.goToExploreNavigationItem(context)
                }
            }

            DeeplinkGoToEnum.NEWS -> {
                AppLinkUtil.goToNewsNavigationItem(context, true)
            }

            DeeplinkGoToEnum.AI_CHAT -> {
                AppLinkUtil.goToAiChatNavigationItem(context)
            }

            DeeplinkGoToEnum.MUSIC -> {
                if (EnvironmentHelper.isBrisatia()) {
                    AppLinkUtil.goToRadioCategoryList(context)
                } else {
                    AppLinkUtil.goToRadioNavigationItem(context, true)
                }
            }

            DeeplinkGoToEnum.MY_PRODUCTS -> {
                AppLinkUtil.goToMyProductsNavigationItem(context)
            }

            DeeplinkGoToEnum.ACCOUNT -> {
                AppLinkUtil.goToAccountNavigationItem(context)
            }

            DeeplinkGoToEnum.KIDS -> {
                AppLinkUtil.goToKids(context)
            }

            DeeplinkGoToEnum.MY_DIGITAL_LICENSES -> {
                AppLinkUtil.goToPurchaseHistoryActivity(context)
            }

            DeeplinkGoToEnum.MY_NEXT_DIGITAL_LICENSES -> {
                AppLinkUtil.goToMyDigitalLicences(context)
            }

            DeeplinkGoToEnum.FEATURED -> {
                // For goto/<page>/<name> the name is segment 1, and it is empty when absent.
                // Brisatia opens the featured fragment directly, while other environments go home
                // and signal the tab.
                val categoryName = TypeUtil.getSafeStringFromList(pathList, 1, "")

                if (EnvironmentHelper.isBrisatia()) {
                    AppLinkUtil.openFeaturedFragment(context, categoryName)
                } else {
                    routeGotoFeatured(context, categoryName)
                }
            }

            else -> Logger.e("[DeeplinkManager: routeGoto] Invalid enum $value")
        }

        // exhaustive when statements must handle all of its cases
    }

    private fun routeGotoFeatured(context: Context?, categoryName: String) {
        context ?: return

        // Nothing happens for a customer who isn't logged in, not even the home navigation.
        if (!CustomerHelper.isLogged()) return

        AppLinkUtil.goToHomeNavigationItem(context)
        // Home is opened first, and then the category name is posted as a sticky event. EventBus
        // keeps a sticky event and delivers it to subscribers that register later, so the featured
        // tab receives it even if it is created after this call.
        EventBus.getDefault().postSticky(EventChangeFeaturedTab(categoryName))
    }
}
