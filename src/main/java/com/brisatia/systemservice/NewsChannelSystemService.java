package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.NewsChannelForCountUnreadNews;
import com.brisatia.domain.NewsChannelForUpdate;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static native entry points for news channels: unread counts, the channel list and updates to
 * followed channels.
 */
public abstract class NewsChannelSystemService {
    /**
     * Takes the channels to count and returns per-channel counts along with a single total.
     */
    public static native NewsChannelSystemServiceGetCountUnreadNewsData getCountUnreadNews(java.util.ArrayList<NewsChannelForCountUnreadNews> list, String filePath);

    public static native NewsChannelSystemServiceGetListData getList(String filePath);

    public static native NewsChannelSystemServiceUpdateFollowingListData updateFollowingList(java.util.ArrayList<NewsChannelForUpdate> list, String filePath);

    public static final class CppProxy extends NewsChannelSystemService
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
