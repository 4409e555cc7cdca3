package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;

/**
 * Helper for Purchase
 */
public abstract class PurchaseHelper {
    /**
     * create new purchase
     */
    public static Purchase create() {
        Date now = new Date();
        return new Purchase(0, "", "", new HashMap<>(), false, now, now);
    }
    /**
     * create new purchase with data
     */
    public static Purchase createWithData(String type, String purchaseData, HashMap<String, String> data) {
        // The store's purchase data (JSON) names the order; it is kept whole in the data, as
        // "purchase-data", so the purchase can be sent to the API for validation.
        String orderId = "";
        try {
            orderId = new JSONObject(purchaseData).optString("orderId", "");
        } catch (JSONException e) {
            // Data without an order id leaves it empty.
        }
        HashMap<String, String> purchaseMap = data == null ? new HashMap<>() : new HashMap<>(data);
        purchaseMap.put("purchase-data", purchaseData);
        Date now = new Date();
        return new Purchase(0, type, orderId, purchaseMap, false, now, now);
    }
    /**
     * Native handle holder; both purchase factories are static.
     */
    public static final class CppProxy extends PurchaseHelper
    {
        private CppProxy(long nativeRef)
        {
            // Zero handles throw before registration.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Ties release of the native object to this proxy.
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
