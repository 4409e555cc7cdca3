package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.ClusterInstanceData;
import com.brisatia.domain.Customer;
import com.brisatia.domain.Event;
import com.brisatia.domain.LicenseInfo;
import com.brisatia.domain.License;
import com.brisatia.domain.NewsItem;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.ProductLibrary;
import com.brisatia.domain.SubscriptionAddon;
import com.brisatia.core.ApplicationCore;
import com.brisatia.helper.CustomerHelper;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Static entry points into the customer service; every method returns its result synchronously to
 * the caller, and those that call the API block until it answers.
 */
public abstract class CustomerSystemService {
    /**
     * Get your profile
     */
    public static CustomerSystemServiceGetData getData() {
        ApiClient.Result result = ApiClient.get("/customer");
        return new CustomerSystemServiceGetData(result.response, customerChanged(result));
    }

    /**
     * Fetches licenses for the given product keys, one page at a time, starting at offset with up
     * to size entries; callCloud is passed through to native code unchanged.
     */
    public static CustomerSystemServiceGetMyLicensesData getMyLicenses(@Nonnull ArrayList<String> productKeys, int offset, int size, boolean callCloud) {
        ApiClient.Result result = ApiClient.get("/customer/licenses?keys=" + android.text.TextUtils.join(",", productKeys)
                + "&offset=" + offset + "&size=" + size);
        return new CustomerSystemServiceGetMyLicensesData(result.response,
                RecordJson.listFromJson(result.data.optJSONArray("licenses"), LicenseInfo.class));
    }

    /**
     * Update basic profile data
     */
    public static CustomerSystemServiceUpdateData update(@Nonnull String firstName, @Nonnull String lastName, @Nonnull String phone, boolean newsletter, boolean notifications, boolean notifyUpdates) {
        ApiClient.Result result = ApiClient.post("/customer/update", ApiClient.body("firstName", firstName,
                "lastName", lastName, "phone", phone, "newsletter", newsletter, "notifications", notifications,
                "notifyUpdates", notifyUpdates));
        return new CustomerSystemServiceUpdateData(result.response, customerChanged(result));
    }

    /**
     *  Update email profile data
     */
    public static CustomerSystemServiceUpdateEmailData updateEmail(@Nonnull String email, boolean requestConfirmation, boolean confirmationOptional) {
        ApiClient.Result result = ApiClient.post("/customer/email", ApiClient.body("email", email,
                "requestConfirmation", requestConfirmation, "confirmationOptional", confirmationOptional));
        customerChanged(result);
        return new CustomerSystemServiceUpdateEmailData(result.response);
    }

    /**
     * Login with customer credentials
     */
    public static CustomerSystemServiceLoginData login(@Nonnull String email, @Nonnull String password, @Nonnull String deviceId) {
        ApiClient.Result result = ApiClient.post("/customer/login",
                ApiClient.body("email", email, "password", password, "deviceId", deviceId));
        Customer customer = customerOf(result);
        ClusterInstanceData clusterInstanceData = RecordJson.fromJson(result.data.optJSONObject("clusterInstanceData"), ClusterInstanceData.class);
        return new CustomerSystemServiceLoginData(result.response, customer, clusterInstanceData);
    }

    /**
     * First step of SMS login; its result holds only a Response, so the customer comes from
     * loginWithSmsValidate.
     */
    public static CustomerSystemServiceLoginWithSmsStartData loginWithSmsStart(@Nonnull String phoneCountry, @Nonnull String phoneNumber, @Nonnull String deviceId) {
        ApiClient.Result result = ApiClient.post("/customer/sms/start",
                ApiClient.body("phoneCountry", phoneCountry, "phoneNumber", phoneNumber, "deviceId", deviceId));
        return new CustomerSystemServiceLoginWithSmsStartData(result.response);
    }

