package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.MyNewsItem;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static entry points into native code for the user's saved news items; every method here is
 * static native, so callers never need an instance.
 */
public abstract class MyNewsSystemService {
    public static native MyNewsSystemServiceAddData add(long newsItemId, String filePath);

    public static native MyNewsItem getNextByNewsItemId(long newsItemId);

    public static native MyNewsItem getPreviousByNewsItemId(long newsItemId);

    public static native void removeAll();

    public static native void removeAllByNewsItemId(long newsItemId);

    public static native MyNewsSystemServiceRemoveData removeByList(java.util.ArrayList<java.lang.Long> list, String filePath);

    public static native void removeFilesByNewsItemId(long newsItemId);

    public static native MyNewsSystemServiceUpdateListData updateList(String filePath);

    public static final class CppProxy extends MyNewsSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle would register a proxy with nothing behind it, so construction fails
            // fast before registration.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Registration hands the native handle to the manager, which ties its release to this
            // proxy's lifetime.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
