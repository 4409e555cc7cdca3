/*
 * Parses the query string of a link into analytics reference records. The ref_action pair and each
 * of the four utm_* values come from a separate call to queryParameter. Every call scans the query
 * from the start, and a field the link lacks becomes "" rather than null. CppProxy only holds and
 * registers a native handle; the parsing is static and needs no instance.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.ReferenceAction;
import com.brisatia.domain.ReferenceUtm;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads the analytics references (ref_action, utm_*) out of an app link or deep link.
 */
public abstract class ReferenceHelper {
    /**
     * Fields the url does not carry are "".
     */
    public static ReferenceAction getReferenceActionByUrl(String url) {
        return new ReferenceAction(queryParameter(url, "ref_action"), queryParameter(url, "ref_action_info"));
    }
    public static ReferenceUtm getReferenceUtmByUrl(String url) {
        return new ReferenceUtm(queryParameter(url, "utm_source"), queryParameter(url, "utm_medium"),
                queryParameter(url, "utm_content"), queryParameter(url, "utm_campaign"));
    }
    /**
     * The first value of the named query parameter, decoded; "" when the url does not carry it.
     */
    private static String queryParameter(String url, String name) {
        // Only the text between the first '?' and the next '#' is searched. For "a?x=1#y" the
        // query is "x=1", and a url without '?' has no parameters at all.
        int start = url.indexOf('?');
        if (start < 0) return "";
        int end = url.indexOf('#', start);
        String query = url.substring(start + 1, end < 0 ? url.length() : end);
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            // Keys match exactly and case-sensitively, and the first matching pair wins: in
            // "a=1&a=2" the result is "1". A key with no '=' yields "".
            if (!key.equals(name)) continue;
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            try {
                return URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // Malformed escapes, such as a lone '%', make the decoder throw; the raw,
                // undecoded text is returned instead.
                return value;
            }
        }
        return "";
    }

    /**
     * Handle holder only; every ReferenceHelper method is static.
     */
    public static final class CppProxy extends ReferenceHelper
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
