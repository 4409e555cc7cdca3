// Stand-in for the Salesforce Marketing Cloud SDK's init result (com.salesforce.marketingcloud).
package com.salesforce.marketingcloud;

/** The result init reports: a status and the reasons for a degraded start. */
public final class InitializationStatus {
    public enum Status {
        SUCCESS,
        COMPLETED_WITH_DEGRADED_FUNCTIONALITY,
        FAILED
    }

    private final Status status;

    InitializationStatus(Status status) {
        this.status = status;
    }

    public Status status() {
        return status;
    }

    /** Location features are never turned on here, so they can't fail. */
    public boolean locationsError() {
        return false;
    }

    /** The Google Play services status code; 0 is ConnectionResult.SUCCESS. */
    public int playServicesStatus() {
        return 0;
    }

    public boolean messagingPermissionError() {
        return false;
    }

    @Override
    public String toString() {
        return "InitializationStatus{status=" + status + "}";
    }
}
