/*
 * Answers device and build questions for the rest of the app from one stateless singleton. The
 * device methods read the Application instance, through its settings, package manager, display
 * metrics and telephony service, and getDeviceData gathers them into one DeviceData.
 * getInitializationData builds InitializationData the same way. Most other methods are feature
 * switches that combine EnvironmentHelper flavor checks with flags read from
 * ApplicationCore.shared(), so their answers follow those objects at call time. getAppStructure
 * maps the active flavor and marketplace id to one AppStructureEnum, and the layout switches that
 * branch on its entries or ordinals depend on its check order.
 */
package br.com.brisatia.ubookapp.utils

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.content.pm.PackageInfoCompat
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.AppStructureEnum
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.DeviceData
import com.brisatia.domain.InitializationData
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService
import java.util.Locale

/**
 * Keeps no fields, so each call reads Application.instance or ApplicationCore.shared() again and
 * nothing is cached between calls.
 */
object EnvironmentUtil {
    /**
     * Returns an empty string on every call, and that is the value getDeviceData sends in its
     * position.
     */
    fun getIMEI(): String {
        return ""
    }

    fun getAndroidId(): String {
        // Settings.Secure.getString can return null, and TextUtils.isEmpty treats null and an
        // empty string alike, so callers always get a non-null String.
        val androidId = Settings.Secure.getString(Application.instance.contentResolver, Settings.Secure.ANDROID_ID)
        return if (TextUtils.isEmpty(androidId)) "" else androidId
    }

