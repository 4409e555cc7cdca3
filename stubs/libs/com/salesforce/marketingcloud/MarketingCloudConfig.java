// Stand-in for the Salesforce Marketing Cloud SDK's configuration (com.salesforce.marketingcloud).
package com.salesforce.marketingcloud;

import android.content.Context;

import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;

/** The settings given to MarketingCloudSdk.init, made with builder(). */
public final class MarketingCloudConfig {
    private final String applicationId;
    private final String accessToken;
    private final String mid;
    private final String senderId;
    private final String marketingCloudServerUrl;
    private final boolean inboxEnabled;
    private final boolean analyticsEnabled;
    private final boolean piAnalyticsEnabled;
    private final boolean geofencingEnabled;
    private final NotificationCustomizationOptions notificationCustomizationOptions;

    private MarketingCloudConfig(Builder builder) {
        this.applicationId = builder.applicationId;
        this.accessToken = builder.accessToken;
        this.mid = builder.mid;
        this.senderId = builder.senderId;
        this.marketingCloudServerUrl = builder.marketingCloudServerUrl;
        this.inboxEnabled = builder.inboxEnabled;
        this.analyticsEnabled = builder.analyticsEnabled;
        this.piAnalyticsEnabled = builder.piAnalyticsEnabled;
        this.geofencingEnabled = builder.geofencingEnabled;
        this.notificationCustomizationOptions = builder.notificationCustomizationOptions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String applicationId() {
        return applicationId;
    }

    public static final class Builder {
        private String applicationId;
        private String accessToken;
        private String mid;
        private String senderId;
        private String marketingCloudServerUrl;
        private boolean inboxEnabled;
        private boolean analyticsEnabled;
        private boolean piAnalyticsEnabled;
        private boolean geofencingEnabled;
        private NotificationCustomizationOptions notificationCustomizationOptions;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setMid(String mid) {
            this.mid = mid;
            return this;
        }

        public Builder setSenderId(String senderId) {
            this.senderId = senderId;
            return this;
        }

        public Builder setMarketingCloudServerUrl(String marketingCloudServerUrl) {
            this.marketingCloudServerUrl = marketingCloudServerUrl;
            return this;
        }

        public Builder setInboxEnabled(boolean inboxEnabled) {
            this.inboxEnabled = inboxEnabled;
            return this;
        }

        public Builder setAnalyticsEnabled(boolean analyticsEnabled) {
            this.analyticsEnabled = analyticsEnabled;
            return this;
        }

        public Builder setPiAnalyticsEnabled(boolean piAnalyticsEnabled) {
            this.piAnalyticsEnabled = piAnalyticsEnabled;
            return this;
        }

        public Builder setGeofencingEnabled(boolean geofencingEnabled) {
            this.geofencingEnabled = geofencingEnabled;
            return this;
        }

        public Builder setNotificationCustomizationOptions(NotificationCustomizationOptions options) {
            this.notificationCustomizationOptions = options;
            return this;
        }

        /** The SDK checks the required fields here; so does this replacement. */
        public MarketingCloudConfig build(Context context) {
            if (applicationId == null || applicationId.isEmpty()) {
                throw new IllegalStateException("applicationId is required");
            }
            if (marketingCloudServerUrl == null || marketingCloudServerUrl.isEmpty()) {
                throw new IllegalStateException("marketingCloudServerUrl is required");
            }
            return new MarketingCloudConfig(this);
        }
    }
}
