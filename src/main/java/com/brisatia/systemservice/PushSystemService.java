package com.brisatia.systemservice;

import com.brisatia.core.ApiClient;
import com.brisatia.helper.SharedDataHelper;
import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every entry point is a static method, so no instance is needed to call one.
 */
public abstract class PushSystemService {

    public static PushSystemServiceSendToServerData sendToServer(String pushId, String pushHeader) {
        ApiClient.Result result = ApiClient.post("/push/token", ApiClient.body("pushId", pushId, "pushHeader", pushHeader));
        return new PushSystemServiceSendToServerData(result.response);
    }

    /**
     * Keeps the token and sends it once: a token already sent is not sent again until a new one
     * comes or the sent flag is cleared (PushNotificationBackgroundService does so each day).
     */
    public static void registerToken(String token, String pushType) {
        if (token == null || token.isEmpty()) return;
        if (token.equals(SharedDataHelper.getPushNotificationToken()) && SharedDataHelper.getPushNotificationSent()) return;
        SharedDataHelper.setPushNotificationToken(token);
        SharedDataHelper.setPushNotificationSent(sendToServer(token, pushType).getResponse().getSuccess());
    }

    public static final class CppProxy extends PushSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected before registration, so every built proxy holds a nonzero
            // nativeRef.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long _nativeRef);
    }
}