    fun getFormattedSystemVersion(): String {
        // For example, a device with release "14" and SDK level 34 gives "Android 14 (API 34)".
        return String.format("Android %s (API %s)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT)
    }

    /**
     * Looks up this app's own PackageInfo with no extra flags. API 33 (TIRAMISU) and above use the
     * PackageInfoFlags overload, and older levels use the deprecated int overload. Both can throw
     * NameNotFoundException, which the two version getters catch.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    private fun getPackageInfo(): PackageInfo {
        val context: android.content.Context = Application.instance
        val packageManager = context.packageManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return packageManager.getPackageInfo(
                context.packageName,
                PackageManager.PackageInfoFlags.of(0)
            )
        }

        @Suppress("DEPRECATION")
        return packageManager.getPackageInfo(context.packageName, 0)
    }

    fun getAppVersionName(): String {
        // A failed package lookup is logged and turns into an empty string instead of propagating
        // to getDeviceData.
        return try {
            getPackageInfo().versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    fun getAppVersionCode(): Long {
        return try {
            // PackageInfoCompat reads the long version code where the platform has one and the int
            // versionCode otherwise. A failed lookup gives 0L, which getDeviceData then sends as
            // "0".
            PackageInfoCompat.getLongVersionCode(getPackageInfo())
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0L
        }
    }

    fun getScreenWidth(): Int {
        // Width and height are in pixels from the resources' current display metrics, and
        // getDeviceData converts both to Float.
        return Application.instance.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(): Int {
        return Application.instance.resources.displayMetrics.heightPixels
    }

    fun getScreenScale(): Float {
        // density is the scale factor from dp to pixels. For example, 2.0 means 2 pixels per dp.
        return Application.instance.resources.displayMetrics.density
    }

    fun getCurrentRegionCode(): String {
        try {
            // Prefers the telephony network country and lowercases it with Locale.US, so the
            // result does not depend on the device language. If that value is empty or null, or
            // the lookup throws, it falls back to the default locale's country, also lowercased,
            // which can itself be empty. Example: network "BR" gives "br", and with no network and
            // a default locale of en_US it gives "us".
            val telephonyManager = Application.instance.getSystemService(android.content.Context.TELEPHONY_SERVICE) as TelephonyManager
            val regionCode = telephonyManager.networkCountryIso

            if (!TextUtils.isEmpty(regionCode)) return regionCode.lowercase(Locale.US)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return Locale.getDefault().country.lowercase(Locale.US)
    }

    fun getAppName(): String {
        val context = Application.instance
        val appInfo = context.applicationInfo

        // A null applicationInfo gives an empty string. Otherwise loadLabel resolves the label
        // through the package manager.
        return appInfo?.loadLabel(context.packageManager)?.toString() ?: ""
    }

    fun getDeviceData(): DeviceData {
        // All arguments are positional, so their order must match the DeviceData constructor. Each
        // call repeats the package lookups and the telephony lookup. Build.DEVICE fills two
        // positions, and "Android" and "android" are separate constants in different positions.
        return DeviceData(
            getAndroidId(),
            Build.MODEL,
            "Android",
            getFormattedSystemVersion(),
            Build.DEVICE,
            Build.DEVICE,
            getAppVersionCode().toString(),
            getAppVersionName(),
            getAppName(),
            getScreenWidth().toFloat(),
            getScreenHeight().toFloat(),
            getScreenScale(),
            "android",
            Locale.getDefault().language,
            getIMEI(),
            getCurrentRegionCode(),
            getAppStoreName()
        )
    }

    fun getInitializationData(): InitializationData {
        // filesDir is the app's internal files directory. An empty path or package name becomes an
        // empty string. The remaining arguments are the fixed "brisatia" string, 0 and false,
        // passed in constructor order.
        val path = Application.instance.filesDir.absolutePath
        val packageName = Application.instance.packageName

        val testPath = if (TextUtils.isEmpty(path)) "" else path
        val testPackage = if (TextUtils.isEmpty(packageName)) "" else packageName

        return InitializationData(
            testPackage,
            "brisatia",
            testPath,
            0,
            false
        )
    }

    fun isLicenceOnlyApp(): Boolean {
        return EnvironmentHelper.isUreader()
    }

    /**
     * Volkswagen builds get false from this and from each negated Volkswagen switch below. That
     * includes hasGooglePlayServices, which answers by flavor and does not probe the device.
     */
    fun canShowPlayerDetails(): Boolean {
        return !EnvironmentHelper.isVolkswagen()
    }

    fun canShareContent(): Boolean {
        // Both uReader and Volkswagen builds block sharing, and every other flavor allows it.
        return !EnvironmentHelper.isUreader() && !EnvironmentHelper.isVolkswagen()
    }

    fun canReadContent(): Boolean {
        return !EnvironmentHelper.isVolkswagen()
    }

    fun canShowNewsDetails(): Boolean {
        return !EnvironmentHelper.isVolkswagen()
    }

    fun canShowNewsLeftSide(): Boolean {
        // Unlike the switches around it, this one is positive: only Volkswagen and BrisatiaJornais
        // builds get true.
        return EnvironmentHelper.isVolkswagen() || EnvironmentHelper.isBrisatiaJornais()
    }

    fun canApplyEqualSpacing(): Boolean {
        return !EnvironmentHelper.isVolkswagen()
    }

    fun canUseDRM(): Boolean {
        // DRM is tied to the BRISATIA flavor alone.
        return EnvironmentHelper.isBrisatia()
    }

    fun hasGooglePlayServices(): Boolean {
        return !EnvironmentHelper.isVolkswagen()
    }

    /**
     * Claro is checked first, then uReader, and every other flavor gets true.
     * showAddToMyProductsWhenCannotAccess applies the same two checks.
     */
    fun showDownloadWhenCannotAccess(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return false
        }

        return !EnvironmentHelper.isUreader()
    }

    fun showAddToMyProductsWhenCannotAccess(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return false
        }

