package com.brisatia.systemservices;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static radio lookups that pass straight through to native methods on the nested CppProxy. The
 * calls cover categories with a featured channel, the channels for a category id, and one channel
 * by id. Each result comes back in its own holder class.
 */
public abstract class RadioSystemService {
    /**
     * Receives the featured channel and the categories.
     */
    public static RadioSystemServiceGetCategoriesData getCategories() {
        return CppProxy.getCategories();
    }

    /**
     * categoryId reaches the native call unchanged, because no range or zero check happens on the
     * Java side.
     */
    public static RadioSystemServiceGetChannelsByCategoryData getChannelsByCategory(long categoryId) {
        return CppProxy.getChannelsByCategory(categoryId);
    }

    public static RadioSystemServiceGetChannelData getChannelById(long channelId) {
        return CppProxy.getChannelById(channelId);
    }

    private static final class CppProxy extends RadioSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // The AtomicBoolean makes release idempotent across threads: repeated or concurrent
            // calls still reach nativeDestroy only once.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        /**
         * Receives the featured channel and the categories.
         */
        public static native RadioSystemServiceGetCategoriesData getCategories();
        public static native RadioSystemServiceGetChannelsByCategoryData getChannelsByCategory(long categoryId);
        public static native RadioSystemServiceGetChannelData getChannelById(long channelId);
        private native void nativeDestroy(long nativeRef);
    }
}
