package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.RadioChannel;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All calls are static native methods that return a result holder, so no instance is needed.
 */
public abstract class RadioSystemService {

    public static native RadioSystemServiceGetCategoriesData getCategories();

    public static native RadioSystemServiceGetChannelsByCategoryData getChannelsByCategory(long categoryId);

    /**
     * Takes a whole RadioChannel rather than an id, unlike getChannelById.
     */
    public static native RadioSystemServiceGetChannelNowPlayingData getChannelNowPlaying(RadioChannel channel);

    public static native RadioSystemServiceGetChannelData getChannelById(long channelId);

    public static final class CppProxy extends RadioSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws before it can be stored or registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long _nativeRef);
    }
}
