/*
 * Offers two static entry points, one for a licence by item id and one for a session. Both forward
 * every argument unchanged to static native methods on the private CppProxy. Flags such as
 * shouldCreateLicenseIfError travel with the call, and this class adds no checks or retries of its
 * own. The nested proxy also links a non-zero native handle to a release that runs only once.
 */
package com.brisatia.systemservices;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FindawaySystemService {
    public static FindawaySystemServiceGetLicenceData getLicence(long itemId, String authToken, boolean shouldCreateLicenseIfError) {
        return CppProxy.getLicence(itemId, authToken, shouldCreateLicenseIfError);
    }

    /**
     * The parameter order is flag, token, flag; swapping the two booleans still compiles because
     * both have the same type.
     */
    public static FindawaySystemServiceGetSessionData getSession(boolean shouldCreateSessionIfError, String authToken, boolean shouldUseHigherAudioStreamingLimit) {
        return CppProxy.getSession(shouldCreateSessionIfError, authToken, shouldUseHigherAudioStreamingLimit);
    }

    private static final class CppProxy extends FindawaySystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws before any field is set, so no proxy ever holds zero.
            if (nativeRef == 0)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // The destroyed flag makes release idempotent: a second call, even one racing on
            // another thread, sees true and skips nativeDestroy.
            if (!destroyed.getAndSet(true))
                nativeDestroy(nativeRef);
        }
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        private native void nativeDestroy(long nativeRef);

        public static native FindawaySystemServiceGetSessionData getSession(boolean shouldCreateSessionIfError, String authToken, boolean shouldUseHigherAudioStreamingLimit);
        public static native FindawaySystemServiceGetLicenceData getLicence(long itemId, String authToken, boolean shouldCreateLicenseIfError);
    }
}
