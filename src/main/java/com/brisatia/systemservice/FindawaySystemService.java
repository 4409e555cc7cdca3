/*
 * Requests audiobook licences and sessions from the API by POST, sending the subscription code and
 * the DRM v2 switch in each body. It keeps one string from each answer.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FindawaySystemService {

    public static FindawaySystemServiceGetLicenceData getLicence(long audiobookId,
            String subscriptionCode,
            boolean isDrmV2Enabled) {
        // The body keys match the parameter names, and the booleans go into the JSON as true or
        // false.
        ApiClient.Result result = ApiClient.post("/findaway/licence", ApiClient.body("audiobookId", audiobookId,
                "subscriptionCode", subscriptionCode, "isDrmV2Enabled", isDrmV2Enabled));
        // An absent licence field gives an empty string, not null.
        return new FindawaySystemServiceGetLicenceData(result.response, result.data.optString("licence", ""));
    }

    public static FindawaySystemServiceGetSessionData getSession(boolean isExchange,
            String subscriptionCode,
            boolean isDrmV2Enabled) {
        ApiClient.Result result = ApiClient.post("/findaway/session", ApiClient.body("isExchange", isExchange,
                "subscriptionCode", subscriptionCode, "isDrmV2Enabled", isDrmV2Enabled));
        // Works the same way for the session: isExchange goes in the body, and an absent session
        // reads as an empty string.
        return new FindawaySystemServiceGetSessionData(result.response, result.data.optString("session", ""));
    }

    public static final class CppProxy extends FindawaySystemService {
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
