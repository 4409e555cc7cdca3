// Stand-in for the Salesforce Marketing Cloud SDK's notification options
// (com.salesforce.marketingcloud.notifications).
package com.salesforce.marketingcloud.notifications;

/** How push notifications look: here only their small icon. */
public final class NotificationCustomizationOptions {
    private final int smallIconResId;

    private NotificationCustomizationOptions(int smallIconResId) {
        this.smallIconResId = smallIconResId;
    }

    public static NotificationCustomizationOptions create(int smallIconResId) {
        return new NotificationCustomizationOptions(smallIconResId);
    }
}
