// Stand-in for the Salesforce Marketing Cloud SDK's push manager
// (com.salesforce.marketingcloud.messages.push).
package com.salesforce.marketingcloud.messages.push;

/** Holds the device's push token. */
public final class PushMessageManager {
    private volatile String pushToken;

    public void setPushToken(String token) {
        this.pushToken = token;
    }

    public String getPushToken() {
        return pushToken;
    }
}
