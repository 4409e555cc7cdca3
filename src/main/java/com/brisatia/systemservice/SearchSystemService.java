package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SearchSystemService {

    /**
     * Takes category as a long here, but grouped takes an int. A category id above
     * Integer.MAX_VALUE therefore cannot be passed to grouped.
     */
    public static native SearchSystemServiceSearchData search(String order, String direction, ArrayList<String> filterList, long category, boolean unreleased, int max, int offset);

    public static native SearchSystemServiceGroupedData grouped(String str, int category);

    public static final class CppProxy extends SearchSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejects a zero handle before it is stored or registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long _nativeRef);
    }
}
