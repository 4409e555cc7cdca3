/*
 * Takes an incoming app-link Uri and opens the matching screen of the app. manager checks the
 * context, the scheme and the link's string form, reads a routing key from the first path segment
 * through AppLinkHandler, and hands the reference action and UTM data parsed from the URL to
 * ReferenceUtil before any navigation happens. It then maps the key to an AppLinkAuthorityEnum and
 * passes the path segments to route. route reads numeric ids and sub-destinations from fixed
 * segment positions and calls AppLinkUtil to navigate. Segment 0 is the one the key was read from,
 * so route reads its values from index 1 onward.
 */
package br.com.brisatia.ubookapp.applink

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import br.com.brisatia.ubookapp.enums.AppLinkAuthorityEnum
import br.com.brisatia.ubookapp.enums.AppLinkGoToEnum
import br.com.brisatia.ubookapp.event.EventChangeFeaturedTab
import br.com.brisatia.ubookapp.utils.AppLinkUtil
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ReferenceUtil
import br.com.brisatia.ubookapp.utils.TypeUtil

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ReferenceHelper
import com.brisatia.util.Logger

import java.util.Locale

import org.greenrobot.eventbus.EventBus

object AppLinkManager {

    /**
     * Each failed check only logs and returns, so a malformed link leaves the current screen
     * unchanged; exceptions thrown while routing are also caught and logged here rather than
     * reaching the caller.
     */
    fun manager(context: Context?, intentUri: Uri) {

        if(context == null) {
            return
        }

        if (!AppLinkHandler.validateScheme(intentUri)) {
            Logger.d("[ApplinkManager : manager] Applink has invalid scheme")
            return
        }

        val uriString = intentUri.toString()

        if(TextUtils.isEmpty(uriString)) {
            Logger.d("[ApplinkManager : manager] Applink uri is invalid")
            return
        }

        Logger.d(String.format(
            Locale.getDefault(),
            "[ApplinkManager : manager] Applink uri: %s", uriString
        ))

        val uri = Uri.parse(uriString)

        if(uri == null) {
            Logger.d("[ApplinkManager : manager] Applink has invalid uri")
            return
        }

        // The key is taken from the first path segment, not from the Uri's authority, so the host
        // part of the link plays no role in choosing the destination.
        val authorityString = AppLinkHandler.getAuthority(intentUri)

        if(TextUtils.isEmpty(authorityString)) {
            Logger.d("[ApplinkManager : manager] Applink has invalid authority")
            return
        }

        Logger.d(String.format(
            Locale.getDefault(),
            "[ApplinkManager : manager] Applink authority: %s", authorityString
        ))

        val referenceAction = ReferenceHelper.getReferenceActionByUrl(uriString)
        val referenceUtm = ReferenceHelper.getReferenceUtmByUrl(uriString)

        // An empty refAction or utmSource is passed to ReferenceUtil as null instead of the parsed
        // object.
        if (referenceAction.refAction.isEmpty()) {
            ReferenceUtil.setReferenceActionToMap(null)
        } else {
            // cria map do reference action
            ReferenceUtil.setReferenceActionToMap(referenceAction)
        }

        if (referenceUtm.utmSource.isEmpty()) {
            ReferenceUtil.setReferenceUtmToMap(null)
        } else {
            // cria map do reference utm
            ReferenceUtil.setReferenceUtmToMap(referenceUtm)
        }

        val items = AppLinkHandler.getPathList(uri)
        // The list is copied into an ArrayList because route takes a MutableList; a Uri with no
        // segments arrives here as a single empty string, so every read past index 0 falls back to
        // its default.
        val pathList = ArrayList(items)

        val appLinkAuthority = AppLinkAuthorityEnum.fromValue(authorityString.orEmpty())
        // A null from fromValue means the key matched no authority, and the link is then only
        // logged as unknown.
        appLinkAuthority?.let { authority ->
            try {
                route(context, authority, pathList)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.d("[ApplinkManager : manager] Applink route has problems")
            }
        } ?: run {
            Logger.d("[ApplinkManager : manager] Applink is unknown")
            return
        }
    }

