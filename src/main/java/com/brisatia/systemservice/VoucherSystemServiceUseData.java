/*
 * Holds only the API response from a voucher use call, because that POST maps no voucher; the
 * field is set once and read through getResponse.
 */
package com.brisatia.systemservice;

/**
 * Result of a voucher operation.
 */
public final class VoucherSystemServiceUseData {

    final com.brisatia.domain.Response mResponse;

    public VoucherSystemServiceUseData(
            com.brisatia.domain.Response response) {
        this.mResponse = response;
    }

    public com.brisatia.domain.Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "VoucherSystemServiceUseData{" +
                "mResponse=" + mResponse +
        "}";
    }

}
