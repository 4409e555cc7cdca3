/*
 * Static entry point for news channel operations. Each public method passes its arguments
 * unchanged to the static native method of the same name on the nested CppProxy and returns the
 * result object that native code builds. Nothing is checked or cached on the Java side, so null
 * tokens or lists reach native code as they are. CppProxy also wraps a native handle whose release
 * runs at most once, either on request or when the object is finalized.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.NewsChannelForCountUnreadNews;
import com.brisatia.domain.NewsChannelForUpdate;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NewsChannelSystemService {
    public static NewsChannelSystemServiceGetListData getList(String auTokenIntern) {
        return CppProxy.getList(auTokenIntern);
    }

    public static NewsChannelSystemServiceUpdateFollowingListData updateFollowingList(ArrayList<NewsChannelForUpdate> newsChannels, String auTokenIntern) {
        return CppProxy.updateFollowingList(newsChannels, auTokenIntern);
    }

    public static NewsChannelSystemServiceGetCountUnreadNewsData getCountUnreadNews(ArrayList<NewsChannelForCountUnreadNews> newsChannels, String auTokenIntern) {
        return CppProxy.getCountUnreadNews(newsChannels, auTokenIntern);
    }

    /**
     * Holder of a native handle. Its constructor is private, so only code inside this class or
     * native code through JNI can create one.
     */
    private static final class CppProxy extends NewsChannelSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused, so every proxy that exists holds a non-zero reference to
            // pass to nativeDestroy.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // getAndSet flips the flag atomically and returns the old value, so only the first of
            // any number of calls, from any thread or from finalize, reaches nativeDestroy.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Releases the native handle if no earlier explicit call already did, then lets the
            // superclass finalizer run.
            _djinni_private_destroy();
            super.finalize();
        }

        public static native NewsChannelSystemServiceGetListData getList(String auTokenIntern);

        public static native NewsChannelSystemServiceUpdateFollowingListData updateFollowingList(ArrayList<NewsChannelForUpdate> newsChannels, String auTokenIntern);

        public static native NewsChannelSystemServiceGetCountUnreadNewsData getCountUnreadNews(ArrayList<NewsChannelForCountUnreadNews> newsChannels, String auTokenIntern);

        private native void nativeDestroy(long nativeRef);
    }
}
