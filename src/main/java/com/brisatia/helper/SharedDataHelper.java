package com.brisatia.helper;

import com.brisatia.core.RecordJson;
import com.brisatia.data.SharedData;
import com.brisatia.domain.Customer;
import com.brisatia.domain.LastProduct;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductSeason;
import com.brisatia.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static facade whose every public method forwards to the matching method in CppProxy, unchanged
 * and in the same argument order. It holds no state of its own; CppProxy keeps the values in
 * SharedData. Being abstract, it is never instantiated directly.
 */
public abstract class SharedDataHelper {

    /**
     * Each setter and getter pair is plain pass-through. Any validation, defaulting or persistence
     * happens in CppProxy, not here.
     */
    public static void setUpdateEmailSkip(boolean skip) {
        CppProxy.setUpdateEmailSkip(skip);
    }
    public static boolean getUpdateEmailSkip() {
        return CppProxy.getUpdateEmailSkip();
    }
    public static void setTheme(String theme_in) {
        CppProxy.setTheme(theme_in);
    }
    public static String getTheme() {
        return CppProxy.getTheme();
    }
    public static void setPlayerRewindTime(int time) {
        CppProxy.setPlayerRewindTime(time);
    }
    public static int getPlayerRewindTime() {
        return CppProxy.getPlayerRewindTime();
    }
    public static void setPlayerFowardTime(int time) {
        CppProxy.setPlayerFowardTime(time);
    }
    public static int getPlayerFowardTime() {
        return CppProxy.getPlayerFowardTime();
    }
    public static void setPlayerSpeedValue(float speed) {
        CppProxy.setPlayerSpeedValue(speed);
    }
    public static float getPlayerSpeedValue() {
        return CppProxy.getPlayerSpeedValue();
    }
    public static void setStartOnKidsMode(boolean kidsMode_in) {
        CppProxy.setStartOnKidsMode(kidsMode_in);
    }
    public static boolean getStartOnKidsMode() {
        return CppProxy.getStartOnKidsMode();
    }
    public static void setDownloadOnlyOnWifi(boolean downloadOnlyWifi_in) {
        CppProxy.setDownloadOnlyOnWifi(downloadOnlyWifi_in);
    }
    public static boolean getDownloadOnlyOnWifi() {
        return CppProxy.getDownloadOnlyOnWifi();
    }
    public static void setIsFirstOpen(boolean firstOpen_in) {
        CppProxy.setIsFirstOpen(firstOpen_in);
    }
    public static boolean getIsFirstOpen() {
        return CppProxy.getIsFirstOpen();
    }
    public static void setReaderSettings(String readerSettings_in) {
        CppProxy.setReaderSettings(readerSettings_in);
    }
    public static String getReaderSettings() {
        return CppProxy.getReaderSettings();
    }
    public static void setPushNotificationToken(String fcmToken_in) {
        CppProxy.setPushNotificationToken(fcmToken_in);
    }
    public static String getPushNotificationToken() {
        return CppProxy.getPushNotificationToken();
    }
    public static void setPushNotificationSent(boolean fcmTokenSent_in) {
        CppProxy.setPushNotificationSent(fcmTokenSent_in);
    }
    public static boolean getPushNotificationSent() {
        return CppProxy.getPushNotificationSent();
    }
    public static void setFirebasePushNotificationToken(String fcmToken_in) {
        CppProxy.setFirebasePushNotificationToken(fcmToken_in);
    }
    public static String getFirebasePushNotificationToken() {
        return CppProxy.getFirebasePushNotificationToken();
    }
    /**
     * Setting and storing are separate calls. This wrapper never calls storeCustomer on its own,
     * so callers that need the stored copy updated must call it explicitly after this.
     */
    public static void setCustomer(Customer customer_in) {
        CppProxy.setCustomer(customer_in);
    }
    public static Customer getCustomer() {
        return CppProxy.getCustomer();
    }
    /**
     * Takes no argument and acts on whatever customer CppProxy currently holds, so call
     * setCustomer first.
     */
    public static void storeCustomer() {
        CppProxy.storeCustomer();
    }
    public static void setMarketplace(String marketplace_in) {
        CppProxy.setMarketplace(marketplace_in);
    }
    public static String getMarketplace() {
        return CppProxy.getMarketplace();
    }
    /**
     * Like storeCustomer, this acts on the value last passed to setMarketplace rather than taking
     * one.
     */
    public static void storeMarketplace() {
        CppProxy.storeMarketplace();
    }
    public static void setLastProduct(LastProduct lastProduct_in) {
        CppProxy.setLastProduct(lastProduct_in);
    }
    public static LastProduct getLastProduct() {
        return CppProxy.getLastProduct();
    }
    /**
     * Acts on the value last passed to setLastProduct, so call that first.
     */
    public static void storeLastProduct() {
        CppProxy.storeLastProduct();
    }
    public static void setNewsDetailsFontSize(float fontSize_in) {
        CppProxy.setNewsDetailsFontSize(fontSize_in);
    }
    public static float getNewsDetailsFontSize() {
        return CppProxy.getNewsDetailsFontSize();
    }
    public static void setIsFirstNewsOpen(boolean isFirterNewsOpen_in) {
        CppProxy.setIsFirstNewsOpen(isFirterNewsOpen_in);
    }
    public static boolean getIsFirstNewsOpen() {
        return CppProxy.getIsFirstNewsOpen();
    }
    public static void setUpdateSpotlight(boolean updateSpotlight_in) {
        CppProxy.setUpdateSpotlight(updateSpotlight_in);
    }
    public static boolean getUpdateSpotlight() {
        return CppProxy.getUpdateSpotlight();
    }
    public static void setFindawaySession(String session) {
        CppProxy.setFindawaySession(session);
    }
    public static String getFindawaySession() {
        return CppProxy.getFindawaySession();
    }
    /**
     * All five arguments go to the native check as given. The three flags are positional booleans
     * of the same type, so swapping them compiles silently; keep their order aligned with the
     * native declaration.
     */
    public static boolean getEventCheckExists(String name_in, int days, boolean days_ltge, boolean days_orequal, boolean notExists_in) {
        return CppProxy.getEventCheckExists(name_in, days, days_ltge, days_orequal, notExists_in);
    }
    public static boolean hasEventCheck(String name_in) {
        return CppProxy.hasEventCheck(name_in);
    }
    public static void eventCheckRemove(String name_in) {
        CppProxy.eventCheckRemove(name_in);
    }
    public static void eventCheckRemoveAll() {
        CppProxy.eventCheckRemoveAll();
    }
    public static boolean getConsumedFirstChapterOfCatalogType(String catalogType_in) {
        return CppProxy.getConsumedFirstChapterOfCatalogType(catalogType_in);
    }
    public static void setConsumedFirstChapterOfCatalogType(String catalogType_in) {
        CppProxy.setConsumedFirstChapterOfCatalogType(catalogType_in);
    }
    public static boolean getStartConsumeOfContentType(String contentType_in) {
        return CppProxy.getStartConsumeOfContentType(contentType_in);
    }
    public static void setStartConsumeOfContentType(String contentType_in) {
        CppProxy.setStartConsumeOfContentType(contentType_in);
    }
    /**
     * Unlike the per-type variants above, this flag and the other no-argument setters below take
     * no value. The setter can only mark the flag; this wrapper offers no way to clear it.
     */
    public static boolean getConsumedFirstNews() {
        return CppProxy.getConsumedFirstNews();
    }
    public static void setConsumedFirstNews() {
        CppProxy.setConsumedFirstNews();
    }
    public static boolean getOpenedTabForContentType(String contentType_in) {
        return CppProxy.getOpenedTabForContentType(contentType_in);
    }
    public static void setOpenedTabForContentType(String contentType_in) {
        CppProxy.setOpenedTabForContentType(contentType_in);
    }
    public static boolean getFirstContentDownloaded() {
        return CppProxy.getFirstContentDownloaded();
    }
    public static void setFirstContentDownloaded() {
        CppProxy.setFirstContentDownloaded();
    }
    public static boolean getFirstContentAddedToMyProducts() {
        return CppProxy.getFirstContentAddedToMyProducts();
    }
    public static void setFirstContentAddedToMyProducts() {
        CppProxy.setFirstContentAddedToMyProducts();
    }
    public static boolean getOpenedTabNews() {
        return CppProxy.getOpenedTabNews();
    }
    public static void setOpenedTabNews() {
        CppProxy.setOpenedTabNews();
    }
    public static boolean getOpenedTabMyProducts() {
        return CppProxy.getOpenedTabMyProducts();
    }
    public static void setOpenedTabMyProducts() {
        CppProxy.setOpenedTabMyProducts();
    }
    public static void setRatingDialogFinished(boolean finished) {
        CppProxy.setRatingDialogFinished(finished);
    }
    public static boolean getRatingDialogFinished() {
        return CppProxy.getRatingDialogFinished();
    }
    /**
     * The Date object is passed straight across the native boundary. Whether a null is accepted is
     * decided on the native side.
     */
    public static void setRatingDialogOpenedAt(Date date) {
        CppProxy.setRatingDialogOpenedAt(date);
    }
    public static Date getRatingDialogOpenedAt() {
        return CppProxy.getRatingDialogOpenedAt();
    }
    public static void setSubscriptionDialogOpenedAt(Date date) {
        CppProxy.setSubscriptionDialogOpenedAt(date);
    }
    public static Date getSubscriptionDialogOpenedAt() {
        return CppProxy.getSubscriptionDialogOpenedAt();
    }
    public static void setHasFirstIdentification(boolean firstTime_in) {
        CppProxy.setHasFirstIdentification(firstTime_in);
    }
    public static boolean getHasFirstIdentification() {
        return CppProxy.getHasFirstIdentification();
    }
    /**
     * Same argument-order caution as getEventCheckExists: the two trailing flags are both booleans
     * and easy to transpose.
     */
    public static boolean getEventCheckExistsByDay(String name_in, Date date, boolean onlyDay_in, boolean notExists_in) {
        return CppProxy.getEventCheckExistsByDay(name_in, date, onlyDay_in, notExists_in);
    }
    public static boolean hasEventCheckByDay(String name_in) {
        return CppProxy.hasEventCheckByDay(name_in);
    }
    public static void eventCheckByDayRemove(String name_in) {
        CppProxy.eventCheckByDayRemove(name_in);
    }
    public static void eventCheckByDayRemoveAll() {
        CppProxy.eventCheckByDayRemoveAll();
    }
    /**
     * Like getEventCheckExistsByDay, but the check lasts for one analytics session.
     */
    public static boolean getEventCheckExistsBySession(String name_in, String sessionId, boolean onlySession_in, boolean notExists_in) {
        return CppProxy.getEventCheckExistsBySession(name_in, sessionId, onlySession_in, notExists_in);
    }
    /**
     * The chapter order ("sequence-asc" or another order key) and season chosen per product.
     */
    public static void setProductChapterOrder(long catalogId, String order) {
        CppProxy.setProductChapterOrder(catalogId, order);
    }
    public static String getProductChapterOrder(Product product) {
        return CppProxy.getProductChapterOrder(product);
    }
    public static void setProductSeason(long catalogId, long seasonId) {
        CppProxy.setProductSeason(catalogId, seasonId);
    }
    public static ProductSeason getProductSeason(Product product) {
        return CppProxy.getProductSeason(product);
    }
    public static void setAiChatVoice(String voice) {
        CppProxy.setAiChatVoice(voice);
    }
    public static String getAiChatVoice() {
        return CppProxy.getAiChatVoice();
    }
    public static void setAiChatAutoPlay(boolean autoPlay) {
        CppProxy.setAiChatAutoPlay(autoPlay);
    }
    public static boolean getAiChatAutoPlay() {
        return CppProxy.getAiChatAutoPlay();
    }
    public static void setCollectedInstallReferrer(boolean collected) {
        CppProxy.setCollectedInstallReferrer(collected);
    }
    public static boolean getCollectedInstallReferrer() {
        return CppProxy.getCollectedInstallReferrer();
    }
    public static void setAutoPlayOnlyOnWifi(boolean autoPlayOnlyWifi_in) {
        CppProxy.setAutoPlayOnlyOnWifi(autoPlayOnlyWifi_in);
    }
    public static boolean getAutoPlayOnlyOnWifi() {
        return CppProxy.getAutoPlayOnlyOnWifi();
    }
    /**
     * The return value is a long on both sides, so counts are not narrowed to int in this layer.
     * The two trailing booleans are positional and must match the native order.
     */
    public static long getEventCountByDay(String name_in, Date date, long count_in, boolean countOnly_in, boolean eqSetcount_in) {
        return CppProxy.getEventCountByDay(name_in, date, count_in, countOnly_in, eqSetcount_in);
    }
    public static void eventCountRemove(String name_in) {
        CppProxy.eventCountRemove(name_in);
    }
    public static void eventCountRemoveAll() {
        CppProxy.eventCountRemoveAll();
    }
    public static boolean getEventExpireHasExpiredByName(String name_in) {
        return CppProxy.getEventExpireHasExpiredByName(name_in);
    }
    public static boolean hasEventExpireByName(String name_in) {
        return CppProxy.hasEventExpireByName(name_in);
    }
    /**
     * The int seconds value crosses unchanged. Range checks, including for zero or negative
     * values, are not done here.
     */
    public static void setEventExpireSecondsByName(String name_in, int seconds_in) {
        CppProxy.setEventExpireSecondsByName(name_in, seconds_in);
    }
    public static void eventExpireRemove(String name_in) {
        CppProxy.eventExpireRemove(name_in);
    }
    public static void eventExpireRemoveAll() {
        CppProxy.eventExpireRemoveAll();
    }

