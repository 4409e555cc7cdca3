package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.NewsChannel;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Local table of news channels with the customer's following and unread state.
 */
public abstract class NewsChannelRepository {
    public static native ArrayList<NewsChannel> findAllByFollowingOrderByWeight(boolean following);

    public static native NewsChannel findByNewsChannelId(long newsChannelId);

    /**
     * Sum of the unread counts of all channels.
     */
    public static native int getTotalAmountUnread();

    public static native void setAmountUnreadByNewsChannelId(long newsChannelId, int amountUnread);

    public static native void setFollowingByNewsChannelId(long newsChannelId, boolean following);

    public static native void setNotifyByNewsChannelId(long newsChannelId, boolean notify);

    public static native void setViewedAtByNewsChannelId(long newsChannelId, Date viewedAt);

    /**
     * Proxy over a non-zero native handle, registered for native release.
     */
    public static final class CppProxy extends NewsChannelRepository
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