        return !EnvironmentHelper.isUreader()
    }

    /**
     * Flavors without the favorite action always get false, access to the product then gives true,
     * and otherwise showAddToMyProductsWhenCannotAccess decides. Example: a uReader build gets
     * true with access and false without it.
     */
    fun shouldShowFavoriteButton(canAccessProduct: Boolean): Boolean {
        if (!hasAddToFavorite()) {
            return false
        }
        
        if (canAccessProduct) {
            return true
        }
        
        return showAddToMyProductsWhenCannotAccess()
    }

    /**
     * Seven flavors lose the favorite action. Any other flavor, including BRISATIA, uReader and
     * Volkswagen, keeps it.
     */
    fun hasAddToFavorite(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return false
        }

        if (EnvironmentHelper.isBrisatiaGo()) {
            return false
        }

        if (EnvironmentHelper.isAdylBooks()) {
            return false
        }

        if (EnvironmentHelper.isEstudaMais()) {
            return false
        }

        if (EnvironmentHelper.isMaisLeitura()) {
            return false
        }

        if (EnvironmentHelper.isRefuturiza()) {
            return false
        }

        if (EnvironmentHelper.isMiniBooks()) {
            return false
        }

        return true
    }

    fun hasAppRating(): Boolean {
        return EnvironmentHelper.isClaro()
    }

    /**
     * Ten flavors report digital licenses, and any flavor not listed gets false.
     */
    fun hasDigitalLicenses(): Boolean {
        if (EnvironmentHelper.isBrisatiaGo()) {
            return true
        }

        if (EnvironmentHelper.isBrisatia()) {
            return true
        }

        if (EnvironmentHelper.isUreader()) {
            return true
        }

        if (EnvironmentHelper.isClaro()) {
            return true
        }

        if (EnvironmentHelper.isAdylBooks()) {
            return true
        }

        if (EnvironmentHelper.isEstudaMais()) {
            return true
        }

        if (EnvironmentHelper.isPequenosLeitores()) {
            return true
        }

        if (EnvironmentHelper.isMaisLeitura()) {
            return true
        }

        if (EnvironmentHelper.isRefuturiza()) {
            return true
        }

        if (EnvironmentHelper.isMiniBooks()) {
            return true
        }

        return false
    }

    /**
     * Uses the same list as hasDigitalLicenses minus PequenosLeitores, so that flavor has licenses
     * but skips the bundle check on product details.
     */
    fun hasBundleDigitalLicensesCheckOnProductDetails(): Boolean {
        if (EnvironmentHelper.isBrisatiaGo()) {
            return true
        }

        if (EnvironmentHelper.isBrisatia()) {
            return true
        }

        if (EnvironmentHelper.isUreader()) {
            return true
        }

        if (EnvironmentHelper.isClaro()) {
            return true
        }

        if (EnvironmentHelper.isAdylBooks()) {
            return true
        }

        if (EnvironmentHelper.isEstudaMais()) {
            return true
        }

        if (EnvironmentHelper.isMaisLeitura()) {
            return true
        }

        if (EnvironmentHelper.isRefuturiza()) {
            return true
        }

        if (EnvironmentHelper.isMiniBooks()) {
            return true
        }

        return false
    }

    /**
     * The answer comes from the build flavor alone. Seven flavors drop the label, and Claro is not
     * among them, so Claro builds get true.
     */
    fun hasPremiumAvailableOnlyLabel(product: Product): Boolean {
        if (EnvironmentHelper.isUreader()) {
            return false
        }

        if (EnvironmentHelper.isBrisatiaGo()) {
            return false
        }

        if (EnvironmentHelper.isAdylBooks()) {
            return false
        }

        if (EnvironmentHelper.isEstudaMais()) {
            return false
        }

        if (EnvironmentHelper.isMaisLeitura()) {
            return false
        }

        if (EnvironmentHelper.isRefuturiza()) {
            return false
        }

        if (EnvironmentHelper.isMiniBooks()) {
            return false
        }

        return true
    }

    /**
     * Nine flavors are excluded. uReader, Volkswagen, OJornalista, Playlist and the other Brisatia
     * flavors get true.
     */
    fun showSubscriptionIfCannotAccessProduct(): Boolean {
        if (EnvironmentHelper.isBrisatiaGo()) {
            return false
        }

        if (EnvironmentHelper.isAdylBooks()) {
            return false
        }

        if (EnvironmentHelper.isEstudaMais()) {
            return false
        }

        if (EnvironmentHelper.isPequenosLeitores()) {
            return false
        }

        if (EnvironmentHelper.isMaisLeitura()) {
            return false
        }

        if (EnvironmentHelper.isRefuturiza()) {
            return false
        }

        if (EnvironmentHelper.isMiniBooks()) {
            return false
        }

        if (EnvironmentHelper.isLeitura360()) {
            return false
        }

        if (EnvironmentHelper.isClaro()) {
            return false
        }

        return true
    }

    /**
     * This differs from showSubscriptionIfCannotAccessProduct. BrisatiaGo is not excluded here, while
     * OJornalista and Playlist are.
     */
    fun showSubscriptionPopup(): Boolean {
        if (EnvironmentHelper.isAdylBooks()) {
            return false
        }

        if (EnvironmentHelper.isEstudaMais()) {
            return false
        }

        if (EnvironmentHelper.isPequenosLeitores()) {
            return false
        }

        if (EnvironmentHelper.isMaisLeitura()) {
            return false
        }

        if (EnvironmentHelper.isRefuturiza()) {
            return false
        }

        if (EnvironmentHelper.isMiniBooks()) {
            return false
        }

        if (EnvironmentHelper.isLeitura360()) {
            return false
        }

        if (EnvironmentHelper.isOJornalista()) {
            return false
        }

        if (EnvironmentHelper.isPlaylist()) {
            return false
        }

        if (EnvironmentHelper.isClaro()) {
            return false
        }

        return true
    }

    fun showTagsOnProductDetails(product: Product): Boolean {
        // Credit-type products always show tags. Otherwise tags need the premium label, no access
        // to the product, and a true answer from showProductPremiumInfo. With access, the answer
        // is false.
        val canAccessProductData = CustomerSystemService.canAccessProduct(product)

        if (ProductHelper.isCreditType(product)) {
            return true
        }

        if (hasPremiumAvailableOnlyLabel(product) && !canAccessProductData.canAccess) {
            return CustomerSystemService.showProductPremiumInfo(product)
        }

        return false
    }

    /**
     * Excludes the same ten flavors as showSubscriptionPopup, except that BrisatiaGo is excluded
     * here and Playlist is not. Compared with showSubscriptionIfCannotAccessProduct, it also
     * excludes OJornalista.
     */
    fun showSubscriptionIfCannotDownloadProduct(): Boolean {
        if (EnvironmentHelper.isBrisatiaGo()) {
            return false
        }

        if (EnvironmentHelper.isAdylBooks()) {
            return false
        }

        if (EnvironmentHelper.isEstudaMais()) {
            return false
        }

        if (EnvironmentHelper.isPequenosLeitores()) {
            return false
        }

        if (EnvironmentHelper.isMaisLeitura()) {
            return false
        }

        if (EnvironmentHelper.isRefuturiza()) {
            return false
        }

        if (EnvironmentHelper.isMiniBooks()) {
            return false
        }

        if (EnvironmentHelper.isLeitura360()) {
            return false
        }

        if (EnvironmentHelper.isOJornalista()) {
            return false
        }

        if (EnvironmentHelper.isClaro()) {
            return false
        }

        return true
    }

    // region News Badge

    fun showNewsBadge(): Boolean {
        // OJornalista is the only flavor that hides the news badge.
        if (EnvironmentHelper.isOJornalista()) {
            return false
        }

        return true
    }

    // endregion

    // region TelCel login button

    fun canShowTelCelLoginButton(): Boolean {
        // Needs both the BRISATIA build and the marketplace id exactly "mx"; the comparison is
        // case-sensitive.
        return EnvironmentHelper.isBrisatia() &&
                ApplicationCore.shared().marketplace.marketplaceId == "mx"
    }

    // endregion

    // region Account button position

    fun showBtAccountRight(): Boolean {
        // BRISATIA_BR and VOLKSWAGEN are the only structures that get true. VOLKSWAGEN is also absent
        // from showBtAccountLeft, so it reports true from both methods.
        return when(getAppStructure()) {
            AppStructureEnum.BRISATIA_BR -> true
            AppStructureEnum.VOLKSWAGEN -> true
            else -> false
        }
    }

    /**
     * Every structure not listed, such as VOLKSWAGEN, BRISATIA_NEWS, BRISATIA_KIDS, BRISATIA_PLUS or
     * BRISATIA_PLUS_EC, falls through to true. So a new enum entry shows the left button unless it is
     * added here.
     */
    fun showBtAccountLeft(): Boolean {
        return when(getAppStructure()) {
            AppStructureEnum.BRISATIA_BR -> false
            AppStructureEnum.BRISATIA -> false
            AppStructureEnum.BRISATIA_MUSIC -> false
            AppStructureEnum.BRISATIA_JORNAIS -> false
            AppStructureEnum.CLARO_AUDIOBOOKS -> false
            AppStructureEnum.CLARO_EBOOKS -> false
            AppStructureEnum.CLARO_DOCS -> false
            AppStructureEnum.UREADER -> false
            AppStructureEnum.BRISATIA_GO -> false
            AppStructureEnum.ADYL_BOOKS -> false
            AppStructureEnum.ESTUDA_MAIS -> false
            AppStructureEnum.PLAYLIST -> false
            AppStructureEnum.MAIS_LEITURA -> false
            AppStructureEnum.REFUTURIZA -> false
            AppStructureEnum.LEITURA360 -> false
            AppStructureEnum.MINI_BOOKS -> false
            else -> true
        }
    }

    // endregion

    // region Media Type Icon

    fun showMediaTypeIcon(): Boolean {
        // Every Claro flavor hides the icon, and all others show it.
        if (EnvironmentHelper.isClaro()) {
            return false
        }
        return true
    }

    // endregion

    // region Search in toolbar
    fun showSearchOnToolbar(): Boolean {
        // Only the two BRISATIA structures, which getAppStructure tells apart by marketplace id,
        // put search on the toolbar.
        return when(getAppStructure()) {
            AppStructureEnum.BRISATIA_BR -> true
            AppStructureEnum.BRISATIA -> true
            else -> false
        }
    }

    // endregion

    // region Explore Button on MainFeaturedFragment

    fun showBtExploreOnMainFeaturedFragment(item: ItemNavigationEnum?): Boolean {
        // The BRISATIA check comes before anything else, so BRISATIA builds get false even when the
        // marketplace has both radio and news. The item argument is not read.
        if (EnvironmentHelper.isBrisatia()) {
            return false
        }

        // When neither the News nor the Jornais check applies, both marketplace flags must be
        // true, and either flag alone gives false.
        val hasRadio = ApplicationCore.shared().marketplace.hasRadioContent
        val hasNews = ApplicationCore.shared().marketplace.hasNewsContent

        if (EnvironmentHelper.isBrisatiaNews()) {
            return true
        }
        if (EnvironmentHelper.isBrisatiaJornais()) {
            return true
        }
        return hasRadio && hasNews
    }

    // endregion

    // region Account Options screen

    fun showAccountOptionsGoToKids(): Boolean {
        // Kids mode must be on in the marketplace. Builds that are already BrisatiaKids or
        // PequenosLeitores never offer the switch.
        return ApplicationCore.shared().marketplace.hasKidsMode &&
                !EnvironmentHelper.isBrisatiaKids() && !EnvironmentHelper.isPequenosLeitores()
    }

    fun showAccountOptionsPurchasedProducts(): Boolean {
        // Claro hides this entry whatever the customer's licence flag says.
        if (EnvironmentHelper.isClaro()) {
            return false
        }

        return ApplicationCore.shared().customer.hasLicenses
    }

    fun showAccountOptionsMyBooks(): Boolean {
        // Reads the customer licence flag at call time, with no flavor check.
        return ApplicationCore.shared().customer.hasLicenses
    }

    /**
     * BRISATIA builds follow the licence flag directly. Other builds also hide the entry on Claro.
     */
    fun showAccountOptionsPurchaseHistory(): Boolean {
        if (EnvironmentHelper.isBrisatia()) {
            return showAccountOptionsMyBooks()
        }

        return showAccountOptionsPurchasedProducts()
    }

    /**
     * Claro and BrisatiaJornais are excluded before any subscription source is consulted. Otherwise
     * any one of the IAB, app-subscription or voucher sources is enough.
     */
    fun showAccountOptionsManageSubscriptions(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return false
        }

        if (EnvironmentHelper.isBrisatiaJornais()) {
            return false
        }

        if (showSettingsOptionsIabSubscription()) {
            return true
        }

        if (showSettingsOptionsSubscriptionDetails()) {
            return true
        }

        if (showSettingsOptionsVoucherSubscription()) {
            return true
        }

        return false
    }

    /**
     * Only Claro flavors get in-app terms and privacy entries. The addresses come from
     * getUrlForTermsOfUse and getUrlForPrivacyPolicy.
     */
    fun showAccountOptionsTermsAndConditions(): Boolean {
        return EnvironmentHelper.isClaro()
    }

    fun showAccountOptionsPrivacyPolicy(): Boolean {
        return EnvironmentHelper.isClaro()
    }

    fun showAccountOptionsContact(): Boolean {
        // Contact and my-data entries are shown on every build.
        return true
    }

    fun showAccountOptionsMyData(): Boolean {
        return true
    }

    fun showAccountOptionsMyBenefits(): Boolean {
        return EnvironmentHelper.isBrisatia()
    }

    /**
     * On BRISATIA builds this is false only when the credit type is exactly "unavailable"; a null
     * value compares as not equal and gives true. Every other build gives false.
     */
    fun showCustomerCreditType(): Boolean {
        if (EnvironmentHelper.isBrisatia()) {
            return !CustomerHelper.getCreditType().equals("unavailable")
        }

        return false
    }

    fun useCustomShare(): Boolean {
        return EnvironmentHelper.isBrisatia()
    }

    // endregion

    // region Settings screen

    fun showSettingsOptionsPlayerSettings(): Boolean {
        // Four flavors hide player settings. Only ClaroEbooks is checked here, not the broader
        // isClaro.
        if (EnvironmentHelper.isClaroEbooks()) {
            return false
        }

        if (EnvironmentHelper.isUreader()) {
            return false
        }

        if (EnvironmentHelper.isMusicApp()) {
            return false
        }

        if (EnvironmentHelper.isLeitura360()) {
            return false
        }

        return true
    }

    fun showSettingsOptionsDownloadSettings(): Boolean {
        if (EnvironmentHelper.isMusicApp()) {
            return false
        }

        return true
    }

    fun showSettingsOptionsVideoSettings(): Boolean {
        // Here the broader Claro check hides video settings for every Claro flavor, unlike player
        // settings.
        if (EnvironmentHelper.isClaro()) {
            return false
        }

        if (EnvironmentHelper.isMusicApp()) {
            return false
        }

        if (EnvironmentHelper.isUreader()) {
            return false
        }

        if (EnvironmentHelper.isLeitura360()) {
            return false
        }

        return true
    }

    /**
     * Each of these three switches reads one live flag. showAccountOptionsManageSubscriptions also
     * consults all three, in the order IAB, app subscription, voucher.
     */
    fun showSettingsOptionsSubscriptionDetails(): Boolean {
        return CustomerHelper.isAppSubscriptionActive()
    }

    fun showSettingsOptionsIabSubscription(): Boolean {
        return ApplicationCore.shared().marketplace.hasGoogleSubscription
    }

    fun showSettingsOptionsVoucherSubscription(): Boolean {
        return ApplicationCore.shared().marketplace.hasVoucherSubscription
    }

    // endregion

    // region Feature - Back button

    fun showAccountBackButton(): Boolean {
        // Cases are AppStructureEnum ordinals
        when(getAppStructure().ordinal) {
            // Ordinals follow the declaration order of AppStructureEnum, so adding or reordering
            // entries there changes which structures take each branch, with no edit here. Any
            // ordinal in neither list falls back to the marketplace radio flag.
            0, 5, 6, 7, 16, 17, 18 -> return true
            11, 12, 13, 21 -> return false
            else -> return ApplicationCore.shared().marketplace.hasRadioContent
        }
    }

    fun showAiChatBackButton(): Boolean {
        // Only BRISATIA_BR gets a back button on AI chat, and it is also one of the structures for
        // which showAiChatButton gives false.
        when(getAppStructure()) {
            AppStructureEnum.BRISATIA_BR -> return true
            else -> return false
        }
    }

    // endregion

    // region Feature - Show AI Chat Button
    fun showAiChatButton(): Boolean {
        // BRISATIA_BR and BRISATIA never show the button. Every other structure needs both the view
        // check and the marketplace flag to be true.
        return when(getAppStructure()) {
            AppStructureEnum.BRISATIA_BR -> false
            AppStructureEnum.BRISATIA -> false
            else -> UIUtil.showAiChatButtonView() && hasAiChat()
        }
    }

    // endregion

    // region Feature - hasAiChat

    fun hasAiChat(): Boolean {
        // Read live from the marketplace. showAiChatButton combines it with the UIUtil view check.
        return ApplicationCore.shared().marketplace.hasAiChat
    }

    // endregion

    // region Feature - Hide Subscribe button

    fun shouldHideSubscribeButton(): Boolean {
        // Ten flavors hide the subscribe button. Each check returns at once, and no flavor here
        // gives false, so the order of checks does not change the result.
        if (EnvironmentHelper.isRefuturiza()) {
            return true
        }

        if (EnvironmentHelper.isBrisatiaGo()) {
            return true
        }

        if (EnvironmentHelper.isMaisLeitura()) {
            return true
        }

        if (EnvironmentHelper.isEstudaMais()) {
            return true
        }

        if (EnvironmentHelper.isMiniBooks()) {
            return true
        }

        if (EnvironmentHelper.isLeitura360()) {
            return true
        }

        if (EnvironmentHelper.isOJornalista()) {
            return true
        }

        if (EnvironmentHelper.isAdylBooks()) {
            return true
        }

        if (EnvironmentHelper.isPequenosLeitores()) {
            return true
        }

        if (EnvironmentHelper.isClaro()) {
            return true
        }

        return false
    }

    // endregion

    // region Feature - Open News directly

    fun shouldOpenNewsDirectly(): Boolean {
        // Refuturiza is the only flavor for this switch and the three after it, which open news
        // and radio directly and give those screens a back button.
        if (EnvironmentHelper.isRefuturiza()) {
            return true
        }

        return false
    }

    // endregion

    // region Feature - Open Radio directly

    fun shouldOpenRadioDirectly(): Boolean {
        if (EnvironmentHelper.isRefuturiza()) {
            return true
        }

        return false
    }

    // endregion

    // region Feature - Show back button on News Screen

    fun showBackButtonOnNews(): Boolean {
        if (EnvironmentHelper.isRefuturiza()) {
            return true
        }

        return false
    }

    // endregion

    // region Feature - Show back button on Radio Screen

    fun showBackButtonOnRadio(): Boolean {
        if (EnvironmentHelper.isRefuturiza()) {
            return true
        }

        return false
    }

    // endregion

    // region Feature - E-mail only login hint

    fun loginHasOnlyEmailHint(): Boolean {
        // Claro and BrisatiaJornais builds show an email-only login hint, and every other flavor
        // gets false.
        if (EnvironmentHelper.isClaro()) {
            return true
        }

        if (EnvironmentHelper.isBrisatiaJornais()) {
            return true
        }

        return false
    }

    // endregion

    // region Feature - Custom url for: Contact, TermsOfUse and PrivacyPolicy

    fun getUrlForContact(): String {
        // ClaroAudiobooks is tested before ClaroEbooks. Any other flavor gets an empty string, and
        // the same holds for the two address getters below.
        if (EnvironmentHelper.isClaroAudiobooks()) return "https://audiobooks.partner.example/contact"
        if (EnvironmentHelper.isClaroEbooks()) return "https://ebooks.partner.example/contact"
        return ""
    }

    fun getUrlForTermsOfUse(): String {
        if (EnvironmentHelper.isClaroAudiobooks()) return "https://audiobooks.partner.example/termosDeUso"
        if (EnvironmentHelper.isClaroEbooks()) return "https://ebooks.partner.example/termosDeUso"
        return ""
    }

    fun getUrlForPrivacyPolicy(): String {
        // Both Claro flavors return the same privacy address.
        if (EnvironmentHelper.isClaroAudiobooks()) return "https://www.partner.example/privacidade"
        if (EnvironmentHelper.isClaroEbooks()) return "https://www.partner.example/privacidade"
        return ""
    }

    // endregion

    // region App structure

    fun getAppStructure(): AppStructureEnum {
        // Order matters: the first matching check wins, so a build for which several helpers
        // return true gets the earliest structure listed. When nothing matches, the result is
        // BRISATIA.
        if(EnvironmentHelper.isBrisatia()) {
            // Only the marketplace id "br" maps to BRISATIA_BR; every other id, including an empty
            // one, gives BRISATIA.
            when(ApplicationCore.shared().marketplace.marketplaceId) {
                "br" -> return AppStructureEnum.BRISATIA_BR
                else -> return AppStructureEnum.BRISATIA
            }
        }

        // These checks follow the BRISATIA check, so a build that BRISATIA also matches never
        // reaches them.
        if(EnvironmentHelper.isUreader()) return AppStructureEnum.UREADER
        if(EnvironmentHelper.isVolkswagen()) return AppStructureEnum.VOLKSWAGEN

        if(EnvironmentHelper.isBrisatiaGo()) return AppStructureEnum.BRISATIA_GO

        if(EnvironmentHelper.isBrisatiaNews()) return AppStructureEnum.BRISATIA_NEWS
        if(EnvironmentHelper.isBrisatiaMusic()) return AppStructureEnum.BRISATIA_MUSIC
        if(EnvironmentHelper.isBrisatiaKids()) return AppStructureEnum.BRISATIA_KIDS
        if(EnvironmentHelper.isBrisatiaJornais()) return AppStructureEnum.BRISATIA_JORNAIS
        // BrisatiaPlus is the second flavor where the marketplace id splits one flavor into two
        // structures.
        if(EnvironmentHelper.isBrisatiaPlus()) {
            // Only the marketplace id "ec" maps to BRISATIA_PLUS_EC; any other id gives BRISATIA_PLUS.
            when(ApplicationCore.shared().marketplace.marketplaceId) {
                "ec" -> return AppStructureEnum.BRISATIA_PLUS_EC
                else -> return AppStructureEnum.BRISATIA_PLUS
            }
        }

        if(EnvironmentHelper.isClaroAudiobooks()) return AppStructureEnum.CLARO_AUDIOBOOKS
        if(EnvironmentHelper.isClaroEbooks()) return AppStructureEnum.CLARO_EBOOKS
        if(EnvironmentHelper.isClaroDocs()) return AppStructureEnum.CLARO_DOCS

        if(EnvironmentHelper.isAdylBooks()) return AppStructureEnum.ADYL_BOOKS

        if(EnvironmentHelper.isEstudaMais()) return AppStructureEnum.ESTUDA_MAIS

        if(EnvironmentHelper.isPequenosLeitores()) return AppStructureEnum.PEQUENOS_LEITORES

        if(EnvironmentHelper.isOJornalista()) return AppStructureEnum.O_JORNALISTA

        if(EnvironmentHelper.isPlaylist()) return AppStructureEnum.PLAYLIST

        if(EnvironmentHelper.isLeitura360()) return AppStructureEnum.LEITURA360

        if(EnvironmentHelper.isMaisLeitura()) return AppStructureEnum.MAIS_LEITURA

        if(EnvironmentHelper.isRefuturiza()) return AppStructureEnum.REFUTURIZA

        if(EnvironmentHelper.isMiniBooks()) return AppStructureEnum.MINI_BOOKS

        return AppStructureEnum.BRISATIA
    }

    // endregion

    // region Fixed values

    fun getAppStoreName() = "google"

    /**
     * Like the other fixed values here, it gives the same answer on every flavor and device.
     * getAppStoreName's "google" is what getDeviceData sends as the store name.
     */
    fun forcePortraitScreenOrientation() = true

    fun showDeniedAccessDialog() = true

    fun showCustomerSupportBackButton() = true
    // endregion
}
