package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Purchase;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each purchase call has its own result type, including a separate one for the Google retry
 * variant. All of them take the moshimo flag.
 */
public abstract class SubscriptionSystemService {

    public static native SubscriptionSystemServiceAddItunesPurchaseData addItunesPurchase(Purchase iapPurchase, boolean moshimo);

    public static native SubscriptionSystemServiceAddGoogleIabPurchaseWithRetryData addGoogleIabPurchaseWithRetry(Purchase iapPurchase, boolean moshimo);

    public static native SubscriptionSystemServiceAddGoogleIabPurchaseData addGoogleIabPurchase(Purchase iapPurchase, boolean moshimo);

    /**
     * Takes a whole list of purchases plus one receipt string for the batch, unlike the
     * single-purchase calls.
     */
    public static native SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData recoveryGoogleIabPurchaseList(ArrayList<Purchase> iapPurchaseList, boolean moshimo, String receipt);

    /**
     * Start mobile subscription
     */
    public static native SubscriptionSystemServiceMobileSubscriptionStartData mobileSubscriptionStart(String mobile, String countryCode, String carrierCode, String planCode);

    /**
     * Activate mobile subscription
     */
    public static native SubscriptionSystemServiceMobileSubscriptionActivateData mobileSubscriptionActivate(long truecallerId, String accessToken, String endpoint, String planCode, boolean isV2, String pin, boolean isActive, String email);

    /**
     * Returns the carrier list for the given country and plan, both passed unchecked.
     */
    public static native SubscriptionSystemServiceGetCarriersData getCarriers(String countryCode, String planCode);

    public static final class CppProxy extends SubscriptionSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejects a zero handle before it is stored or registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long _nativeRef);
    }
}