    /**
     * Subclass that carries the implementations. The public API uses only its static methods, so
     * no instance is needed for any call above. The instance machinery below exists only for
     * objects created with a native handle.
     */
    private static final class CppProxy extends SharedDataHelper
    {
        private static final String KEY_UPDATE_EMAIL_SKIP = "update-email-skip";
        private static final String KEY_THEME = "theme";
        private static final String KEY_START_ON_KIDS_MODE = "start-on-kids-mode";
        private static final String KEY_DOWNLOAD_ONLY_ON_WIFI = "download-only-on-wifi";
        private static final String KEY_READER_SETTINGS = "reader-settings";
        private static final String KEY_PUSH_NOTIFICATION_TOKEN = "push-notification-token";
        private static final String KEY_CUSTOMER = "customer";
        private static final String KEY_MARKETPLACE = "marketplace";
        private static final String KEY_EVENT_CHECK_BY_DAY = "event-check-by-day.";
        private static final String KEY_AUTO_PLAY_ONLY_ON_WIFI = "auto-play-only-on-wifi";
        private static final String KEY_COLLECTED_INSTALL_REFERRER = "collected-install-referrer";

        /**
         * The customer and marketplace last set, which the store calls persist. They are read
         * from SharedData on first use, so after a restart they hold the stored values.
         */
        private static volatile Customer customer;
        private static volatile boolean customerLoaded;
        private static volatile String marketplace;

