// Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which no
// registry serves: only the members the app calls. It holds the configuration, the push token and
// the contact registration in memory and talks to no server.
package com.salesforce.marketingcloud;

import android.content.Context;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.registration.RegistrationManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK singleton: init stores the configuration and reports the result to the listener;
 * requestSdk hands the instance to its listener once init has run, or as soon as it does.
 */
public final class MarketingCloudSdk {
    private static MarketingCloudSdk instance;
    private static final List<WhenReadyListener> pending = new ArrayList<>();
    private static MCLogListener logListener;

    private final MarketingCloudConfig config;
    private final PushMessageManager pushMessageManager = new PushMessageManager();
    private final RegistrationManager registrationManager = new RegistrationManager();

    private MarketingCloudSdk(MarketingCloudConfig config) {
        this.config = config;
    }

    public static void setLogListener(MCLogListener listener) {
        logListener = listener;
    }

    public static void init(Context context, MarketingCloudConfig config, InitializationListener listener) {
        List<WhenReadyListener> ready;
        MarketingCloudSdk sdk;
        synchronized (MarketingCloudSdk.class) {
            if (instance == null || instance.config != config) {
                instance = new MarketingCloudSdk(config);
            }
            sdk = instance;
            ready = new ArrayList<>(pending);
            pending.clear();
        }
        if (logListener != null) {
            logListener.out(MCLogListener.INFO, "MarketingCloudSdk", "init " + config.applicationId(), null);
        }
        // Reports SUCCESS at once on the calling thread; the SDK finishes init in the background
        // and reports the actual outcome later.
        if (listener != null) {
            listener.complete(new InitializationStatus(InitializationStatus.Status.SUCCESS));
        }
        for (WhenReadyListener each : ready) {
            each.ready(sdk);
        }
    }

    public static void requestSdk(WhenReadyListener listener) {
        MarketingCloudSdk sdk;
        synchronized (MarketingCloudSdk.class) {
            sdk = instance;
            if (sdk == null) {
                pending.add(listener);
                return;
            }
        }
        listener.ready(sdk);
    }

    public MarketingCloudConfig getMarketingCloudConfig() {
        return config;
    }

    public PushMessageManager getPushMessageManager() {
        return pushMessageManager;
    }

    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }

    /** A summary of the state, as the SDK reports it for logs. */
    public JSONObject getSdkState() {
        JSONObject state = new JSONObject();
        try {
            state.put("applicationId", config.applicationId());
            state.put("pushToken", pushMessageManager.getPushToken());
            state.put("contactKey", registrationManager.getContactKey());
        } catch (JSONException e) {
            // put with a string key never throws here
        }
        return state;
    }

    public interface InitializationListener {
        void complete(InitializationStatus status);
    }

    public interface WhenReadyListener {
        void ready(MarketingCloudSdk sdk);
    }
}
