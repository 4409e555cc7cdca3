/*
 * Takes a category id and forwards it unchanged to the native getList on the nested CppProxy,
 * which returns a Response together with a list of Category. CppProxy holds a nonzero nativeRef
 * that _djinni_private_destroy frees once.
 */
package com.brisatia.systemservices;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SubcategorySystemService {
    public static SubcategorySystemServiceGetListData getList(long categoryId) {
        return CppProxy.getList(categoryId);
    }

    private static final class CppProxy extends SubcategorySystemService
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
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            // Runs after the release, so the superclass finalize still happens even when the
            // handle was already freed earlier.
            super.finalize();
        }
        public static native SubcategorySystemServiceGetListData getList(long categoryId);
        private native void nativeDestroy(long nativeRef);
    }
}
