// Stand-in for the Salesforce Marketing Cloud SDK's contact registration
// (com.salesforce.marketingcloud.registration).
package com.salesforce.marketingcloud.registration;

import java.util.HashMap;
import java.util.Map;

/** The contact key and attributes of this device's contact; changes go through edit() and commit(). */
public final class RegistrationManager {
    private String contactKey;
    private final Map<String, String> attributes = new HashMap<>();

    public synchronized String getContactKey() {
        return contactKey;
    }

    public Editor edit() {
        return new Editor();
    }

    /** Collects changes and applies them all at commit. */
    public final class Editor {
        private String newContactKey;
        private final Map<String, String> newAttributes = new HashMap<>();

        public Editor setContactKey(String key) {
            this.newContactKey = key;
            return this;
        }

        public Editor setAttribute(String key, String value) {
            newAttributes.put(key, value);
            return this;
        }

        public boolean commit() {
            synchronized (RegistrationManager.this) {
                if (newContactKey != null) {
                    contactKey = newContactKey;
                }
                attributes.putAll(newAttributes);
            }
            // commit always returns true here and only keeps the change in memory, while the SDK's
            // commit also sends the registration to Marketing Cloud.
            return true;
        }
    }
}
