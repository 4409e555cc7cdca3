/*
 * Fetches the subcategories of one category through ApiClient and returns them, with the server
 * Response, as Category records. CppProxy holds a nonzero native reference.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.Category;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SubcategorySystemService {

    public static SubcategorySystemServiceGetListData getList(long categoryId) {
        // The id goes straight into the path, so category 12 requests
        // /categories/12/subcategories.
        ApiClient.Result result = ApiClient.get("/categories/" + categoryId + "/subcategories");
        // The records are read from the answer's list array.
        return new SubcategorySystemServiceGetListData(result.response,
                RecordJson.listFromJson(result.data.optJSONArray("list"), Category.class));
    }

    public static final class CppProxy extends SubcategorySystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero reference throws before the proxy stores it or registers itself.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long _nativeRef);
    }
}
