package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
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
    public static native String getToken();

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
    public static native boolean isAppSubscriptionActive();

    /**
     * true if it is logged
     */
    public static native boolean isLogged();

    /**
     * if needs update email
     */
    public static native boolean needUpdateEmail(boolean checkNps);

    /**
     * check if needs to use the preview
     */
    public static native boolean needUsePreview(Product product, ProductChapter productChapter);

    /**
     * this method is called whenever a customer's data is changed
     */
    public static native void onCustomerDataChanged(Customer customer);

    /**
     * this method is called whenever a customer logs in
     */
    public static native void onCustomerLogin(Customer customer);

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