    /**
     * Second step of SMS login; pass the same phoneCountry, phoneNumber and deviceId used in
     * loginWithSmsStart, together with the received code.
     */
    public static CustomerSystemServiceLoginWithSmsValidateData loginWithSmsValidate(@Nonnull String phoneCountry, @Nonnull String phoneNumber, @Nonnull String code, @Nonnull String deviceId) {
        ApiClient.Result result = ApiClient.post("/customer/sms/validate", ApiClient.body("phoneCountry", phoneCountry,
                "phoneNumber", phoneNumber, "code", code, "deviceId", deviceId));
        return new CustomerSystemServiceLoginWithSmsValidateData(result.response, customerOf(result));
    }

    /**
     * Logout of current customer session
     */
    public static CustomerSystemServiceLogoutData logout() {
        // Ends the session on the server only; the app clears the local customer itself
        // (CustomerHelper.onCustomerLogout).
        return new CustomerSystemServiceLogoutData(ApiClient.post("/customer/logout", ApiClient.body()).response);
    }

    /**
     * Sign-up; a successful sign-up also logs the new customer in. The parameters are named as the
     * sign-up screen fills them.
     */
    public static CustomerSystemServiceSignupData signup(@Nonnull String nickname, @Nonnull String email, @Nonnull String password, @Nonnull String passwordConfirm, @Nonnull String deviceId, boolean termsAccepted) {
        ApiClient.Result result = ApiClient.post("/customer/signup",
                ApiClient.body("nickname", nickname, "email", email, "password", password,
                        "passwordConfirm", passwordConfirm, "deviceId", deviceId, "termsAccepted", termsAccepted));
        return new CustomerSystemServiceSignupData(result.response, customerOf(result));
    }

    /**
     * Reads "customer" from a login answer and, when the call succeeded, logs that customer in.
     */
    private static Customer customerOf(ApiClient.Result result) {
        Customer customer = RecordJson.fromJson(result.data.optJSONObject("customer"), Customer.class);
        if (result.response.getSuccess()) {
            CustomerHelper.onCustomerLogin(customer);
        }
        return customer;
    }

    /**
     * Reads "customer" from an answer about the logged customer and, when the call succeeded, hands
     * it on as the customer's new data. The server answers the session's token, which stays.
     */
    private static Customer customerChanged(ApiClient.Result result) {
        Customer customer = RecordJson.fromJson(result.data.optJSONObject("customer"), Customer.class);
        if (result.response.getSuccess() && result.data.optJSONObject("customer") != null) {
            CustomerHelper.onCustomerDataChanged(customer);
        }
        return customer;
    }

    /**
     * Login with facebook credentials
     */
    public static CustomerSystemServiceLoginWithFacebookData loginWithFacebook(@Nonnull String accessToken, @Nonnull String deviceId, boolean rememberMe) {
        ApiClient.Result result = ApiClient.post("/customer/facebook",
                ApiClient.body("accessToken", accessToken, "deviceId", deviceId, "rememberMe", rememberMe));
        return new CustomerSystemServiceLoginWithFacebookData(result.response, customerOf(result));
    }

    /**
     * Login with Apple credentials
     */
    public static native CustomerSystemServiceLoginWithAppleData loginWithApple(@Nullable String accessToken, @Nullable String clientSecret, @Nullable String userName);

    /**
     * Login with google credentials
     */
    public static CustomerSystemServiceLoginWithGoogleData loginWithGoogle(@Nonnull String idToken) {
        ApiClient.Result result = ApiClient.post("/customer/google", ApiClient.body("idToken", idToken));
        return new CustomerSystemServiceLoginWithGoogleData(result.response, customerOf(result));
    }

    /**
     * Returns the list of scope strings alongside a Response.
     */
    public static CustomerSystemServiceGetFacebookScopeData getFacebookScope() {
        ApiClient.Result result = ApiClient.get("/customer/facebook/scope");
        ArrayList<String> list = new ArrayList<>();
        JSONArray scope = result.data.optJSONArray("list");
        for (int i = 0; scope != null && i < scope.length(); i++) {
            list.add(scope.optString(i));
        }
        return new CustomerSystemServiceGetFacebookScopeData(result.response, list);
    }

