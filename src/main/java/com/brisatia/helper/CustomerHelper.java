package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApplicationCore;
import com.brisatia.domain.Customer;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.RadioChannel;

/**
 * Customer state checks and login hooks, all static natives. onCustomerLogin,
 * onCustomerDataChanged and onCustomerLogout are the calls that hand a Customer, or its absence,
 * to the native side.
 */
public abstract class CustomerHelper {
    /**
     * returns true if can see newsitem
     */
    public static native boolean canAccessNewsItem();

    /**
     * returns true if can see radio channel
     */
    public static native boolean canAccessRadioChannel(RadioChannel radioChannel);

    /**
     * true if the customer may download content
     */
    public static native boolean canDownload();

    /**
     * The subscription checks of the customer: has one, and whether it is active, canceled or
     * expired.
     */
    public static native boolean hasSubscription();

    public static native boolean subscriptionActive();

    public static native boolean subscriptionCanceled();

    public static native boolean subscriptionExpired();

    /**
     * returns true if should show Nps Dialog
     */
    public static native boolean canShowNpsDialog();

    /**
     * returns true if should show RatingDialog Dialog
     */
    public static native boolean canShowRatingDialog();

    /**
     * returns true if should show Subscription Dialog
     */
    public static native boolean canShowSubscriptionDialog();

    public static native String getAccessPackageData();

    /**
     * get Credit Type
     */
    public static native String getCreditType();

    /**
     * get customer Type
     */
    public static native String getCustomerType();

    /**
     * get subscription ID
     */
    public static native long getSubscriptionId();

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
    public static native boolean hasAppSubscription();

    /**
     * checks if there is a license for the specified catalogId of the specified licenseType
     */
    public static native boolean hasLicenseForCatalogIdAndLicenseType(long catalogId, String licenseType);

    /**
     * returns true if has premium plus
     */
    public static native boolean hasPremiumPlus();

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
    public static native boolean needUsePreview(Product product, ProductChapter productChapter);

    /**
     * check if needs to use the preview, for the product as a whole (no chapter)
     */
    public static boolean needUsePreview(Product product) {
        return needUsePreview(product, null);
    }

    /**
     * this method is called whenever a customer's data is changed
     */
    public static native void onCustomerDataChanged(Customer customer);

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
    public static native void onCustomerLogout();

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
