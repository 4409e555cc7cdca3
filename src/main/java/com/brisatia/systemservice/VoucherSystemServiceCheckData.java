/*
 * Immutable pair of the API response and the voucher parsed from it, built by
 * VoucherSystemService's check; both fields are package-visible and set once in the constructor.
 */
package com.brisatia.systemservice;

/**
 * Result of a voucher check operation.
 */
public final class VoucherSystemServiceCheckData {

    final com.brisatia.domain.Response mResponse;

    final com.brisatia.domain.Voucher mVoucher;

    public VoucherSystemServiceCheckData(
            com.brisatia.domain.Response response,
            com.brisatia.domain.Voucher voucher) {
        this.mResponse = response;
        this.mVoucher = voucher;
    }

    public com.brisatia.domain.Response getResponse() {
        return mResponse;
    }

    public com.brisatia.domain.Voucher getVoucher() {
        return mVoucher;
    }

    @Override
    public String toString() {
        // Prints both fields through their own toString, so a null voucher shows as null.
        return "VoucherSystemServiceCheckData{" +
                "mResponse=" + mResponse +
                "," + "mVoucher=" + mVoucher +
        "}";
    }

}
