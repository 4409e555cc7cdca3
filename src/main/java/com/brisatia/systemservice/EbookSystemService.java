/*
 * Fetches ebook file details from the API and wraps the JSON fields into result objects. It covers
 * EPUB and PDF links for a read code, and a file link with a partner item id for a requested
 * ebook; missing fields come back as empty strings or false through the opt getters.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EbookSystemService {

    public static EbookSystemServiceGetEpubFileData getEpubFile(long readCode,
            String subscriptionCode) {
        // The second argument is the customer's token in the reader's call; the API client sends
        // the logged customer's own token.
        ApiClient.Result result = ApiClient.get("/ebooks/" + readCode + "/epub");
        return new EbookSystemServiceGetEpubFileData(result.response, result.data.optString("fileUrl"),
                result.data.optString("drmFileUrl"), result.data.optBoolean("hasDrm"), result.data.optString("drmKey"));
    }

    public static EbookSystemServiceGetPdfFileData getPdfFile(long readCode,
            String subscriptionCode) {
        // Only fileUrl is read from the answer.
        ApiClient.Result result = ApiClient.get("/ebooks/" + readCode + "/pdf");
        return new EbookSystemServiceGetPdfFileData(result.response, result.data.optString("fileUrl"));
    }

    public static EbookSystemServiceRequestEbookData requestEbook(long magazineId,
            String partnerCode) {
        // partnerCode is URL-encoded as UTF-8 before it joins the query; for example, "a b&c"
        // becomes "a+b%26c".
        ApiClient.Result result = ApiClient.get("/ebooks/" + magazineId + "/request?partnerCode="
                + java.net.URLEncoder.encode(partnerCode, java.nio.charset.StandardCharsets.UTF_8));
        return new EbookSystemServiceRequestEbookData(result.response, result.data.optString("fileUrl"),
                result.data.optString("itemPartnerId"));
    }

    public static final class CppProxy extends EbookSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private final long nativeRef;

        /**
         * A native reference of zero is refused with a RuntimeException before registration, so no
         * proxy ever holds a zero reference.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
