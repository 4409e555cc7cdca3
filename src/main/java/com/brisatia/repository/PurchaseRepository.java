/*
 * Holds in-app purchases in the purchase table until they reach the API. insert adds a row,
 * findAllNotUploaded lists every unsent one, and setUploadedById flags each one after it is sent.
 * findByOrderId finds a purchase by its order id, and truncate clears the table.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Purchase;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Local table of in-app purchases, kept until each is uploaded to the API.
 */
public abstract class PurchaseRepository {
    public static void truncate() {
        LocalDatabase.delete("purchase", null);
    }

    public static void insert(Purchase purchase) {
        LocalDatabase.insert("purchase", purchase);
    }

    public static ArrayList<Purchase> findAllNotUploaded() {
        // Ordered by id, so purchases are returned, and can be sent, in the order they were
        // inserted.
        return LocalDatabase.query(Purchase.class, "SELECT * FROM purchase WHERE uploaded = 0 ORDER BY id");
    }

    /**
     * A purchase with id 0 when none has that order id.
     */
    public static Purchase findByOrderId(String orderId) {
        // The order id is bound as a parameter; if it occurs twice, the row with the lowest id
        // wins.
        return LocalDatabase.first(Purchase.class, "SELECT * FROM purchase WHERE orderId = ? ORDER BY id", orderId);
    }

    public static void setUploadedById(long id, boolean uploaded) {
        // Setting true drops the purchase from findAllNotUploaded; setting false puts it back.
        LocalDatabase.set("purchase", "uploaded", uploaded, "id = ?", id);
    }

    /**
     * Proxy over a non-zero native handle, registered for native release.
     */
    public static final class CppProxy extends PurchaseRepository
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
