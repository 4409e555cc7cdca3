/*
 * Runs voucher checks and redemptions against the remote API. The public static check and use
 * forward to CppProxy, which sends the request through ApiClient and wraps the reply in
 * VoucherSystemServiceCheckData or VoucherSystemServiceUseData. A CppProxy instance also owns a
 * native handle, which it releases once through an atomic flag.
 */
package com.brisatia.systemservice;

import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.Voucher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Checks to see if a Voucher is available and usable
 */
public abstract class VoucherSystemService {
    public static VoucherSystemServiceCheckData check(String voucherCode) {
        return CppProxy.check(voucherCode);
    }

    public static VoucherSystemServiceUseData use(String voucherCode, long checkoutId, long orderId) {
        return CppProxy.use(voucherCode, checkoutId, orderId);
    }

    private static final class CppProxy extends VoucherSystemService
    {
        private final long nativeRef;
        /**
         * Flipped by getAndSet, so nativeDestroy runs at most once, even if
         * _djinni_private_destroy is called directly and again from finalize.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        public static VoucherSystemServiceCheckData check(String voucherCode) {
            ApiClient.Result result = ApiClient.get("/vouchers/check?code=" + encode(voucherCode));
            // optJSONObject yields null instead of throwing when the reply has no voucher object.
            return new VoucherSystemServiceCheckData(result.response,
                    RecordJson.fromJson(result.data.optJSONObject("voucher"), Voucher.class));
        }

        /**
         * The voucher screen passes the plan the check answered and the customer's id.
         */
        public static VoucherSystemServiceUseData use(String voucherCode, long checkoutId, long orderId) {
            // A null code is sent as an empty string; checkoutId is sent under subscriptionPlanId
            // and orderId under customerId.
            ApiClient.Result result = ApiClient.post("/vouchers/use",
                    ApiClient.body("code", voucherCode == null ? "" : voucherCode, "subscriptionPlanId", checkoutId, "customerId", orderId));
            return new VoucherSystemServiceUseData(result.response);
        }

        private static String encode(String text) {
            try {
                // Null becomes empty and surrounding whitespace is trimmed before encoding, so "
                // AB 12 " is sent as AB+12.
                return URLEncoder.encode(text == null ? "" : text.trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every JVM must support UTF-8, so this only turns the checked exception into an
                // unchecked one.
                throw new IllegalStateException(e);
            }
        }
    }
}
