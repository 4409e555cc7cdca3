/*
 * Keeps the news_channel table through static LocalDatabase calls. Finders map rows to
 * NewsChannel, setters change one column of the rows matching a newsChannelId, and save writes a
 * whole channel keyed by that id. The unread counts set per channel are summed by
 * getTotalAmountUnread across every row, followed or not. The nested CppProxy only holds a handle
 * registered with NativeObjectManager.
 */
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
    public static ArrayList<NewsChannel> findAllByFollowingOrderByWeight(boolean following) {
        // Channels of equal weight are ordered by id, so the list keeps the same order from call
        // to call; the following flag is bound as a parameter.
        return LocalDatabase.query(NewsChannel.class, "SELECT * FROM news_channel WHERE following = ? ORDER BY weight, id", following);
    }

    public static NewsChannel findByNewsChannelId(long newsChannelId) {
        // If several rows share the newsChannelId, ORDER BY id makes first return the one with the
        // lowest id.
        return LocalDatabase.first(NewsChannel.class, "SELECT * FROM news_channel WHERE newsChannelId = ? ORDER BY id", newsChannelId);
    }

    /**
     * Sum of the unread counts of all channels.
     */
    public static int getTotalAmountUnread() {
        // COALESCE turns the NULL that SUM gives over an empty table into 0; unread counts of 3, 0
        // and 5 give 8.
        return (int) LocalDatabase.longFor("SELECT COALESCE(SUM(amountUnread), 0) FROM news_channel");
    }

    public static void setAmountUnreadByNewsChannelId(long newsChannelId, int amountUnread) {
        // The condition matches on newsChannelId, so every row carrying that id takes the new
        // count, and the next getTotalAmountUnread includes it.
        LocalDatabase.set("news_channel", "amountUnread", amountUnread, "newsChannelId = ?", newsChannelId);
    }

    public static void setFollowingByNewsChannelId(long newsChannelId, boolean following) {
        LocalDatabase.set("news_channel", "following", following, "newsChannelId = ?", newsChannelId);
    }

    public static void setNotifyByNewsChannelId(long newsChannelId, boolean notify) {
        LocalDatabase.set("news_channel", "notify", notify, "newsChannelId = ?", newsChannelId);
    }

    /**
     * Stores a channel from the server: updates the row of its newsChannelId, or inserts one.
     */
    public static long save(NewsChannel newsChannel) {
        return LocalDatabase.save("news_channel", newsChannel, "newsChannelId");
    }

    public static void setViewedAtByNewsChannelId(long newsChannelId, Date viewedAt) {
        LocalDatabase.set("news_channel", "viewedAt", viewedAt, "newsChannelId = ?", newsChannelId);
    }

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

        public static void nativeDestroy(long nativeRef) {
            // There is no native object behind a repository: nothing to free.
        }
    }
}
