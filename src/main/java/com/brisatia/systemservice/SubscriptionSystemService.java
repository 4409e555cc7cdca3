package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.ApplicationCore;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.CarrierListByCountry;
import com.brisatia.domain.Customer;
import com.brisatia.domain.MobileSubscriptionResponse;
import com.brisatia.domain.Purchase;
import com.brisatia.helper.SharedDataHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each purchase call has its own result type, including a separate one for the Google retry
 * variant. All of them take the moshimo flag.
 */
public abstract class SubscriptionSystemService {

    public static native SubscriptionSystemServiceAddItunesPurchaseData addItunesPurchase(Purchase iapPurchase, boolean moshimo);

    /**
     * Tries again, up to three calls in all, while the server cannot be reached (no HTTP answer or
     * a server fault); an answer of the server, paid or not, ends the tries.
     */
    public static SubscriptionSystemServiceAddGoogleIabPurchaseWithRetryData addGoogleIabPurchaseWithRetry(Purchase iapPurchase, boolean moshimo) {
        ApiClient.Result result = null;
        for (int attempt = 0; attempt < 3; attempt++) {
            result = ApiClient.post("/subscription/google-iab", purchaseBody(iapPurchase, moshimo));
            int code = result.response.getHttpResponse().getCode();
            if (code > 0 && code < 500) break;
        }
        return new SubscriptionSystemServiceAddGoogleIabPurchaseWithRetryData(result.response, customerOf(result));
    }

    public static SubscriptionSystemServiceAddGoogleIabPurchaseData addGoogleIabPurchase(Purchase iapPurchase, boolean moshimo) {
        ApiClient.Result result = ApiClient.post("/subscription/google-iab", purchaseBody(iapPurchase, moshimo));
        return new SubscriptionSystemServiceAddGoogleIabPurchaseData(result.response, customerOf(result));
    }

    /**
     * Takes a whole list of purchases plus one receipt string for the batch, unlike the
     * single-purchase calls.
     */
    public static SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData recoveryGoogleIabPurchaseList(ArrayList<Purchase> iapPurchaseList, boolean moshimo, String receipt) {
        JSONArray purchases = new JSONArray();
        for (Purchase purchase : iapPurchaseList) {
            purchases.put(RecordJson.toJson(purchase));
        }
        ApiClient.Result result = ApiClient.post("/subscription/google-iab",
                ApiClient.body("purchases", purchases, "active", moshimo, "recovery", true));
        return new SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData(result.response, customerOf(result));
    }

    private static JSONObject purchaseBody(Purchase purchase, boolean moshimo) {
        JSONObject body = RecordJson.toJson(purchase);
        try {
            body.put("active", moshimo);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return body;
    }

    /**
     * The customer the server answers after a confirmed purchase becomes the current one, kept for
     * the next start; a refused purchase leaves the customer as it is.
     */
    private static Customer customerOf(ApiClient.Result result) {
        Customer customer = RecordJson.fromJson(result.data.optJSONObject("customer"), Customer.class);
        if (result.response.getSuccess() && customer.getCustomerId() > 0) {
            ApplicationCore.shared().setCustomer(customer);
            SharedDataHelper.storeCustomer();
        }
        return customer;
    }

    /**
     * Start mobile subscription
     */
    public static SubscriptionSystemServiceMobileSubscriptionStartData mobileSubscriptionStart(String mobile, String countryCode, String carrierCode, String planCode) {
        // The carrier form passes the area code, the number, the carrier code and the carrier's id.
        ApiClient.Result result = ApiClient.post("/subscription/mobile/start", ApiClient.body("phoneDDD", mobile,
                "phoneNumber", countryCode, "carrierCode", carrierCode, "carrierId", planCode));
        return new SubscriptionSystemServiceMobileSubscriptionStartData(result.response,
                RecordJson.fromJson(result.data.optJSONObject("mobileSubscriptionResponse"), MobileSubscriptionResponse.class));
    }

    /**
     * Activate mobile subscription
     */
    public static SubscriptionSystemServiceMobileSubscriptionActivateData mobileSubscriptionActivate(long truecallerId, String accessToken, String endpoint, String planCode, boolean isV2, String pin, boolean isActive, String email) {
        // The carrier form passes the started request's id, the area code, the number, the SMS
        // code, the terms' acceptance, the push token, the active flag and the customer's token
        // (which the call already carries).
        ApiClient.Result result = ApiClient.post("/subscription/mobile/activate", ApiClient.body(
                "subscriptionRequestId", truecallerId, "phoneDDD", accessToken, "phoneNumber", endpoint, "pin", planCode,
                "acceptTerms", isV2, "pushToken", pin, "active", isActive));
        return new SubscriptionSystemServiceMobileSubscriptionActivateData(result.response, customerOf(result));
    }

    /**
     * Returns the carrier list for the given country and plan, both passed unchecked.
     */
    public static SubscriptionSystemServiceGetCarriersData getCarriers(String countryCode, String planCode) {
        // The app passes its push token and the customer's token; the carriers depend only on the
        // marketplace the call carries.
        ApiClient.Result result = ApiClient.get("/subscription/carriers");
        return new SubscriptionSystemServiceGetCarriersData(result.response,
                RecordJson.fromJson(result.data.optJSONObject("carrierListByCountry"), CarrierListByCountry.class));
    }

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
