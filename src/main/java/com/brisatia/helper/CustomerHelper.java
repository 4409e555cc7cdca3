package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApplicationCore;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.AccessPackage;
import com.brisatia.domain.Customer;
import com.brisatia.domain.CustomerSubscription;
import com.brisatia.domain.License;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.RadioChannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Customer state checks and login hooks, all static. onCustomerLogin, onCustomerDataChanged and
 * onCustomerLogout are the calls that hand a Customer, or its absence, to the core.
 */
public abstract class CustomerHelper {

    private static final String NPS_EVENT = "nps";
    private static final int NPS_FIRST_WAIT_SECONDS = 30 * 24 * 60 * 60;
    /**
     * A dismissed rating or subscription dialog is offered again after a week.
     */
    private static final long DIALOG_WAIT_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /**
     * Full access to the catalog: an active subscription, or an active app-store subscription.
     */
    private static boolean hasAccess() {
        return subscriptionActive() || (isLogged() && isAppSubscriptionActive());
    }
    /**
     * returns true if can see newsitem
     */
    public static boolean canAccessNewsItem() {
        return isLogged() && hasAccess();
    }
    /**
     * returns true if can see radio channel
     */
    public static boolean canAccessRadioChannel(RadioChannel radioChannel) {
        return radioChannel.getFreeContent() || (isLogged() && hasAccess());
    }
    /**
     * true if the customer may download content
     */
    public static boolean canDownload() {
        return isLogged() && hasAccess();
    }
    /**
     * The subscription checks of the customer: has one, and whether it is active, canceled or
     * expired.
     */
    public static boolean hasSubscription() {
        Customer customer = ApplicationCore.shared().getCustomer();
        return isLogged() && customer.getHasSubscription() && customer.getSubscription() != null;
    }
    public static boolean subscriptionActive() {
        // A canceled subscription stays active until it expires.
        return hasSubscription() && !subscriptionExpired();
    }
    public static boolean subscriptionCanceled() {
        if (!hasSubscription()) return false;
        String status = ApplicationCore.shared().getCustomer().getSubscription().getStatus();
        return "canceled".equalsIgnoreCase(status) || "cancelled".equalsIgnoreCase(status);
    }
    public static boolean subscriptionExpired() {
        if (!hasSubscription()) return false;
        CustomerSubscription subscription = ApplicationCore.shared().getCustomer().getSubscription();
        Date expireDate = subscription.getExpireDate();
        // The server's flag, or an expiry date that has passed on this device's clock.
        return subscription.getExpired()
                || (expireDate != null && expireDate.getTime() > 0 && expireDate.getTime() <= System.currentTimeMillis());
    }
    /**
     * returns true if should show Nps Dialog
     */
    public static boolean canShowNpsDialog() {
        if (!isLogged()) return false;
        if (!SharedDataHelper.hasEventExpireByName(NPS_EVENT)) {
            // The first time a customer is seen the wait starts, so a new customer is not asked at once.
            SharedDataHelper.setEventExpireSecondsByName(NPS_EVENT, NPS_FIRST_WAIT_SECONDS);
            return false;
        }
        return SharedDataHelper.getEventExpireHasExpiredByName(NPS_EVENT);
    }
    /**
     * returns true if should show RatingDialog Dialog
     */
    public static boolean canShowRatingDialog() {
        if (!isLogged() || SharedDataHelper.getRatingDialogFinished()) return false;
        Date openedAt = SharedDataHelper.getRatingDialogOpenedAt();
        return openedAt == null || System.currentTimeMillis() - openedAt.getTime() >= DIALOG_WAIT_MILLIS;
    }
    /**
     * returns true if should show Subscription Dialog
     */
    public static boolean canShowSubscriptionDialog() {
        if (hasAccess()) return false;
        Date openedAt = SharedDataHelper.getSubscriptionDialogOpenedAt();
        return openedAt == null || System.currentTimeMillis() - openedAt.getTime() >= DIALOG_WAIT_MILLIS;
    }
    public static String getAccessPackageData() {
        if (!isLogged()) return "";
        AccessPackage accessPackage = ApplicationCore.shared().getCustomer().getConsolidatedAccessPackage();
        return accessPackage == null || accessPackage.getId() == 0 ? "" : accessPackage.getId() + " - " + accessPackage.getName();
    }
    /**
     * get Credit Type
     */
    public static String getCreditType() {
        // "yes" while a credit is left, "no" once used; "unavailable" without the credit add-on.
        if (!hasPremiumPlus()) return "unavailable";
        return ApplicationCore.shared().getCustomer().getCreditsAvailable() > 0 ? "yes" : "no";
    }
    /**
     * get customer Type
     */
    public static String getCustomerType() {
        if (!isLogged()) return "guest";
        return hasAccess() ? "subscriber" : "registered";
    }
    /**
     * get subscription ID
     */
    public static long getSubscriptionId() {
        return subscriptionActive() ? ApplicationCore.shared().getCustomer().getSubscription().getId() : 0L;
    }
    /**
     * get token
     */
    public static String getToken() {
        Customer customer = ApplicationCore.shared().getCustomer();
        return customer == null ? "" : customer.getToken();
    }

