/*
 * Records Purchase entries and their upload state through static methods that forward unchanged to
 * static natives on the nested CppProxy. Entries are reached by numeric id, by a String orderId,
 * or by a String type. Pending ones can be listed with findAllNotUploaded, optionally filtered by
 * type, and marked with setUploadedById. CppProxy's native handle is released at most once.
 */
package com.brisatia.dataservices;

import com.brisatia.domain.Purchase;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PurchaseDataService {
    public static void truncate() {
        CppProxy.truncate();
    }
    public static void insert(Purchase entity) {
        CppProxy.insert(entity);
    }
    public static void removeById(long id) {
        CppProxy.removeById(id);
    }
    public static ArrayList<Purchase> findAllNotUploaded() {
        return CppProxy.findAllNotUploaded();
    }
    /**
     * type is passed as given; how it is matched is decided natively.
     */
    public static ArrayList<Purchase> findAllNotUploadedByType(String type) {
        return CppProxy.findAllNotUploadedByType(type);
    }
    /**
     * The lookup key here is a String orderId, unlike the numeric id the other single-record
     * methods use.
     */
    public static Purchase findByOrderId(String orderId) {
        return CppProxy.findByOrderId(orderId);
    }
    public static void setUploadedById(long id, boolean uploaded) {
        CppProxy.setUploadedById(id, uploaded);
    }
    /**
     * Deletes by type in a single native call, not one row at a time from Java.
     */
    public static void removeByType(String type) {
        CppProxy.removeByType(type);
    }

    private static final class CppProxy extends PurchaseDataService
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
            // getAndSet lets only the first caller run nativeDestroy.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native void truncate();

        public static native void insert(Purchase entity);

        public static native void removeById(long id);

        public static native ArrayList<Purchase> findAllNotUploaded();

        public static native ArrayList<Purchase> findAllNotUploadedByType(String type);

        public static native Purchase findByOrderId(String orderId);

        public static native void setUploadedById(long id, boolean uploaded);

        public static native void removeByType(String type);

        private native void nativeDestroy(long nativeRef);
    }
}
