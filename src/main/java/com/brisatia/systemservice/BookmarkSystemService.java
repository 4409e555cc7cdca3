package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.LocalBookmark;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BookmarkSystemService {

    /**
     * offset, dateTimeFrom and updateType go to native code unchanged. The date is a plain string,
     * so its format is not checked here.
     */
    public static native BookmarkSystemServiceUpdateAllData updateAll(long offset, String dateTimeFrom, String updateType);

    /**
     * add, update and remove each take a whole LocalBookmark and return only a response.
     */
    public static native BookmarkSystemServiceAddData add(LocalBookmark localBookmark);

    public static native BookmarkSystemServiceUpdateData update(LocalBookmark localBookmark);

    public static native BookmarkSystemServiceRemoveData remove(LocalBookmark localBookmark);

    public static final class CppProxy extends BookmarkSystemService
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