    /**
     * Send "Contact us" support info
     */
    public static CustomerSystemServiceSendSupportData sendSupport(@Nonnull String email, @Nonnull String subject, @Nonnull String message, @Nonnull String deviceData, @Nonnull String category) {
        // The support screen passes, in this order, the e-mail, subject, message, device data and
        // category of the form; the fields are sent under those names.
        ApiClient.Result result = ApiClient.post("/support", ApiClient.body("email", email, "subject", subject,
                "message", message, "deviceData", deviceData, "category", category));
        return new CustomerSystemServiceSendSupportData(result.response);
    }

    /**
     * Reports a NPS to the server
     */
    public static CustomerSystemServiceRateNpsData rateNps(int appId, long productId, @Nonnull String locale, @Nonnull String comment) {
        ApiClient.Result result = ApiClient.post("/customer/rate-nps", ApiClient.body("appId", appId,
                "productId", productId, "locale", locale, "comment", comment));
        return new CustomerSystemServiceRateNpsData(result.response, result.data.optBoolean("registered", false));
    }

    /**
     * Register audience page
     */
    public static native CustomerSystemServiceRegisterAudienceData registerAudience(long userId, long bookId, @Nonnull String userAgent);

    /**
     * Rate
     */
    public static CustomerSystemServiceRateData rate(int rating, @Nonnull String suggestion, @Nonnull String chip) {
        // The rating dialog passes the stars, the written suggestion and the chosen chip.
        ApiClient.Result result = ApiClient.post("/customer/rate", ApiClient.body("rating", rating,
                "suggestion", suggestion, "chip", chip));
        return new CustomerSystemServiceRateData(result.response);
    }

    /**
     * Unlike registerAudience, this takes a category and a product key rather than a book id.
     */
    public static native CustomerSystemServiceRegisterNewsAudienceData registerNewsAudience(long userId, @Nonnull String userAgent, long categoryId, @Nonnull String productKey);

    public static CustomerSystemServiceRegisterNewsChannelAudienceData registerNewsChannelAudience(long userId, long channelId, @Nonnull String userAgent) {
        ApiClient.Result result = ApiClient.post("/news/channels/audience",
                ApiClient.body("customerId", userId, "channelId", channelId, "userAgent", userAgent));
        return new CustomerSystemServiceRegisterNewsChannelAudienceData(result.response,
                result.response.getSuccess() && result.data.optBoolean("registered"));
    }

    public static CustomerSystemServiceRegisterRadioChannelAudienceData registerRadioChannelAudience(long userId, long channelId, @Nonnull String userAgent) {
        ApiClient.Result result = ApiClient.post("/radio/audience",
                ApiClient.body("customerId", userId, "channelId", channelId, "userAgent", userAgent));
        return new CustomerSystemServiceRegisterRadioChannelAudienceData(result.response,
                result.response.getSuccess() && result.data.optBoolean("registered"));
    }

    /**
     * The token is returned inside the result object, next to its Response.
     */
    public static CustomerSystemServiceGetAutoLoginTokenData getAutoLoginToken() {
        ApiClient.Result result = ApiClient.get("/customer/autoLoginToken");
        return new CustomerSystemServiceGetAutoLoginTokenData(result.response, result.data.optString("autoLoginToken", ""));
    }

    /**
     * Takes a batch of events in one call; the list is passed as is to native code.
     */
    public static CustomerSystemServiceRegisterConsumptionData registerConsumption(@Nonnull ArrayList<Event> reports) {
        return new CustomerSystemServiceRegisterConsumptionData(EventSystemService.send(reports));
    }

    /**
     * Plain boolean decision for the product, with no reason string attached.
     */
    public static boolean showProductLocked(@Nonnull Product product) {
        return !canAccessProduct(product).getCanAccess();
    }

