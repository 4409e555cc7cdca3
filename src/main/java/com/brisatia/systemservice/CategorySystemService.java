/*
 * Fetches the category list with one GET request to /categories and returns the server response
 * with the parsed categories. Nothing is stored locally.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.Category;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Category system service.
 *
 */
public abstract class CategorySystemService {

    public static CategorySystemServiceGetListData getList() {
        ApiClient.Result result = ApiClient.get("/categories");
        // The list is parsed from the "list" key whatever the response says, so callers should
        // check the response before trusting the list.
        return new CategorySystemServiceGetListData(result.response,
                RecordJson.listFromJson(result.data.optJSONArray("list"), Category.class));
    }

    public static final class CppProxy extends CategorySystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero reference is refused before it is registered with NativeObjectManager.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
