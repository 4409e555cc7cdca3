/*
 * Loads a featured page layout from the API, by numeric id or by name, and passes the config code
 * alongside. Both answers are turned into the same result through data().
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.FeaturedData;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FeaturedSystemService {

    public static FeaturedSystemServiceGetData getDataById(long featuredId,
            String subscriptionCode) {
        // ProductSystemService.query builds the query string from key and value pairs, here id and
        // config.
        return data(ApiClient.get("/featured" + ProductSystemService.query("id", featuredId, "config", subscriptionCode)));
    }

    public static FeaturedSystemServiceGetData getDataByName(String featuredName,
            String subscriptionCode) {
        // Same as the lookup by id but keyed by name, so both lookups share one parser and one
        // result type.
        return data(ApiClient.get("/featured" + ProductSystemService.query("name", featuredName, "config", subscriptionCode)));
    }

    /**
     * A page layout answer: its sections ("list"), header behavior, title and layout id.
     */
    private static FeaturedSystemServiceGetData data(ApiClient.Result result) {
        // Missing fields fall back to empty strings, and a missing pageLayoutId reads as 0.
        return new FeaturedSystemServiceGetData(result.response,
                RecordJson.listFromJson(result.data.optJSONArray("list"), FeaturedData.class),
                result.data.optString("headerBehavior", ""), result.data.optString("title", ""),
                result.data.optLong("pageLayoutId", 0));
    }

    public static final class CppProxy extends FeaturedSystemService {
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
