/*
 * Static purchase, mobile-subscription and carrier calls. Each forwards its arguments unchanged to
 * a matching native method on the nested CppProxy and returns that call's own result holder. The
 * three purchase calls take a Purchase, or a list of them, with an isActive flag, and answer with
 * a Response and a Customer. CppProxy instances wrap a nonzero nativeRef that is released at most
 * once.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Purchase;
import com.brisatia.systemservice.SubscriptionSystemServiceAddGoogleIabPurchaseData;
import com.brisatia.systemservice.SubscriptionSystemServiceAddItunesPurchaseData;
import com.brisatia.systemservice.SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SubscriptionSystemService {
    /**
     * Add an in-app purchase for iOS
     */
    public static SubscriptionSystemServiceAddItunesPurchaseData addItunesPurchase(Purchase purchase, boolean isActive) {
        // isActive is passed straight through; nothing on the Java side reads or changes it.
        return CppProxy.addItunesPurchase(purchase, isActive);
    }

    /**
     * Add an in-app purchase for android
     */
    public static SubscriptionSystemServiceAddGoogleIabPurchaseData addGoogleIabPurchase(Purchase purchase, boolean isActive) {
        // Same shape as addItunesPurchase: one Purchase and isActive go in, and a Response with a
        // Customer comes back.
        return CppProxy.addGoogleIabPurchase(purchase, isActive);
    }

    /**
     * Add a list of in-app purchases for android
     */
    public static SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData recoveryGoogleIabPurchaseList(ArrayList<Purchase> purchaseList, boolean isActive, String email) {
        // The whole list is handed over as one argument; an empty list is not rejected here, and
        // email is not checked.
        return CppProxy.recoveryGoogleIabPurchaseList(purchaseList, isActive, email);
    }

    /**
     * Start mobile subscription
     */
    public static SubscriptionSystemServiceMobileSubscriptionStartData mobileSubscriptionStart(String mobile, String countryCode, String carrierCode, String planCode) {
        // All four values are plain strings, and none gets a format check on this side.
        return CppProxy.mobileSubscriptionStart(mobile, countryCode, carrierCode, planCode);
    }

    /**
     * Activate mobile subscription
     */
    public static SubscriptionSystemServiceMobileSubscriptionActivateData mobileSubscriptionActivate(long truecallerId, String accessToken, String endpoint, String planCode, boolean isV2, String pin, boolean isActive, String email) {
        // Takes eight arguments in a fixed order. Several are Strings (accessToken, endpoint,
        // planCode, pin, email), so swapping two of them at a call site compiles without error.
        return CppProxy.mobileSubscriptionActivate(truecallerId, accessToken, endpoint, planCode, isV2, pin, isActive, email);
    }

    /**
     * Takes a countryCode and planCode, like mobileSubscriptionStart, and forwards both unchanged.
     */
    public static SubscriptionSystemServiceGetCarriersData getCarriers(String countryCode, String planCode) {
        return CppProxy.getCarriers(countryCode, planCode);
    }

    private static final class CppProxy extends SubscriptionSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero nativeRef throws at construction, so every proxy instance holds a nonzero
            // handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // Only the first call flips destroyed and frees the handle; later calls, including the
            // one from finalize, do nothing.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        /**
         * Add an in-app purchase for iOS
         */
        public static native SubscriptionSystemServiceAddItunesPurchaseData addItunesPurchase(Purchase purchase, boolean isActive);
        /**
         * Add an in-app purchase for android
         */
        public static native SubscriptionSystemServiceAddGoogleIabPurchaseData addGoogleIabPurchase(Purchase purchase, boolean isActive);
        /**
         * Add a list of in-app purchases for android
         */
        public static native SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData recoveryGoogleIabPurchaseList(ArrayList<Purchase> purchaseList, boolean isActive, String email);
        /**
         * Start mobile subscription
         */
        public static native SubscriptionSystemServiceMobileSubscriptionStartData mobileSubscriptionStart(String mobile, String countryCode, String carrierCode, String planCode);
        /**
         * Activate mobile subscription
         */
        public static native SubscriptionSystemServiceMobileSubscriptionActivateData mobileSubscriptionActivate(long truecallerId, String accessToken, String endpoint, String planCode, boolean isV2, String pin, boolean isActive, String email);
        /**
         * Has no Java body; calling it before its native implementation is bound throws
         * UnsatisfiedLinkError.
         */
        public static native SubscriptionSystemServiceGetCarriersData getCarriers(String countryCode, String planCode);
        private native void nativeDestroy(long nativeRef);
    }
}
