/*
 * Builds one GET request to /ads/info and wraps the reply. The placement and platform go into the
 * query as "type" and "platform"; each is URL-encoded as UTF-8, and a null value is sent as an
 * empty string. From the returned data, "show" becomes the show flag (false when the key is
 * absent), and "url" becomes the url (null when the key is absent). CppProxy only holds a native
 * reference, which must be nonzero and is registered with NativeObjectManager.
 */
package com.brisatia.systemservice;

import com.brisatia.core.ApiClient;
import com.snapchat.djinni.NativeObjectManager;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ads system service.
 *
 */
public abstract class AdsSystemService {

    public static AdsSystemServiceGetInfoData getInfo(String placement, String platform, String token) {
        // The callers pass the popup's placement first ("app-open", ...); the customer goes as the bearer.
        ApiClient.Result result = ApiClient.get("/ads/info?type=" + URLEncoder.encode(placement == null ? "" : placement, StandardCharsets.UTF_8)
                + "&platform=" + URLEncoder.encode(platform == null ? "" : platform, StandardCharsets.UTF_8));
        // The has("url") test tells an absent url (null) apart from one the server sent, so
        // callers can check for null rather than an empty string.
        return new AdsSystemServiceGetInfoData(result.response, result.data.optBoolean("show", false),
                result.data.has("url") ? result.data.optString("url") : null);
    }

    public static final class CppProxy extends AdsSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * A zero reference is refused before registration, so every registered proxy points at a
         * real native object.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