    /**
     * Positions in pathList are fixed per authority: index 1 for products, chapters and the
     * account and home destinations, 3 for news, 4 for the player, and 1, 3 and 5 for browse. A
     * missing or unparsable segment falls back to the defaults passed in, "0" and 0L, and the
     * target screen is still opened with that id.
     */
    private fun route(context: Context?, authority: AppLinkAuthorityEnum, pathList: MutableList<String>) {

        if(context == null) {
            return
        }

        when (authority) {
            AppLinkAuthorityEnum.AUDIOBOOK -> {

                // Example: segments [key, "123"] give productId 123; podcast, ebook and abridgment
                // repeat this same lookup and also open product details.
                val productId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 1, "0"), 0L)

                AppLinkUtil.openProductDetails(
                    context,
                    productId,
                    ReferenceAction("applink", "Applink"),
                    ReferenceScreen("applink", "Applink"),
                    null,
                    null
                )
            }

            AppLinkAuthorityEnum.PODCAST -> {

                val productId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 1, "0"), 0L)

               AppLinkUtil.openProductDetails(
                    context,
                    productId,
                    ReferenceAction("applink", "Applink"),
                    ReferenceScreen("applink", "Applink"),
                    null,
                    null
                )
            }

            AppLinkAuthorityEnum.EBOOK -> {

                val productId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 1, "0"), 0L)

                AppLinkUtil.openProductDetails(
                    context,
                    productId,
                    ReferenceAction("applink", "Applink"),
                    ReferenceScreen("applink", "Applink"),
                    null,
                    null
                )
            }

            AppLinkAuthorityEnum.NEWS -> {

                // The news navigation item is selected before the details open, and the news id is
                // read from index 3, skipping indices 1 and 2.
                AppLinkUtil.goToNewsNavigationItem(context, true)
                val newsID = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 3, "0"), 0L)
                AppLinkUtil.openNewsDetails(
                    context,
                    newsID,
                    ReferenceAction("applink", "Applink"),
                    ReferenceScreen("applink", "Applink")
                )
            }

            AppLinkAuthorityEnum.ABRIDGMENT -> {

                val productId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 1, "0"), 0L)

                AppLinkUtil.openProductDetails(
                    context,
                    productId,
                    ReferenceAction("applink", "Applink"),
                    ReferenceScreen("applink", "Applink"),
                    null,
                    null
                )
            }

            AppLinkAuthorityEnum.BROWSE -> {

                // índices do path: 1 = destino, 3 = id da categoria, 5 = id da subcategoria
                val categoryId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 3, "0"), 0L)
                val subCategoryId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 5, "0"), 0L)
                val goToString = TypeUtil.getSafeStringFromList(pathList, 1, "0")
                val appLinkGoTo = AppLinkGoToEnum.fromValue(goToString)

                when (appLinkGoTo) {
                    // Example: segments [key, goTo, x, "12", y, "34"] give categoryId 12 and
                    // subCategoryId 34 and open the product list of that subcategory; with "0" at
                    // index 5 only category 12 opens, and with no id at index 3 the category
                    // screen is opened with null.
                    AppLinkGoToEnum.CATEGORY -> if (categoryId <= 0) {
                        AppLinkUtil.openCategory(context, null)
                    } else if (subCategoryId <= 0) {
                        val category = AppUtil.getCategory(categoryId)
                        AppLinkUtil.openCategory(context, category)
                    } else {
                        val subCategory = AppUtil.getSubcategory(categoryId, subCategoryId)

                        // If AppUtil finds no subcategory, the product list still opens, with an
                        // empty title.
                        var subCategoryTittle = ""

                        subCategory?.let {
                            subCategoryTittle = subCategory.name ?: ""
                        }
                        AppLinkUtil.openProductListFromCategory(
                            context,
                            categoryId,
                            subCategoryId,
                            subCategoryTittle,
                            ReferenceAction(
                                "applink",
                                "Applink"
                            ),
                            ReferenceScreen(
                                "applink",
                                "Applink"
                            ),
                            null,
                            null
                        )

                    }

                    // Series and carousel links reuse the id at index 3 as the product id or the
                    // carousel id.
                    AppLinkGoToEnum.SERIE -> AppLinkUtil.openProductDetails(
                        context,
                        categoryId,
                        ReferenceAction("applink", "Applink"),
                        ReferenceScreen("applink", "Applink"),
                        null,
                        null
                    )

                    AppLinkGoToEnum.CAROUSEL -> AppLinkUtil.openProductListFromCarousel(
                        context,
                        categoryId,
                        ReferenceAction("applink", "Applink"),
                        ReferenceScreen("applink", "Applink"),
                        null
                    )

                    // A destination segment that fromValue does not recognise leads to the
                    // environment's default browse tab; the else branch below only logs enum
                    // values that browse does not handle.
                    null -> if(EnvironmentHelper.isBrisatia()) {
                        AppLinkUtil.goToDiscoveryNavigationItem(context)
                    } else {
                        AppLinkUtil.goToExploreNavigationItem(context)
                    }

                    else -> Logger.e("[AppLinkManager: route] Invalid Enum ${AppLinkGoToEnum.fromValue(goToString)}")
                }
            }

            AppLinkAuthorityEnum.HOME -> {

                // The default here is an empty string, not "0", so a link without a tab segment
                // passes "" to either featured-tab path.
                val tabIndex = TypeUtil.getSafeStringFromList(pathList, 1, "")

                if(EnvironmentHelper.isBrisatia()) {
                    AppLinkUtil.openFeaturedFragment(context, tabIndex)
                } else {
                    routeGotoFeatured(context, tabIndex)
                }
            }

            AppLinkAuthorityEnum.PLAYER -> {

                // The player reads its product id from index 4; the second ReferenceAction carries
                // "pricing-page" as its label, unlike every other reference built in this method.
                val productId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 4, "0"), 0L)

                AppLinkUtil.goToPlayer(
                    context,
                    productId,
                    ReferenceAction("applink", "Applink"),
                    ReferenceScreen("applink", "Applink"),
                    null,
                    ReferenceAction("applink", "pricing-page"),
                    ReferenceScreen("applink", "Applink")
                )
            }

            AppLinkAuthorityEnum.ACCOUNT -> {

                val goToString = TypeUtil.getSafeStringFromList(pathList, 1, "0")
                val appLinkGoTo = AppLinkGoToEnum.fromValue(goToString)

                // Only the SHELF destination opens the user's products; any other or unrecognised
                // segment at index 1 falls back to the account tab.
                if(appLinkGoTo == AppLinkGoToEnum.SHELF) {
                    AppLinkUtil.goToMyProductsNavigationItem(context)
                } else {
                    AppLinkUtil.goToAccountNavigationItem(context)
                }
            }

            AppLinkAuthorityEnum.LOGIN -> {
                AppLinkUtil.goToHomeLoginActivity(context)
            }

            AppLinkAuthorityEnum.REGISTER -> {
                AppLinkUtil.goToHomeSignUpActivity(context)
            }

            AppLinkAuthorityEnum.SUBSCRIPTION -> {
                AppLinkUtil.goToSubscription(context,
                    ReferenceAction(
                        "applink",
                        "Applink"
                    ),
                    ReferenceScreen("applink", "Applink"))
            }

            AppLinkAuthorityEnum.PRODUCT_CHAPTER -> {

                val productId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 1, "0"), 0L)

                AppLinkUtil.openProductMoreDetails(
                    context,
                    productId,
                    ReferenceScreen("applink", "Applink")
                )
            }
        }
    }

    /**
     * Outside the Brisatia environment, selects the home tab and asks it to switch to the given
     * featured tab; does nothing when no customer is logged in.
     */
    private fun routeGotoFeatured(context: Context?, tabIndex: String) {

        context?.let {
            if(!CustomerHelper.isLogged()) {
                return
            }

            // The home tab is selected first, and the tab change is then posted as a sticky event,
            // which EventBus keeps and delivers to subscribers that register afterwards, so the
            // featured screen still receives it if it is not yet listening.
            AppLinkUtil.goToHomeNavigationItem(context)

            //registra para atualizar a aba da pagina home
            EventBus.getDefault().postSticky(EventChangeFeaturedTab(tabIndex))
        }
    }
}
