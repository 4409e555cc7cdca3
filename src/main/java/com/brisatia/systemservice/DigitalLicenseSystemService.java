/*
 * Calls the digital licence endpoints through ApiClient and maps each JSON answer into a result
 * object holding the Response plus any parsed records. getExchangeableBooks is a native method
 * instead, and CppProxy wraps a native instance of the class.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.Product;
import com.brisatia.domain.SubscriptionAddon;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DigitalLicenseSystemService {

    /**
     * The logged customer's digital licences; the screens pass the customer's token, which the
     * call already carries.
     */
    public static DigitalLicenseSystemServiceGetAllData getAll(
            String subscriptionCode) {
        ApiClient.Result result = ApiClient.get("/digital-licenses");
        // currentProduct is read as one object and list as an array, and RecordJson turns them
        // into Product and SubscriptionAddon records; optJSONObject and optJSONArray give null
        // when a key is absent.
        return new DigitalLicenseSystemServiceGetAllData(result.response,
                RecordJson.fromJson(result.data.optJSONObject("currentProduct"), Product.class),
                RecordJson.listFromJson(result.data.optJSONArray("list"), SubscriptionAddon.class));
    }

    /**
     * Native, so its body runs outside Java; its result has the same three parts as getAll's.
     */
    public static native DigitalLicenseSystemServiceGetExchangeableBooksData getExchangeableBooks(long productId,
            String subscriptionCode);

    /**
     * The exchange screen passes the chosen product's catalog id, then the licence's addon,
     * subscription and request ids, and the customer's token (which the call already carries).
     */
    public static DigitalLicenseSystemServiceSelectBookData selectBook(long productId,
            long catalogItemIdToRemove,
            long catalogItemIdToSelect,
            long magazineId,
            String selectionText) {
        // Body keys pair with the arguments in order: productId as catalogId,
        // catalogItemIdToRemove as addonId, catalogItemIdToSelect as subscriptionId, and
        // magazineId as requestId.
        ApiClient.Result result = ApiClient.post("/digital-licenses/select",
                ApiClient.body("catalogId", productId, "addonId", catalogItemIdToRemove,
                        "subscriptionId", catalogItemIdToSelect, "requestId", magazineId));
        // Only the Response is kept; any other data in the answer is dropped.
        return new DigitalLicenseSystemServiceSelectBookData(result.response);
    }

    /**
     * Holds a nonzero native reference registered with djinni's NativeObjectManager; the private
     * constructor leaves creation to the class itself or to native code.
     */
    public static final class CppProxy extends DigitalLicenseSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private final long nativeRef;

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