        /**
         * Opaque handle to the native object. It is final, so it is fixed for the proxy's lifetime
         * and released at most once through nativeDestroy.
         */
        private final long nativeRef;
        /**
         * Guards against double release: both the explicit destroy path and finalize may run for
         * the same object.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle cannot refer to a live native object. Failing fast here keeps a proxy
            // with nothing to release from ever existing.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Idempotent release. getAndSet(true) flips the flag atomically, so if two threads or the
         * finalizer race, exactly one of them sees false and calls nativeDestroy. Every other
         * caller returns without touching the handle.
         */
        public void _djinni_private_destroy()
        {
            // Check and set happen in one atomic step. A separate get followed by set would let
            // two callers both pass the check and free the handle twice.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Safety net for proxies that were never destroyed explicitly. Because of the flag, an
         * earlier explicit destroy makes this a no-op.
         */
        protected void finalize() throws Throwable
        {
            // Release the native side before chaining up, so the handle is freed even if the
            // superclass finalizer throws.
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Instance method taking the handle explicitly. It is called only from
         * _djinni_private_destroy, behind the destroyed flag.
         */
        private native void nativeDestroy(long nativeRef);

        /**
         * The declarations below must match the public wrappers above one for one in name,
         * parameter types and order. Those still declared native have no implementation yet and
         * throw UnsatisfiedLinkError at the call site.
         */
        public static void setUpdateEmailSkip(boolean skip) {
            shared().setBool(KEY_UPDATE_EMAIL_SKIP, skip);
        }
        public static boolean getUpdateEmailSkip() {
            return shared().getBool(KEY_UPDATE_EMAIL_SKIP, false);
        }
        public static void setTheme(String theme_in) {
            shared().setString(KEY_THEME, theme_in);
        }
        public static String getTheme() {
            // "" means no theme was chosen yet; the app then takes its first theme.
            return shared().getString(KEY_THEME, "");
        }
        public static native void setPlayerRewindTime(int time);
        public static native int getPlayerRewindTime();
        public static native void setPlayerFowardTime(int time);
        public static native int getPlayerFowardTime();
        public static native void setPlayerSpeedValue(float speed);
        public static native float getPlayerSpeedValue();
        public static native void setStartOnKidsMode(boolean kidsMode_in);
        public static boolean getStartOnKidsMode() {
            return shared().getBool(KEY_START_ON_KIDS_MODE, false);
        }
        public static native void setDownloadOnlyOnWifi(boolean downloadOnlyWifi_in);
        public static boolean getDownloadOnlyOnWifi() {
            // Downloads are large, so by default they wait for Wi-Fi.
            return shared().getBool(KEY_DOWNLOAD_ONLY_ON_WIFI, true);
        }
        public static native void setIsFirstOpen(boolean firstOpen_in);
        public static native boolean getIsFirstOpen();
        public static native void setReaderSettings(String readerSettings_in);
        public static String getReaderSettings() {
            return shared().getString(KEY_READER_SETTINGS, "");
        }
        public static native void setPushNotificationToken(String fcmToken_in);
        public static String getPushNotificationToken() {
            return shared().getString(KEY_PUSH_NOTIFICATION_TOKEN, "");
        }
        public static native void setPushNotificationSent(boolean fcmTokenSent_in);
        public static native boolean getPushNotificationSent();
        public static native void setFirebasePushNotificationToken(String fcmToken_in);
        public static native String getFirebasePushNotificationToken();
        public static void setCustomer(Customer customer_in) {
            customer = customer_in;
            customerLoaded = true;
        }
        public static Customer getCustomer() {
            if (!customerLoaded) {
                customer = readCustomer();
                customerLoaded = true;
            }
            return customer;
        }
        public static void storeCustomer() {
            Customer current = getCustomer();
            if (current == null) {
                shared().remove(KEY_CUSTOMER);
            } else {
                shared().setString(KEY_CUSTOMER, RecordJson.toJson(current).toString());
            }
        }
        public static void setMarketplace(String marketplace_in) {
            marketplace = marketplace_in;
        }
        public static String getMarketplace() {
            if (marketplace == null) {
                marketplace = shared().getString(KEY_MARKETPLACE, "");
            }
            return marketplace;
        }
        public static void storeMarketplace() {
            shared().setString(KEY_MARKETPLACE, getMarketplace());
        }
        public static native void setLastProduct(LastProduct lastProduct_in);
        public static native LastProduct getLastProduct();
        public static native void storeLastProduct();
        public static native void setNewsDetailsFontSize(float fontSize_in);
        public static native float getNewsDetailsFontSize();
        public static native void setIsFirstNewsOpen(boolean isFirterNewsOpen_in);
        public static native boolean getIsFirstNewsOpen();
        public static native void setUpdateSpotlight(boolean updateSpotlight_in);
        public static native boolean getUpdateSpotlight();
        public static native void setFindawaySession(String session);
        public static native String getFindawaySession();
        public static native boolean getEventCheckExists(String name_in, int days, boolean days_ltge, boolean days_orequal, boolean notExists_in);
        public static native boolean hasEventCheck(String name_in);
        public static native void eventCheckRemove(String name_in);
        public static native void eventCheckRemoveAll();
        public static native boolean getConsumedFirstChapterOfCatalogType(String catalogType_in);
        public static native void setConsumedFirstChapterOfCatalogType(String catalogType_in);
        public static native boolean getStartConsumeOfContentType(String contentType_in);
        public static native void setStartConsumeOfContentType(String contentType_in);
        public static native boolean getConsumedFirstNews();
        public static native void setConsumedFirstNews();
        public static native boolean getOpenedTabForContentType(String contentType_in);
        public static native void setOpenedTabForContentType(String contentType_in);
        public static native boolean getFirstContentDownloaded();
        public static native void setFirstContentDownloaded();
        public static native boolean getFirstContentAddedToMyProducts();
        public static native void setFirstContentAddedToMyProducts();
        public static native boolean getOpenedTabNews();
        public static native void setOpenedTabNews();
        public static native boolean getOpenedTabMyProducts();
        public static native void setOpenedTabMyProducts();
        public static native void setRatingDialogFinished(boolean finished);
        public static native boolean getRatingDialogFinished();
        public static native void setRatingDialogOpenedAt(Date date);
        public static native Date getRatingDialogOpenedAt();
        public static native void setSubscriptionDialogOpenedAt(Date date);
        public static native Date getSubscriptionDialogOpenedAt();
        public static native void setHasFirstIdentification(boolean firstTime_in);
        public static native boolean getHasFirstIdentification();
        public static boolean getEventCheckExistsByDay(String name_in, Date date, boolean onlyDay_in, boolean notExists_in) {
            String key = KEY_EVENT_CHECK_BY_DAY + name_in;
            // With onlyDay the check matches any time of the same day, otherwise the same second.
            String pattern = onlyDay_in ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
            String stamp = new SimpleDateFormat(pattern, Locale.US).format(date);
            boolean exists = stamp.equals(shared().getString(key, ""));
            // notExists asks to record the check when it is missing, so the next call the same day
            // finds it.
            if (!exists && notExists_in) {
                shared().setString(key, stamp);
            }
            return exists;
        }
        public static native boolean hasEventCheckByDay(String name_in);
        public static native void eventCheckByDayRemove(String name_in);
        public static native void eventCheckByDayRemoveAll();
        public static native void setAutoPlayOnlyOnWifi(boolean autoPlayOnlyWifi_in);
        public static boolean getAutoPlayOnlyOnWifi() {
            return shared().getBool(KEY_AUTO_PLAY_ONLY_ON_WIFI, false);
        }
        public static native long getEventCountByDay(String name_in, Date date, long count_in, boolean countOnly_in, boolean eqSetcount_in);
        public static native void eventCountRemove(String name_in);
        public static native void eventCountRemoveAll();
        public static native boolean getEventExpireHasExpiredByName(String name_in);
        public static native boolean hasEventExpireByName(String name_in);
        public static native void setEventExpireSecondsByName(String name_in, int seconds_in);
        public static native void eventExpireRemove(String name_in);
        public static native void eventExpireRemoveAll();
        public static native boolean getEventCheckExistsBySession(String name_in, String sessionId, boolean onlySession_in, boolean notExists_in);
        public static native void setProductChapterOrder(long catalogId, String order);
        public static native String getProductChapterOrder(Product product);
        public static native void setProductSeason(long catalogId, long seasonId);
        public static native ProductSeason getProductSeason(Product product);
        public static native void setAiChatVoice(String voice);
        public static native String getAiChatVoice();
        public static native void setAiChatAutoPlay(boolean autoPlay);
        public static native boolean getAiChatAutoPlay();
        public static void setCollectedInstallReferrer(boolean collected) {
            shared().setBool(KEY_COLLECTED_INSTALL_REFERRER, collected);
        }
        public static boolean getCollectedInstallReferrer() {
            return shared().getBool(KEY_COLLECTED_INSTALL_REFERRER, false);
        }

        private static SharedData shared() {
            return SharedData.shared();
        }

        /**
         * Without a stored customer this is an empty customer (no token), never null: the
         * analytics code reads the customer's fields without a check, logged in or not.
         */
        private static Customer readCustomer() {
            String json = shared().getString(KEY_CUSTOMER, "");
            JSONObject stored = null;
            if (!json.isEmpty()) {
                try {
                    stored = new JSONObject(json);
                } catch (JSONException e) {
                    // A stored customer that cannot be read is dropped: the app opens logged out.
                    Logger.e("[SharedDataHelper : readCustomer] Stored customer is not valid JSON");
                }
            }
            return RecordJson.fromJson(stored, Customer.class);
        }
    }
}
