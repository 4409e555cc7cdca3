package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static native entry points to fetch news items by id or by channel and to search them.
 */
public abstract class NewsSystemService {
    public static native NewsSystemServiceGetByNewsItemIdData getByNewsItemId(long newsItemId);

    /**
     * Channel listing is paged, so callers pass a page number with a page size.
     */
    public static native NewsSystemServiceGetListByChannelIdData getListByChannelId(long channelId, int page, int pageSize, String filePath);

    public static native NewsSystemServiceSearchData search(String term, int page, int pageSize);

    public static final class CppProxy extends NewsSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused before it can be registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Release of the native handle is handed to the manager.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