    /**
     * has active app subscription
     */
    public static boolean hasAppSubscription() {
        return isLogged() && ApplicationCore.shared().getCustomer().getHasAppSubscription();
    }
    /**
     * checks if there is a license for the specified catalogId of the specified licenseType
     */
    public static boolean hasLicenseForCatalogIdAndLicenseType(long catalogId, String licenseType) {
        if (!isLogged() || !ApplicationCore.shared().getCustomer().getHasLicenses()) return false;
        long now = System.currentTimeMillis();
        for (License license : ApplicationCore.shared().getCustomer().getLicenses()) {
            if (license.getCatalogId() != catalogId) continue;
            if (!licenseType.isEmpty() && !licenseType.equals(license.getType())) continue;
            Date expireAt = license.getExpireAt();
            // A licence without an expiry date does not expire; one with a date ends at it.
            if (expireAt == null || expireAt.getTime() == 0 || expireAt.getTime() > now) return true;
        }
        return false;
    }
    /**
     * returns true if has premium plus
     */
    public static boolean hasPremiumPlus() {
        return hasAccess() && ApplicationCore.shared().getCustomer().getHasAddonCredit();
    }
    /**
     * is subscription active
     */
    public static boolean isAppSubscriptionActive() {
        Customer customer = ApplicationCore.shared().getCustomer();
        return customer != null && customer.getHasActiveAppSubscription();
    }

    /**
     * true if it is logged
     */
    public static boolean isLogged() {
        // A customer without a session token cannot call the API, so it does not count as logged.
        return !getToken().isEmpty();
    }

    /**
     * if needs update email
     */
    public static boolean needUpdateEmail(boolean checkNps) {
        if (!isLogged() || !ApplicationCore.shared().getCustomer().getEmail().isEmpty()) {
            return false;
        }
        // With checkNps the customer's earlier "skip" on the complete-registration screen is
        // respected; right after a login the question is asked again.
        return !(checkNps && SharedDataHelper.getUpdateEmailSkip());
    }

    /**
     * check if needs to use the preview
     */
    public static boolean needUsePreview(Product product, ProductChapter productChapter) {
        if (product.getFreeContent() || (productChapter != null && productChapter.getFreeContent())) {
            return false;
        }
        if (!isLogged()) return true;
        return !hasAccess() && !hasLicenseForCatalogIdAndLicenseType(product.getCatalogId(), "");
    }
    /**
     * check if needs to use the preview, for the product as a whole (no chapter)
     */
    public static boolean needUsePreview(Product product) {
        return needUsePreview(product, null);
    }

    /**
     * this method is called whenever a customer's data is changed
     */
    public static void onCustomerDataChanged(Customer customer) {
        Customer current = ApplicationCore.shared().getCustomer();
        Customer changed = customer;
        if (customer.getToken().isEmpty() && current != null && !current.getToken().isEmpty()) {
            // Customer data from the API may come without the session token; the session stays.
            JSONObject json = RecordJson.toJson(customer);
            try {
                json.put("token", current.getToken());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            changed = RecordJson.fromJson(json, Customer.class);
        }
        ApplicationCore.shared().setCustomer(changed);
        SharedDataHelper.storeCustomer();
    }
    /**
     * this method is called whenever a customer logs in
     */
    public static void onCustomerLogin(Customer customer) {
        // The customer is kept for the next start, so the app opens logged in.
        ApplicationCore.shared().setCustomer(customer);
        SharedDataHelper.storeCustomer();
        // A new login asks again for a missing e-mail, even if an earlier customer skipped it.
        SharedDataHelper.setUpdateEmailSkip(false);
    }

    /**
     * this method is called whenever a customer logs out
     */
    public static void onCustomerLogout() {
        // The stored customer is replaced by an empty one (no token), so the app opens logged out.
        ApplicationCore.shared().setCustomer(RecordJson.fromJson(null, Customer.class));
        SharedDataHelper.storeCustomer();
    }
    /**
     * Wraps a native handle; no method of CustomerHelper needs an instance of it.
     */
    public static final class CppProxy extends CustomerHelper
    {
        private CppProxy(long nativeRef)
        {
            // A zero handle is refused so that no proxy ever wraps a missing native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Registration is what lets the native object be released once this proxy is
            // unreachable.
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        /**
         * Takes the handle, not the proxy, so release works without a live Java object.
         */
        public static native void nativeDestroy(long nativeRef);
    }
}