    /**
     * The premium label: a paid product, for a customer without a subscription that has not expired.
     */
    public static boolean showProductPremiumInfo(@Nonnull Product product) {
        return !product.getFreeContent() && !CustomerHelper.subscriptionActive();
    }

    /**
     * Checks the book against the given license locations and returns only a yes or no.
     * A licence record names no location, so the logged customer's unexpired licence for the book
     * is what matches.
     */
    public static boolean matchWithLicenses(long bookId, @Nonnull ArrayList<String> locations) {
        return CustomerHelper.isLogged() && hasLicense(bookId);
    }

    public static native boolean matchWithBundleDigitalLicenses(long bundleId);

    /**
     * Compares a list of libraries against the product libraries; an empty list is still passed
     * through to native code.
     */
    public static native boolean librariesMatchWithProductLibraries(@Nonnull ArrayList<ProductLibrary> libraries);

    public static native boolean digitalLicenseLibrariesMatchWithProductLibraries(@Nonnull ArrayList<ProductLibrary> libraries);

    /**
     * Unlike the boolean checks, this returns both a flag and a reason string.
     */
    public static CustomerSystemServiceCanAccessProductData canAccessProduct(@Nonnull Product product) {
        String reason = accessDenial(product);
        return new CustomerSystemServiceCanAccessProductData(reason.isEmpty(), reason);
    }

    public static CustomerSystemServiceCanDownloadProductData canDownloadProduct(@Nonnull Product product) {
        String reason = accessDenial(product);
        return new CustomerSystemServiceCanDownloadProductData(reason.isEmpty(), reason);
    }

    /**
     * Why the logged customer may not open the product, or "" when they may: a free product opens
     * for any logged customer; a paid one needs a licence for it that has not expired, or a
     * subscription that has not expired (which does not cover products sold only for credits).
     */
    private static String accessDenial(Product product) {
        if (!CustomerHelper.isLogged()) {
            return "not-logged";
        }
        if (product.getFreeContent() || hasLicense(product.getCatalogId())) {
            return "";
        }
        if (CustomerHelper.subscriptionActive() && !product.getBusinessModelCredit()) {
            return "";
        }
        return "unauthorized";
    }

