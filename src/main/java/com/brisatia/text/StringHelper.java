/*
 * Percent-decodes a url with the JDK's URLDecoder while keeping '+' as a literal plus, and returns
 * the input unchanged when an escape is malformed. The nested CppProxy only holds a native handle.
 */
package com.brisatia.text;

import com.snapchat.djinni.NativeObjectManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Text helpers of the core.
 */
public abstract class StringHelper {
    /**
     * Decodes the percent-escapes of a url.
     */
    public static String decodeUri(String uri) {
        // Only the percent-escapes are decoded; a '+' stays as it is, as in a url path.
        try {
            // Rewriting '+' to %2B first makes URLDecoder give back '+' instead of a space, so
            // a%20b+c becomes "a b+c". The charset-name overload declares
            // UnsupportedEncodingException, which is why that exception is caught.
            return URLDecoder.decode(uri.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape leaves the url as given.
            return uri;
        }
    }
    /**
     * Handle holder only; every StringHelper method is static.
     */
    public static final class CppProxy extends StringHelper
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
