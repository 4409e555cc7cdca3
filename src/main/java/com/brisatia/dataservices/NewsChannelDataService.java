/*
 * Stores NewsChannel records and their follow and notify flags, ordering weight, last-viewed time
 * and unread counts. Each static call is passed with its arguments unchanged to a static native
 * method in the nested CppProxy. Two lookup keys appear: a plain id used by update, findById and
 * removeById, and a newsChannelId used by the setters and the ByNewsChannelId lookup and removal.
 * Callers must pass whichever one each method names. CppProxy also owns a native handle that is
 * released at most once.
 */
package com.brisatia.dataservices;

import com.brisatia.domain.NewsChannel;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NewsChannelDataService {
    public static void truncate() {
        CppProxy.truncate();
    }
    /**
     * Returns the long produced by the native insert; Java neither checks it nor stores it.
     */
    public static long insert(NewsChannel entity) {
        return CppProxy.insert(entity);
    }
    public static void update(long id, NewsChannel entity) {
        CppProxy.update(id, entity);
    }
    public static NewsChannel findById(long id) {
        return CppProxy.findById(id);
    }
    /**
     * The following flag selects which channels come back; any ordering is done on the native
     * side, and this method does not sort.
     */
    public static ArrayList<NewsChannel> findAllByFollowingOrderByWeight(boolean following) {
        return CppProxy.findAllByFollowingOrderByWeight(following);
    }
    public static void removeById(long id) {
        CppProxy.removeById(id);
    }
    public static void setFollowingByNewsChannelId(long newsChannelId, boolean following) {
        CppProxy.setFollowingByNewsChannelId(newsChannelId, following);
    }
    public static void setNotifyByNewsChannelId(long newsChannelId, boolean notify) {
        CppProxy.setNotifyByNewsChannelId(newsChannelId, notify);
    }
    public static void setWeightByNewsChannelId(long newsChannelId, int weight) {
        CppProxy.setWeightByNewsChannelId(newsChannelId, weight);
    }
    /**
     * The Date is handed over as an object; any conversion to its stored form happens natively.
     */
    public static void setViewedAtByNewsChannelId(long newsChannelId, Date viewedAt) {
        CppProxy.setViewedAtByNewsChannelId(newsChannelId, viewedAt);
    }
    public static void setAmountUnreadByNewsChannelId(long newsChannelId, int amountUnread) {
        CppProxy.setAmountUnreadByNewsChannelId(newsChannelId, amountUnread);
    }
    /**
     * The total is computed natively; Java does not sum per-channel values.
     */
    public static int getTotalAmountUnread() {
        return CppProxy.getTotalAmountUnread();
    }
    public static boolean hasChannels() {
        return CppProxy.hasChannels();
    }
    /**
     * Takes newsChannelId, not the id used by removeById, so the two removals are not
     * interchangeable.
     */
    public static void removeByNewsChannelId(long newsChannelId) {
        CppProxy.removeByNewsChannelId(newsChannelId);
    }
    public static NewsChannel findByNewsChannelId(long newsChannelId) {
        return CppProxy.findByNewsChannelId(newsChannelId);
    }

    private static final class CppProxy extends NewsChannelDataService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejecting zero means nativeDestroy is only ever given a handle that was actually
            // set.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // getAndSet makes release happen once: the first caller sees false and destroys, and
            // every later caller sees true and skips.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // A fallback for proxies never destroyed explicitly; it reuses the same guard, so an
            // earlier explicit destroy makes this a no-op.
            _djinni_private_destroy();
            super.finalize();
        }

        public static native void truncate();

        public static native long insert(NewsChannel entity);

        public static native void update(long id, NewsChannel entity);

        public static native NewsChannel findById(long id);

        public static native ArrayList<NewsChannel> findAllByFollowingOrderByWeight(boolean following);

        public static native void removeById(long id);

        public static native void setFollowingByNewsChannelId(long newsChannelId, boolean following);

        public static native void setNotifyByNewsChannelId(long newsChannelId, boolean notify);

        public static native void setWeightByNewsChannelId(long newsChannelId, int weight);

        public static native void setViewedAtByNewsChannelId(long newsChannelId, Date viewedAt);

        public static native void setAmountUnreadByNewsChannelId(long newsChannelId, int amountUnread);

        public static native int getTotalAmountUnread();

        public static native boolean hasChannels();

        public static native void removeByNewsChannelId(long newsChannelId);

        public static native NewsChannel findByNewsChannelId(long newsChannelId);

        /**
         * Instance native, so it gets both this proxy and the handle to free.
         */
        private native void nativeDestroy(long nativeRef);
    }
}
