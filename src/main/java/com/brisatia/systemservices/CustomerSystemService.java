/*
 * Gathers the customer account operations as static methods: login and signup by several routes,
 * profile and email updates, provider associations, access checks, audience and consumption
 * reporting, and ratings. Each method passes its arguments unchanged to a same-named static native
 * method in the nested CppProxy and returns that method's result. Every method except
 * matchWithProductLibraries returns a dedicated result object; that one returns a plain boolean.
 * No Java code here validates arguments or keeps state between calls. CppProxy also holds a
 * nonzero native handle that is released at most once, though none of the static operations uses
 * it.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;

import com.brisatia.domain.Event;
import com.brisatia.domain.NewsItem;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductLibrary;
import com.brisatia.systemservice.CustomerSystemServiceLoginData;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CustomerSystemService {

    /**
     * The result type is imported from com.brisatia.systemservice, a different package from this
     * one. email, password and deviceName go to native code in that order.
     */
    public static CustomerSystemServiceLoginData login(@NonNull String email, @NonNull String password, @NonNull String deviceName) {
        return CustomerSystemService.CppProxy.login(email, password, deviceName);
    }

    /**
     * acceptsMarketing is a primitive boolean, so only the five strings can be null, and the
     * wrapper checks none of them.
     */
    public static CustomerSystemServiceSignupData signup(@NonNull String email, @NonNull String password, @NonNull String firstName, @NonNull String lastName, @NonNull String deviceName, boolean acceptsMarketing) {
        return CustomerSystemService.CppProxy.signup(email, password, firstName, lastName, deviceName, acceptsMarketing);
    }

    /**
     * password and passwordConfirm are both forwarded as given; nothing here compares them. The
     * three marketing flags follow in the order shown.
     */
    public static CustomerSystemServiceUpdateData update(@NonNull String token, @NonNull String email, @NonNull String password, @NonNull String passwordConfirm, boolean marketingEmails, boolean marketingAppPush, boolean marketingModalAppContent) {
        return CustomerSystemService.CppProxy.update(token, email, password, passwordConfirm, marketingEmails, marketingAppPush, marketingModalAppContent);
    }

    public static CustomerSystemServiceLogoutData logout(@NonNull String token, boolean all) {
        return CustomerSystemService.CppProxy.logout(token, all);
    }

    public static CustomerSystemServiceGetData getData(@NonNull String token) {
        return CustomerSystemService.CppProxy.getData(token);
    }

    /**
     * Takes no arguments. getGuestData is the only other operation here without parameters.
     */
    public static CustomerSystemServiceGetFacebookScopeData getFacebookScope() {
        return CustomerSystemService.CppProxy.getFacebookScope();
    }

    /**
     * createAccountIfMissing is passed as a flag alongside the token and device name; the Java
     * layer never decides whether an account is created.
     */
    public static CustomerSystemServiceLoginWithFacebookData loginWithFacebook(@NonNull String token, @NonNull String deviceName, boolean createAccountIfMissing) {
        return CustomerSystemService.CppProxy.loginWithFacebook(token, deviceName, createAccountIfMissing);
    }

    /**
     * productId and edit are primitive longs, so zero or negative values pass straight through
     * with no range check here.
     */
    public static CustomerSystemServiceRegisterAudienceData registerAudience(long productId, long edit, @NonNull String geoCode) {
        return CustomerSystemService.CppProxy.registerAudience(productId, edit, geoCode);
    }

    /**
     * The result pairs a canAccess flag with a reason that may be null. fetch is handed to native
     * code untouched.
     */
    public static CustomerSystemServiceCanAccessProductData canAccessProduct(@NonNull Product product, boolean fetch) {
        return CustomerSystemService.CppProxy.canAccessProduct(product, fetch);
    }

    /**
     * Unlike canAccessProduct, this result's reason is marked non-null, and there is no fetch
     * flag.
     */
    public static CustomerSystemServiceCanAccessNewsItemData canAccessNewsItem(@NonNull NewsItem item) {
        return CustomerSystemService.CppProxy.canAccessNewsItem(item);
    }

    /**
     * The only operation here that returns a bare boolean instead of a result object. The
     * purchases list reference is passed as is, so an empty list reaches native code unchanged.
     */
    public static boolean matchWithProductLibraries(@NonNull ArrayList<ProductLibrary> purchases) {
        return CustomerSystemService.CppProxy.matchWithProductLibraries(purchases);
    }

    public static CustomerSystemServiceUpdateEmailData updateEmail(@NonNull String newEmail, boolean emailConfirmUri, @NonNull String emailConfirmPath, boolean allowDeliveryCompanyAccess) {
        return CustomerSystemService.CppProxy.updateEmail(newEmail, emailConfirmUri, emailConfirmPath, allowDeliveryCompanyAccess);
    }

    /**
     * Accepts phone, deviceName and localeUri. loginWithSmsValidate takes the same three plus a
     * code in second position.
     */
    public static CustomerSystemServiceLoginWithSmsStartData loginWithSmsStart(@NonNull String phone, @NonNull String deviceName, @NonNull String localeUri) {
        return CustomerSystemService.CppProxy.loginWithSmsStart(phone, deviceName, localeUri);
    }

    public static CustomerSystemServiceLoginWithSmsValidateData loginWithSmsValidate(@NonNull String phone, @NonNull String code, @NonNull String deviceName, @NonNull String localeUri) {
        return CustomerSystemService.CppProxy.loginWithSmsValidate(phone, code, deviceName, localeUri);
    }

    /**
     * The Facebook, Apple and Google associations each come as an add and remove pair. Add takes
     * the session token plus provider credentials, and remove takes the token alone.
     */
    public static CustomerSystemServiceFacebookAddAssociationData facebookAddAssociation(@NonNull String token, @NonNull String accessToken) {
        return CustomerSystemService.CppProxy.facebookAddAssociation(token, accessToken);
    }

    public static CustomerSystemServiceFacebookRemoveAssociationData facebookRemoveAssociation(@NonNull String token) {
        return CustomerSystemService.CppProxy.facebookRemoveAssociation(token);
    }

    /**
     * Returns a result holding a Response and a nullable Customer, so callers must check
     * getCustomer for null.
     */
    public static CustomerSystemServiceAccountAssociationData accountAssociation(@NonNull String token, @NonNull String email, @NonNull String password) {
        return CustomerSystemService.CppProxy.accountAssociation(token, email, password);
    }

    /**
     * registerConsumption takes the same ArrayList<Event> parameter but returns a different result
     * type. The two are separate native methods and share no Java state.
     */
    public static CustomerSystemServiceRegisterContentConsumptionData registerContentConsumption(@NonNull ArrayList<Event> event) {
        return CustomerSystemService.CppProxy.registerContentConsumption(event);
    }

    /**
     * The version string is passed second, between id and audience. registerNewsChannelAudience
     * instead takes a channel id in place of the version and audience.
     */
    public static CustomerSystemServiceRegisterNewsAudienceData registerNewsAudience(long id, @NonNull String version, long audience, @NonNull String geoPlatform) {
        return CustomerSystemService.CppProxy.registerNewsAudience(id, version, audience, geoPlatform);
    }

    public static CustomerSystemServiceRegisterNewsChannelAudienceData registerNewsChannelAudience(long id, long channel, @NonNull String geoPlatform) {
        return CustomerSystemService.CppProxy.registerNewsChannelAudience(id, channel, geoPlatform);
    }

    public static CustomerSystemServiceRegisterRadioChannelAudienceData registerRadioChannelAudience(long deviceId, long radioChannelId, @NonNull String url) {
        return CustomerSystemService.CppProxy.registerRadioChannelAudience(deviceId, radioChannelId, url);
    }

    /**
     * Needs no token, unlike getData, which requires one.
     */
    public static CustomerSystemServiceGetGuestData getGuestData() {
        return CustomerSystemService.CppProxy.getGuestData();
    }

    /**
     * Takes the current token and returns a dedicated result object. Nothing is cached on the Java
     * side, so each call reaches native code.
     */
    public static CustomerSystemServiceGetAutoLoginTokenData getAutoLoginToken(@NonNull String token) {
        return CustomerSystemService.CppProxy.getAutoLoginToken(token);
    }

    /**
     * rating is an int with no range check in Java, so any value, negatives included, reaches
     * native code.
     */
    public static CustomerSystemServiceRateData rate(int rating, @NonNull String comment, @NonNull String whereSeenUri, @NonNull String googleInstanceIdToken) {
        return CustomerSystemService.CppProxy.rate(rating, comment, whereSeenUri, googleInstanceIdToken);
    }

    /**
     * Unlike loginWithGoogle, which takes a single idToken, this login needs an identity token, an
     * authorization code and the device name.
     */
    public static CustomerSystemServiceLoginWithAppleData loginWithApple(@NonNull String identityToken, @NonNull String authorizationCode, @NonNull String deviceName) {
        return CustomerSystemService.CppProxy.loginWithApple(identityToken, authorizationCode, deviceName);
    }

    /**
     * The only add call that also passes an email, after the token, identity token and
     * authorization code.
     */
    public static CustomerSystemServiceAppleAddAssociationData appleAddAssociation(@NonNull String token, @NonNull String identityToken, @NonNull String authorizationCode, @NonNull String email) {
        return CustomerSystemService.CppProxy.appleAddAssociation(token, identityToken, authorizationCode, email);
    }

    public static CustomerSystemServiceAppleRemoveAssociationData appleRemoveAssociation(@NonNull String token) {
        return CustomerSystemService.CppProxy.appleRemoveAssociation(token);
    }

    public static CustomerSystemServiceLoginWithGoogleData loginWithGoogle(@NonNull String idToken) {
        return CustomerSystemService.CppProxy.loginWithGoogle(idToken);
    }

    public static CustomerSystemServiceGoogleAddAssociationData googleAddAssociation(@NonNull String token, @NonNull String idToken) {
        return CustomerSystemService.CppProxy.googleAddAssociation(token, idToken);
    }

    public static CustomerSystemServiceGoogleRemoveAssociationData googleRemoveAssociation(@NonNull String token) {
        return CustomerSystemService.CppProxy.googleRemoveAssociation(token);
    }

    public static CustomerSystemServiceRegisterConsumptionData registerConsumption(@NonNull ArrayList<Event> event) {
        return CustomerSystemService.CppProxy.registerConsumption(event);
    }

    public static CustomerSystemServiceGetGoogleIabObfuscatedAccountData getGoogleIabObfuscatedAccount(@NonNull String accountToken) {
        return CustomerSystemService.CppProxy.getGoogleIabObfuscatedAccount(accountToken);
    }

    /**
     * score is an int and playCount a long; both are forwarded without bounds checks, in the order
     * score, playCount, whereSeenUri, version.
     */
    public static CustomerSystemServiceRateNpsData rateNps(int score, long playCount, @NonNull String whereSeenUri, @NonNull String version) {
        return CustomerSystemService.CppProxy.rateNps(score, playCount, whereSeenUri, version);
    }

    /**
     * Each static native method below must keep the exact name and parameter types of its wrapper
     * above. JNI resolves native methods by class, name and parameter types, so a signature
     * changed here without the matching native change leaves the call unbound.
     */
    private static final class CppProxy extends CustomerSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejecting zero ensures every constructed proxy carries a handle that can be given to
            // nativeDestroy.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet turns the flag on atomically and reports its old value. The first caller
            // gets false and frees the handle; any later or concurrent caller gets true and skips.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Finalization reuses the guarded destroy, so a proxy already destroyed explicitly is
            // not freed a second time when it is collected.
            _djinni_private_destroy();
            super.finalize();
        }

        public static native CustomerSystemServiceLoginData login(@NonNull String email, @NonNull String password, @NonNull String deviceName);

        public static native CustomerSystemServiceSignupData signup(@NonNull String email, @NonNull String password, @NonNull String firstName, @NonNull String lastName, @NonNull String deviceName, boolean acceptsMarketing);

        public static native CustomerSystemServiceUpdateData update(@NonNull String token, @NonNull String email, @NonNull String password, @NonNull String passwordConfirm, boolean marketingEmails, boolean marketingAppPush, boolean marketingModalAppContent);

        public static native CustomerSystemServiceLogoutData logout(@NonNull String token, boolean all);

        public static native CustomerSystemServiceGetData getData(@NonNull String token);

        public static native CustomerSystemServiceGetFacebookScopeData getFacebookScope();

        public static native CustomerSystemServiceLoginWithFacebookData loginWithFacebook(@NonNull String token, @NonNull String deviceName, boolean createAccountIfMissing);

        public static native CustomerSystemServiceRegisterAudienceData registerAudience(long productId, long edit, @NonNull String geoCode);

        public static native CustomerSystemServiceCanAccessProductData canAccessProduct(@NonNull Product product, boolean fetch);

        public static native CustomerSystemServiceCanAccessNewsItemData canAccessNewsItem(@NonNull NewsItem item);

        public static native boolean matchWithProductLibraries(@NonNull ArrayList<ProductLibrary> purchases);

        public static native CustomerSystemServiceUpdateEmailData updateEmail(@NonNull String newEmail, boolean emailConfirmUri, @NonNull String emailConfirmPath, boolean allowDeliveryCompanyAccess);

        public static native CustomerSystemServiceLoginWithSmsStartData loginWithSmsStart(@NonNull String phone, @NonNull String deviceName, @NonNull String localeUri);

        public static native CustomerSystemServiceLoginWithSmsValidateData loginWithSmsValidate(@NonNull String phone, @NonNull String code, @NonNull String deviceName, @NonNull String localeUri);

        public static native CustomerSystemServiceFacebookAddAssociationData facebookAddAssociation(@NonNull String token, @NonNull String accessToken);

        public static native CustomerSystemServiceFacebookRemoveAssociationData facebookRemoveAssociation(@NonNull String token);

        public static native CustomerSystemServiceAccountAssociationData accountAssociation(@NonNull String token, @NonNull String email, @NonNull String password);

        public static native CustomerSystemServiceRegisterContentConsumptionData registerContentConsumption(@NonNull ArrayList<Event> event);

        public static native CustomerSystemServiceRegisterNewsAudienceData registerNewsAudience(long id, @NonNull String version, long audience, @NonNull String geoPlatform);

        public static native CustomerSystemServiceRegisterNewsChannelAudienceData registerNewsChannelAudience(long id, long channel, @NonNull String geoPlatform);

        public static native CustomerSystemServiceRegisterRadioChannelAudienceData registerRadioChannelAudience(long deviceId, long radioChannelId, @NonNull String url);

        public static native CustomerSystemServiceGetGuestData getGuestData();

        public static native CustomerSystemServiceGetAutoLoginTokenData getAutoLoginToken(@NonNull String token);

        public static native CustomerSystemServiceRateData rate(int rating, @NonNull String comment, @NonNull String whereSeenUri, @NonNull String googleInstanceIdToken);

        public static native CustomerSystemServiceLoginWithAppleData loginWithApple(@NonNull String identityToken, @NonNull String authorizationCode, @NonNull String deviceName);

        public static native CustomerSystemServiceAppleAddAssociationData appleAddAssociation(@NonNull String token, @NonNull String identityToken, @NonNull String authorizationCode, @NonNull String email);

        public static native CustomerSystemServiceAppleRemoveAssociationData appleRemoveAssociation(@NonNull String token);

        public static native CustomerSystemServiceLoginWithGoogleData loginWithGoogle(@NonNull String idToken);

        public static native CustomerSystemServiceGoogleAddAssociationData googleAddAssociation(@NonNull String token, @NonNull String idToken);

        public static native CustomerSystemServiceGoogleRemoveAssociationData googleRemoveAssociation(@NonNull String token);

        public static native CustomerSystemServiceRegisterConsumptionData registerConsumption(@NonNull ArrayList<Event> event);

        public static native CustomerSystemServiceGetGoogleIabObfuscatedAccountData getGoogleIabObfuscatedAccount(@NonNull String accountToken);

        public static native CustomerSystemServiceRateNpsData rateNps(int score, long playCount, @NonNull String whereSeenUri, @NonNull String version);
    }
}