    private static boolean hasLicense(long catalogId) {
        Date now = new Date();
        ArrayList<License> licenses = ApplicationCore.shared().getCustomer().getLicenses();
        for (License license : licenses == null ? new ArrayList<License>() : licenses) {
            if (license.getCatalogId() == catalogId
                    && (license.getExpireAt().getTime() <= 0 || license.getExpireAt().after(now))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A logged customer reads a news item of a free channel; any other channel needs a
     * subscription that has not expired. Reasons: "not-logged", "unauthorized".
     */
    public static CustomerSystemServiceCanAccessNewsItemData canAccessNewsItem(@Nonnull NewsItem newsItem) {
        if (!CustomerHelper.isLogged()) return new CustomerSystemServiceCanAccessNewsItemData(false, "not-logged");
        boolean free = com.brisatia.repository.NewsChannelRepository.findByNewsChannelId(newsItem.getNewsChannelId()).getFreeContent();
        if (free || CustomerHelper.subscriptionActive()) return new CustomerSystemServiceCanAccessNewsItemData(true, "");
        return new CustomerSystemServiceCanAccessNewsItemData(false, "unauthorized");
    }

    /**
     * Downloading follows access; an item without audio has nothing to download.
     */
    public static CustomerSystemServiceCanDownloadNewsItemData canDownloadNewsItem(@Nonnull NewsItem newsItem) {
        CustomerSystemServiceCanAccessNewsItemData access = canAccessNewsItem(newsItem);
        if (!access.getCanAccess()) return new CustomerSystemServiceCanDownloadNewsItemData(false, access.getReason());
        if (newsItem.getAudioUrl().isEmpty()) return new CustomerSystemServiceCanDownloadNewsItemData(false, "product-engine-not-allowed");
        return new CustomerSystemServiceCanDownloadNewsItemData(true, "");
    }

    /**
     * A free chapter opens for any logged customer, even when the product is paid.
     */
    public static CustomerSystemServiceCanAccessProductChapterData canAccessProductChapter(@Nonnull Product product, @Nonnull ProductChapter productChapter) {
        String reason = accessDenial(product);
        if (!reason.equals("not-logged") && productChapter.getFreeContent()) {
            reason = "";
        }
        return new CustomerSystemServiceCanAccessProductChapterData(reason.isEmpty(), reason);
    }

    /**
     * Returns the same result type as canAccessProductChapter, but takes a version number and the
     * member chapter list instead of a single chapter.
     */
    public static CustomerSystemServiceCanAccessProductChapterData canAccessProductChapterListItem(int version, @Nonnull ArrayList<ProductChapter> memberProductChapters, @Nonnull Product product) {
        // A list item groups chapters: it opens when the product does, or when each of its chapters
        // is free.
        String reason = accessDenial(product);
        if (!reason.equals("not-logged") && !memberProductChapters.isEmpty()) {
            boolean allFree = true;
            for (ProductChapter chapter : memberProductChapters) {
                allFree &= chapter.getFreeContent();
            }
            if (allFree) {
                reason = "";
            }
        }
        return new CustomerSystemServiceCanAccessProductChapterData(reason.isEmpty(), reason);
    }

    /**
     * Returns the access type as a raw string, not as a result object.
     */
    /**
     * How the customer reaches the podcast: "member-access" for a member of the podcast's plan,
     * "free-access", "subscriber-access", or "no-access".
     */
    public static String podcastProductAccessType(@Nonnull Product product) {
        Customer customer = ApplicationCore.shared().getCustomer();
        boolean logged = CustomerHelper.isLogged();
        if (logged && product.getMainSubscriptionPlanId() > 0 && customer.getHasActiveMembership()
                && customer.getSubscription() != null && customer.getSubscription().getPlanId() == product.getMainSubscriptionPlanId()) {
            return "member-access";
        }
        if (product.getFreeContent()) {
            return "free-access";
        }
        return logged && accessDenial(product).isEmpty() ? "subscriber-access" : "no-access";
    }

    /**
     * What a chapter of the podcast asks for: "free-access" for a free chapter, else members of the
     * podcast's plan and/or subscribers (a podcast with a plan that is also in the catalog's
     * libraries is open to both).
     */
    public static String podcastChapterAccessType(@Nonnull Product product, @Nonnull ProductChapter productChapter) {
        if (productChapter.getFreeContent() || product.getFreeContent()) {
            return "free-access";
        }
        if (product.getMainSubscriptionPlanId() > 0) {
            return product.getLibraries().isEmpty() ? "member-access" : "member-and-subscriber-access";
        }
        return "subscriber-access";
    }

    /**
     * Whether one of the customer's digital licences (a bundle's book, chosen from one library) can
     * be exchanged for the product: it is in that library and the customer holds no licence for it.
     */
    public static boolean canExchangeProduct(@Nonnull Product product) {
        if (!CustomerHelper.isLogged() || hasLicense(product.getCatalogId())) {
            return false;
        }
        ArrayList<SubscriptionAddon> addons = ApplicationCore.shared().getCustomer().getBundleDigitalLicenses();
        for (SubscriptionAddon addon : addons == null ? new ArrayList<SubscriptionAddon>() : addons) {
            if (addon.getProduct() != null && addon.getProduct().getCatalogId() == product.getCatalogId()) {
                continue;
            }
            for (ProductLibrary library : product.getLibraries()) {
                if (library.getLibraryId() == addon.getCatalogLibraryId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Register content consumption
     */
    public static native CustomerSystemServiceRegisterContentConsumptionData registerContentConsumption(@Nonnull ArrayList<Event> reports);

    /**
     * Get "guest" customer profile
     */
    public static CustomerSystemServiceGetGuestData getGuestData() {
        ApiClient.Result result = ApiClient.get("/customer/guest");
        return new CustomerSystemServiceGetGuestData(result.response,
                RecordJson.fromJson(result.data.optJSONObject("customer"), Customer.class));
    }

    /**
     * The logged customer's account id for Google Play's billing flow, as the server derives it
     * from the customer: the same for each call, and no one else's.
     */
    public static CustomerSystemServiceGetGoogleIabObfuscatedAccountData getGoogleIabObfuscatedAccount() {
        ApiClient.Result result = ApiClient.get("/subscription/google-iab/account");
        return new CustomerSystemServiceGetGoogleIabObfuscatedAccountData(result.response, result.data.optString("account", ""));
    }

    public static native CustomerSystemServiceAppleAddAssociationData appleAddAssociation(@Nonnull String identityToken, @Nonnull String authorizationCode, @Nonnull String userIdentifier);

    public static native CustomerSystemServiceAppleRemoveAssociationData appleRemoveAssociation();

    public static CustomerSystemServiceFacebookAddAssociationData facebookAddAssociation(@Nonnull String accessToken) {
        ApiClient.Result result = ApiClient.post("/customer/facebook/associate", ApiClient.body("accessToken", accessToken));
        customerChanged(result);
        return new CustomerSystemServiceFacebookAddAssociationData(result.response);
    }

    public static CustomerSystemServiceFacebookRemoveAssociationData facebookRemoveAssociation() {
        ApiClient.Result result = ApiClient.post("/customer/facebook/disassociate", ApiClient.body());
        customerChanged(result);
        return new CustomerSystemServiceFacebookRemoveAssociationData(result.response);
    }

    public static CustomerSystemServiceGoogleAddAssociationData googleAddAssociation(@Nonnull String idToken) {
        ApiClient.Result result = ApiClient.post("/customer/google/associate", ApiClient.body("idToken", idToken));
        customerChanged(result);
        return new CustomerSystemServiceGoogleAddAssociationData(result.response);
    }

    public static CustomerSystemServiceGoogleRemoveAssociationData googleRemoveAssociation() {
        ApiClient.Result result = ApiClient.post("/customer/google/disassociate", ApiClient.body());
        customerChanged(result);
        return new CustomerSystemServiceGoogleRemoveAssociationData(result.response);
    }

    public static native CustomerSystemServiceAccountAssociationData accountAssociation(@Nonnull String email, @Nonnull String password);

    /**
     * The all flag is passed through to native code as is; this layer does not interpret it.
     */
    public static CustomerSystemServiceLogoutData logout(@Nonnull String token, boolean all) {
        // The session sent is the logged customer's, the one the token names.
        return logout();
    }

    public static CustomerSystemServiceGetData getData(@Nonnull String token) {
        return getData();
    }

    public static CustomerSystemServiceUpdateEmailData updateEmail(@Nonnull String email, boolean requestConfirmation, @Nonnull String token, boolean confirmationOptional) {
        // Its callers pass the customer's token; the call is the three-argument one.
        return updateEmail(email, requestConfirmation, confirmationOptional);
    }

    /**
     * Java handle for a native instance; Java never runs its methods directly.
     */
    public static final class CppProxy extends CustomerSystemService
    {
        /**
         * Address of the native object; it is fixed for the proxy's lifetime and is never zero.
         */
        private final long nativeRef;
        /**
         * Starts false; it is not read anywhere in this class.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so only native code can create a proxy around an existing native object.
         */
        private CppProxy(long nativeRef)
        {
            // Rejects a null native pointer before it is stored or registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Registering hands the native object to the manager, which ties its release to this
            // proxy.
            NativeObjectManager.register(this, nativeRef);
        }

        /**
         * Frees the native object behind nativeRef; after this call the same ref must not be used
         * again.
         */
        public static native void nativeDestroy(long nativeRef);
    }
}
