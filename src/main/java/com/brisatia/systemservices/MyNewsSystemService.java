/*
 * Manages MyNewsItem data by sending each public static call to the matching static native method
 * on the private CppProxy. These calls add an item, remove by a list of ids, refresh the list,
 * step to the next or previous item, and delete files or records. Calls that return a value hand
 * back the native result as is; the void calls report nothing to Java callers. The proxy instance
 * holds a non-zero native handle that is released at most once.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.MyNewsItem;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MyNewsSystemService {
    /**
     * Add @see MyNewsItem by id.
     */
    public static MyNewsSystemServiceAddData add(long newsItemId, String token) {
        // Takes the item id together with a token; the result holds a Response and an added flag.
        return CppProxy.add(newsItemId, token);
    }

    /**
     * Remove @see MyNewsItem entries by a list of ids.
     */
    public static MyNewsSystemServiceRemoveData removeByList(ArrayList<Long> newsItemIds, String token) {
        // newsItemIds holds boxed Long values and is passed through as is, with no null or
        // duplicate filtering in Java.
        return CppProxy.removeByList(newsItemIds, token);
    }

    /**
     * Update the list of @see MyNewsItem
     */
    public static MyNewsSystemServiceUpdateListData updateList(String query) {
        // Needs only a query string, unlike add and removeByList, which also take a token.
        return CppProxy.updateList(query);
    }

    /**
     * Gets next @see MyNewsItem by id.
     */
    public static MyNewsItem getNextByNewsItemId(long newsItemId) {
        // The native result is returned with no null check on the Java side.
        return CppProxy.getNextByNewsItemId(newsItemId);
    }

    /**
     * Gets previous @see MyNewsItem by id.
     */
    public static MyNewsItem getPreviousByNewsItemId(long newsItemId) {
        return CppProxy.getPreviousByNewsItemId(newsItemId);
    }

    /**
     * Removes files of the @see MyNewsItem by id.
     */
    public static void removeFilesByNewsItemId(long newsItemId) {
        // This and the removal calls below return void, so a caller gets no success signal from
        // them.
        CppProxy.removeFilesByNewsItemId(newsItemId);
    }

    /**
     * Removes all data of the @see MyNewsItem by id.
     */
    public static void removeAllByNewsItemId(long newsItemId) {
        CppProxy.removeAllByNewsItemId(newsItemId);
    }

    /**
     * Removes all data about @see MyNewsItem.
     */
    public static void removeAll() {
        CppProxy.removeAll();
    }

    private static final class CppProxy extends MyNewsSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected, so nativeRef is non-zero in every constructed proxy.
            if (nativeRef == 0)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // The atomic getAndSet lets exactly one caller run nativeDestroy; repeated calls and
            // the later finalize see true and return.
            if (!destroyed.getAndSet(true))
                nativeDestroy(nativeRef);
        }
        /**
         * Garbage collection reaches the same guarded release, and the superclass finalizer still
         * runs after it.
         */
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        private native void nativeDestroy(long nativeRef);

        public static native MyNewsSystemServiceAddData add(long newsItemId, String token);
        public static native MyNewsSystemServiceRemoveData removeByList(ArrayList<Long> newsItemIds, String token);
        public static native MyNewsSystemServiceUpdateListData updateList(String query);
        public static native MyNewsItem getNextByNewsItemId(long newsItemId);
        public static native MyNewsItem getPreviousByNewsItemId(long newsItemId);
        public static native void removeFilesByNewsItemId(long newsItemId);
        public static native void removeAllByNewsItemId(long newsItemId);
        public static native void removeAll();
    }
}
