/*
 * Persists the app's preferences, the cached customer, marketplace and last product, and several
 * kinds of event-tracking state in the SharedData key-value store. Each public static method on
 * the outer class forwards to the static method of the same name on the nested CppProxy. CppProxy
 * builds a key from a string constant, sometimes with a name or catalog id appended, and reads or
 * writes it through SharedData.shared(), with a fixed default per getter. Customer, marketplace
 * and last product are loaded lazily into static fields and written back only by the store calls.
 * Event checks, counts and expiries also record their names in a newline-separated list so that
 * their remove-all calls can delete every prefixed key.
 */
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
        // Reads false when nothing has been stored under the key yet.
        return CppProxy.getUpdateEmailSkip();
    }
    public static void setTheme(String theme_in) {
        CppProxy.setTheme(theme_in);
    }
    public static String getTheme() {
        // Falls back to an empty string when no value is stored.
        return CppProxy.getTheme();
    }
    public static void setPlayerRewindTime(int time) {
        CppProxy.setPlayerRewindTime(time);
    }
    public static int getPlayerRewindTime() {
        // Reads 30 when unset; the forward time below uses the same default under a separate key.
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
        // Reads 1f when unset, so playback starts at normal speed until a value is stored.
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
        // Reads true when unset, so downloads are limited to Wi-Fi until the user turns this off.
        return CppProxy.getDownloadOnlyOnWifi();
    }
    public static void setIsFirstOpen(boolean firstOpen_in) {
        CppProxy.setIsFirstOpen(firstOpen_in);
    }
    public static boolean getIsFirstOpen() {
        // Reads true when unset, so a fresh install reports a first open until false is stored.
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
    public static void setCustomer(Customer customer_in) {
        // Replaces only the in-memory customer and marks it as loaded, so a later getCustomer will
        // not overwrite it with the stored copy; nothing reaches SharedData until storeCustomer
        // runs.
        CppProxy.setCustomer(customer_in);
    }
    public static Customer getCustomer() {
        // The first call without a prior setCustomer reads and parses the stored JSON; later calls
        // return the cached object.
        return CppProxy.getCustomer();
    }
    /**
     * Takes no argument and acts on whatever customer CppProxy currently holds, so call
     * setCustomer first.
     */
    public static void storeCustomer() {
        // Serializes the cached customer to JSON, or removes the stored key when it is null;
        // without a prior setCustomer it first loads the stored value and writes that same value
        // back.
        CppProxy.storeCustomer();
    }
    public static void setMarketplace(String marketplace_in) {
        // Kept in memory only; passing null makes the next getMarketplace read the stored value
        // again.
        CppProxy.setMarketplace(marketplace_in);
    }
    public static String getMarketplace() {
        return CppProxy.getMarketplace();
    }
    public static void storeMarketplace() {
        // Writes the current marketplace, loading the stored one first if nothing is cached.
        CppProxy.storeMarketplace();
    }
    public static void setLastProduct(LastProduct lastProduct_in) {
        // Same lazy cache as the customer: null is a valid value here, and storeLastProduct then
        // removes the stored key.
        CppProxy.setLastProduct(lastProduct_in);
    }
    public static LastProduct getLastProduct() {
        return CppProxy.getLastProduct();
    }
    public static void storeLastProduct() {
        CppProxy.storeLastProduct();
    }
    public static void setNewsDetailsFontSize(float fontSize_in) {
        CppProxy.setNewsDetailsFontSize(fontSize_in);
    }
    public static float getNewsDetailsFontSize() {
        // Reads 0f when unset.
        return CppProxy.getNewsDetailsFontSize();
    }
    public static void setIsFirstNewsOpen(boolean isFirterNewsOpen_in) {
        CppProxy.setIsFirstNewsOpen(isFirterNewsOpen_in);
    }
    public static boolean getIsFirstNewsOpen() {
        // Reads true when unset, like the first-open flag, but under its own key.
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
    public static boolean getEventCheckExists(String name_in, int days, boolean days_ltge, boolean days_orequal, boolean notExists_in) {
        // Compares the seconds since the stored time for this name with the given span; see the
        // implementation for how the two flags pick the comparison and when the current time is
        // stored.
        return CppProxy.getEventCheckExists(name_in, days, days_ltge, days_orequal, notExists_in);
    }
    public static boolean hasEventCheck(String name_in) {
        // True as soon as a time is stored for the name, whatever its age.
        return CppProxy.hasEventCheck(name_in);
    }
    public static void eventCheckRemove(String name_in) {
        // Deletes only the stored time; the name stays in the names list, and eventCheckRemoveAll
        // then simply removes that key again.
        CppProxy.eventCheckRemove(name_in);
    }
    public static void eventCheckRemoveAll() {
        CppProxy.eventCheckRemoveAll();
    }
    public static boolean getConsumedFirstChapterOfCatalogType(String catalogType_in) {
        // The per-type flags below read false until their setter runs; their setters only ever
        // write true, and no method here clears them.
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
    public static void setRatingDialogOpenedAt(Date date) {
        // A null date removes the stored value, so the getter then returns null.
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
    public static boolean getEventCheckExistsByDay(String name_in, Date date, boolean onlyDay_in, boolean notExists_in) {
        // Compares a formatted stamp of the date, not a time span, with the one stored for this
        // name.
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
        // Stored per catalog id; the getter falls back to the product's own order and then to
        // "sequence-asc".
        CppProxy.setProductChapterOrder(catalogId, order);
    }
    public static String getProductChapterOrder(Product product) {
        return CppProxy.getProductChapterOrder(product);
    }
    public static void setProductSeason(long catalogId, long seasonId) {
        // A season id of 0 is read as no choice, so getProductSeason returns null for it.
        CppProxy.setProductSeason(catalogId, seasonId);
    }
    public static ProductSeason getProductSeason(Product product) {
        return CppProxy.getProductSeason(product);
    }
    public static void setAiChatVoice(String voice) {
        CppProxy.setAiChatVoice(voice);
    }
    public static String getAiChatVoice() {
        // Reads "female_1" when no voice has been stored.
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
    public static long getEventCountByDay(String name_in, Date date, long count_in, boolean countOnly_in, boolean eqSetcount_in) {
        // Returns the count kept for the given day; depending on the flags it only reads, adds to,
        // or replaces that count.
        return CppProxy.getEventCountByDay(name_in, date, count_in, countOnly_in, eqSetcount_in);
    }
    public static void eventCountRemove(String name_in) {
        CppProxy.eventCountRemove(name_in);
    }
    public static void eventCountRemoveAll() {
        CppProxy.eventCountRemoveAll();
    }
    public static boolean getEventExpireHasExpiredByName(String name_in) {
        // True when no expiry exists for the name, or once the current time has reached the stored
        // one.
        return CppProxy.getEventExpireHasExpiredByName(name_in);
    }
    public static boolean hasEventExpireByName(String name_in) {
        return CppProxy.hasEventExpireByName(name_in);
    }
    public static void setEventExpireSecondsByName(String name_in, int seconds_in) {
        // Stores the moment of expiry, current time plus the given seconds, and not the seconds
        // themselves.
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
        /**
         * Keys ending in a dot are prefixes: a name, content type or catalog id is appended to
         * form one key per item, while the others name a single value.
         */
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
        private static final String KEY_PLAYER_REWIND_TIME = "player-rewind-time";
        private static final String KEY_PLAYER_FORWARD_TIME = "player-forward-time";
        private static final String KEY_PLAYER_SPEED_VALUE = "player-speed-value";
        private static final String KEY_IS_FIRST_OPEN = "is-first-open";
        private static final String KEY_PUSH_NOTIFICATION_SENT = "push-notification-sent";
        private static final String KEY_FIREBASE_PUSH_NOTIFICATION_TOKEN = "firebase-push-notification-token";
        private static final String KEY_LAST_PRODUCT = "last-product";
        private static final String KEY_NEWS_DETAILS_FONT_SIZE = "news-details-font-size";
        private static final String KEY_IS_FIRST_NEWS_OPEN = "is-first-news-open";
        private static final String KEY_UPDATE_SPOTLIGHT = "update-spotlight";
        private static final String KEY_FINDAWAY_SESSION = "findaway-session";
        private static final String KEY_EVENT_CHECK = "event-check.";
        private static final String KEY_EVENT_CHECK_NAMES = "event-check-names";
        private static final String KEY_EVENT_CHECK_BY_DAY_NAMES = "event-check-by-day-names";
        private static final String KEY_EVENT_CHECK_BY_SESSION = "event-check-by-session.";
        private static final String KEY_EVENT_COUNT = "event-count.";
        private static final String KEY_EVENT_COUNT_NAMES = "event-count-names";
        private static final String KEY_EVENT_EXPIRE = "event-expire.";
        private static final String KEY_EVENT_EXPIRE_NAMES = "event-expire-names";
        private static final String KEY_CONSUMED_FIRST_CHAPTER = "consumed-first-chapter.";
        private static final String KEY_START_CONSUME = "start-consume.";
        private static final String KEY_CONSUMED_FIRST_NEWS = "consumed-first-news";
        private static final String KEY_OPENED_TAB = "opened-tab.";
        private static final String KEY_FIRST_CONTENT_DOWNLOADED = "first-content-downloaded";
        private static final String KEY_FIRST_CONTENT_ADDED_TO_MY_PRODUCTS = "first-content-added-to-my-products";
        private static final String KEY_OPENED_TAB_NEWS = "opened-tab-news";
        private static final String KEY_OPENED_TAB_MY_PRODUCTS = "opened-tab-my-products";
        private static final String KEY_RATING_DIALOG_FINISHED = "rating-dialog-finished";
        private static final String KEY_RATING_DIALOG_OPENED_AT = "rating-dialog-opened-at";
        private static final String KEY_SUBSCRIPTION_DIALOG_OPENED_AT = "subscription-dialog-opened-at";
        private static final String KEY_HAS_FIRST_IDENTIFICATION = "has-first-identification";
        private static final String KEY_PRODUCT_CHAPTER_ORDER = "product-chapter-order.";
        private static final String KEY_PRODUCT_SEASON = "product-season.";
        private static final String KEY_AI_CHAT_VOICE = "ai-chat-voice";
        private static final String KEY_AI_CHAT_AUTO_PLAY = "ai-chat-auto-play";

        /**
         * The customer and marketplace last set, which the store calls persist. They are read
         * from SharedData on first use, so after a restart they hold the stored values.
         */
        private static volatile Customer customer;
        /**
         * A separate flag is needed because null is a legitimate customer value, so the field
         * alone cannot tell an unloaded cache from an empty one.
         */
        private static volatile boolean customerLoaded;
        /**
         * Unlike the customer, the marketplace uses null itself as the not-yet-loaded mark.
         */
        private static volatile String marketplace;
        private static volatile LastProduct lastProduct;
        private static volatile boolean lastProductLoaded;

        /**
         * Handle passed in from native code; the instance members here are unused by the static
         * API.
         */
        private final long nativeRef;
        /**
         * Guards nativeDestroy so it runs at most once per object.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected at once, so every object that exists holds a nonzero
            // handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // getAndSet flips the flag atomically, so an explicit call and the finalizer cannot
            // both reach nativeDestroy.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable
        {
            // Releases the native side if no one did so explicitly, before the superclass
            // finalizer runs.
            _djinni_private_destroy();
            super.finalize();
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * The declarations below must match the public wrappers above one for one in name,
         * parameter types and order.
         */
        public static void setUpdateEmailSkip(boolean skip) {
            // Setters that write preferences go straight to SharedData; only the customer,
            // marketplace and last product pass through the cached fields.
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
        public static void setPlayerRewindTime(int time) {
            shared().setInt(KEY_PLAYER_REWIND_TIME, time);
        }
        public static int getPlayerRewindTime() {
            // 30 seconds is the middle choice the player and the settings offer.
            return shared().getInt(KEY_PLAYER_REWIND_TIME, 30);
        }
        public static void setPlayerFowardTime(int time) {
            shared().setInt(KEY_PLAYER_FORWARD_TIME, time);
        }
        public static int getPlayerFowardTime() {
            return shared().getInt(KEY_PLAYER_FORWARD_TIME, 30);
        }
        public static void setPlayerSpeedValue(float speed) {
            shared().setFloat(KEY_PLAYER_SPEED_VALUE, speed);
        }
        public static float getPlayerSpeedValue() {
            return shared().getFloat(KEY_PLAYER_SPEED_VALUE, 1f);
        }
        public static void setStartOnKidsMode(boolean kidsMode_in) {
            shared().setBool(KEY_START_ON_KIDS_MODE, kidsMode_in);
        }
        public static boolean getStartOnKidsMode() {
            return shared().getBool(KEY_START_ON_KIDS_MODE, false);
        }
        public static void setDownloadOnlyOnWifi(boolean downloadOnlyWifi_in) {
            shared().setBool(KEY_DOWNLOAD_ONLY_ON_WIFI, downloadOnlyWifi_in);
        }
        public static boolean getDownloadOnlyOnWifi() {
            // Downloads are large, so by default they wait for Wi-Fi.
            return shared().getBool(KEY_DOWNLOAD_ONLY_ON_WIFI, true);
        }
        public static void setIsFirstOpen(boolean firstOpen_in) {
            shared().setBool(KEY_IS_FIRST_OPEN, firstOpen_in);
        }
        public static boolean getIsFirstOpen() {
            return shared().getBool(KEY_IS_FIRST_OPEN, true);
        }
        public static void setReaderSettings(String readerSettings_in) {
            shared().setString(KEY_READER_SETTINGS, readerSettings_in);
        }
        public static String getReaderSettings() {
            return shared().getString(KEY_READER_SETTINGS, "");
        }
        public static void setPushNotificationToken(String fcmToken_in) {
            shared().setString(KEY_PUSH_NOTIFICATION_TOKEN, fcmToken_in);
        }
        public static String getPushNotificationToken() {
            return shared().getString(KEY_PUSH_NOTIFICATION_TOKEN, "");
        }
        public static void setPushNotificationSent(boolean fcmTokenSent_in) {
            shared().setBool(KEY_PUSH_NOTIFICATION_SENT, fcmTokenSent_in);
        }
        public static boolean getPushNotificationSent() {
            return shared().getBool(KEY_PUSH_NOTIFICATION_SENT, false);
        }
        public static void setFirebasePushNotificationToken(String fcmToken_in) {
            shared().setString(KEY_FIREBASE_PUSH_NOTIFICATION_TOKEN, fcmToken_in);
        }
        public static String getFirebasePushNotificationToken() {
            return shared().getString(KEY_FIREBASE_PUSH_NOTIFICATION_TOKEN, "");
        }
        public static void setCustomer(Customer customer_in) {
            // customer is written before customerLoaded; with both fields volatile, a thread that
            // sees the flag as true also sees this value.
            customer = customer_in;
            customerLoaded = true;
        }
        public static Customer getCustomer() {
            // Two threads may both load here on first use; each reads the same stored JSON, and
            // the last assignment wins.
            if (!customerLoaded) {
                customer = readCustomer();
                customerLoaded = true;
            }
            return customer;
        }
        public static void storeCustomer() {
            // Goes through getCustomer rather than the field, so an unloaded cache is filled
            // before anything is written.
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
            // Also reached after setMarketplace(null), which makes this call read the stored value
            // again.
            if (marketplace == null) {
                marketplace = shared().getString(KEY_MARKETPLACE, "");
            }
            return marketplace;
        }
        public static void storeMarketplace() {
            // The stored value is whatever getMarketplace returns, so storing without a prior set
            // rewrites the loaded value.
            shared().setString(KEY_MARKETPLACE, getMarketplace());
        }
        public static void setLastProduct(LastProduct lastProduct_in) {
            lastProduct = lastProduct_in;
            lastProductLoaded = true;
        }
        public static LastProduct getLastProduct() {
            if (!lastProductLoaded) {
                // An empty string means nothing is stored; otherwise the JSON goes through
                // readJson, which yields null for text it cannot parse.
                String json = shared().getString(KEY_LAST_PRODUCT, "");
                // Without a stored last product there is none (null), as the callers check.
                lastProduct = json.isEmpty() ? null : RecordJson.fromJson(readJson(json), LastProduct.class);
                // The flag is set even when the result is null, so a missing value is not looked
                // up again on every call.
                lastProductLoaded = true;
            }
            return lastProduct;
        }
        public static void storeLastProduct() {
            LastProduct current = getLastProduct();
            if (current == null) {
                shared().remove(KEY_LAST_PRODUCT);
            } else {
                shared().setString(KEY_LAST_PRODUCT, RecordJson.toJson(current).toString());
            }
        }
        public static void setNewsDetailsFontSize(float fontSize_in) {
            shared().setFloat(KEY_NEWS_DETAILS_FONT_SIZE, fontSize_in);
        }
        public static float getNewsDetailsFontSize() {
            // The news screens add this to their base sizes, so 0 keeps them as designed.
            return shared().getFloat(KEY_NEWS_DETAILS_FONT_SIZE, 0f);
        }
        public static void setIsFirstNewsOpen(boolean isFirterNewsOpen_in) {
            shared().setBool(KEY_IS_FIRST_NEWS_OPEN, isFirterNewsOpen_in);
        }
        public static boolean getIsFirstNewsOpen() {
            return shared().getBool(KEY_IS_FIRST_NEWS_OPEN, true);
        }
        public static void setUpdateSpotlight(boolean updateSpotlight_in) {
            shared().setBool(KEY_UPDATE_SPOTLIGHT, updateSpotlight_in);
        }
        public static boolean getUpdateSpotlight() {
            return shared().getBool(KEY_UPDATE_SPOTLIGHT, false);
        }
        public static void setFindawaySession(String session) {
            shared().setString(KEY_FINDAWAY_SESSION, session);
        }
        public static String getFindawaySession() {
            return shared().getString(KEY_FINDAWAY_SESSION, "");
        }
        public static boolean getEventCheckExists(String name_in, int days, boolean days_ltge, boolean days_orequal, boolean notExists_in) {
            String key = KEY_EVENT_CHECK + name_in;
            long now = System.currentTimeMillis();
            boolean exists = false;
            // Without a stored time the check fails at once; the fallback of getLong is never
            // used, because the key is known to exist.
            if (shared().has(key)) {
                // The span is counted in seconds, as the callers pass it (43200 for 12 hours).
                long elapsed = (now - shared().getLong(key, now)) / 1000L;
                // With days_ltge the check passes while the stored time is still recent; otherwise
                // it passes once enough time has gone by. Example: a time stored 50,000,000 ms ago
                // gives 50,000 seconds, so with a span of 43200, days_ltge false and days_orequal
                // true, 50000 >= 43200 passes.
                if (days_ltge) {
                    // Integer division truncates, so 43,199,999 ms counts as 43199 seconds and
                    // still passes a strict less-than test against 43200.
                    exists = days_orequal ? elapsed <= days : elapsed < days;
                } else {
                    exists = days_orequal ? elapsed >= days : elapsed > days;
                }
            }
            // When the check fails and notExists is set, the current time replaces any older one,
            // so the span starts again from now.
            if (!exists && notExists_in) {
                shared().setLong(key, now);
                // Records the name so that eventCheckRemoveAll can find this key later.
                remember(KEY_EVENT_CHECK_NAMES, name_in);
            }
            return exists;
        }
        public static boolean hasEventCheck(String name_in) {
            return shared().has(KEY_EVENT_CHECK + name_in);
        }
        public static void eventCheckRemove(String name_in) {
            shared().remove(KEY_EVENT_CHECK + name_in);
        }
        public static void eventCheckRemoveAll() {
            // Deletes every listed event-check key and then the list itself.
            removeAll(KEY_EVENT_CHECK_NAMES, KEY_EVENT_CHECK);
        }
        public static boolean getConsumedFirstChapterOfCatalogType(String catalogType_in) {
            return shared().getBool(KEY_CONSUMED_FIRST_CHAPTER + catalogType_in, false);
        }
        public static void setConsumedFirstChapterOfCatalogType(String catalogType_in) {
            shared().setBool(KEY_CONSUMED_FIRST_CHAPTER + catalogType_in, true);
        }
        public static boolean getStartConsumeOfContentType(String contentType_in) {
            return shared().getBool(KEY_START_CONSUME + contentType_in, false);
        }
        public static void setStartConsumeOfContentType(String contentType_in) {
            shared().setBool(KEY_START_CONSUME + contentType_in, true);
        }
        public static boolean getConsumedFirstNews() {
            return shared().getBool(KEY_CONSUMED_FIRST_NEWS, false);
        }
        public static void setConsumedFirstNews() {
            shared().setBool(KEY_CONSUMED_FIRST_NEWS, true);
        }
        public static boolean getOpenedTabForContentType(String contentType_in) {
            return shared().getBool(KEY_OPENED_TAB + contentType_in, false);
        }
        public static void setOpenedTabForContentType(String contentType_in) {
            shared().setBool(KEY_OPENED_TAB + contentType_in, true);
        }
        public static boolean getFirstContentDownloaded() {
            return shared().getBool(KEY_FIRST_CONTENT_DOWNLOADED, false);
        }
        public static void setFirstContentDownloaded() {
            shared().setBool(KEY_FIRST_CONTENT_DOWNLOADED, true);
        }
        public static boolean getFirstContentAddedToMyProducts() {
            return shared().getBool(KEY_FIRST_CONTENT_ADDED_TO_MY_PRODUCTS, false);
        }
        public static void setFirstContentAddedToMyProducts() {
            shared().setBool(KEY_FIRST_CONTENT_ADDED_TO_MY_PRODUCTS, true);
        }
        public static boolean getOpenedTabNews() {
            return shared().getBool(KEY_OPENED_TAB_NEWS, false);
        }
        public static void setOpenedTabNews() {
            shared().setBool(KEY_OPENED_TAB_NEWS, true);
        }
        public static boolean getOpenedTabMyProducts() {
            return shared().getBool(KEY_OPENED_TAB_MY_PRODUCTS, false);
        }
        public static void setOpenedTabMyProducts() {
            shared().setBool(KEY_OPENED_TAB_MY_PRODUCTS, true);
        }
        public static void setRatingDialogFinished(boolean finished) {
            shared().setBool(KEY_RATING_DIALOG_FINISHED, finished);
        }
        public static boolean getRatingDialogFinished() {
            return shared().getBool(KEY_RATING_DIALOG_FINISHED, false);
        }
        public static void setRatingDialogOpenedAt(Date date) {
            setDate(KEY_RATING_DIALOG_OPENED_AT, date);
        }
        public static Date getRatingDialogOpenedAt() {
            return getDate(KEY_RATING_DIALOG_OPENED_AT);
        }
        public static void setSubscriptionDialogOpenedAt(Date date) {
            setDate(KEY_SUBSCRIPTION_DIALOG_OPENED_AT, date);
        }
        public static Date getSubscriptionDialogOpenedAt() {
            return getDate(KEY_SUBSCRIPTION_DIALOG_OPENED_AT);
        }
        public static void setHasFirstIdentification(boolean firstTime_in) {
            shared().setBool(KEY_HAS_FIRST_IDENTIFICATION, firstTime_in);
        }
        public static boolean getHasFirstIdentification() {
            return shared().getBool(KEY_HAS_FIRST_IDENTIFICATION, false);
        }
        public static boolean getEventCheckExistsByDay(String name_in, Date date, boolean onlyDay_in, boolean notExists_in) {
            String key = KEY_EVENT_CHECK_BY_DAY + name_in;
            // With onlyDay the check matches any time of the same day, otherwise the same second.
            String pattern = onlyDay_in ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
            // A new formatter is made on each call because SimpleDateFormat instances are not
            // thread-safe; Locale.US keeps the digits fixed, and the default time zone decides
            // where a day begins.
            String stamp = new SimpleDateFormat(pattern, Locale.US).format(date);
            // Compares formatted text, so a stamp stored in day-only form never equals a full-time
            // stamp, and the reverse holds as well.
            boolean exists = stamp.equals(shared().getString(key, ""));
            // notExists asks to record the check when it is missing, so the next call the same day
            // finds it.
            if (!exists && notExists_in) {
                // Stores the stamp for this call, replacing one from an earlier day.
                shared().setString(key, stamp);
                remember(KEY_EVENT_CHECK_BY_DAY_NAMES, name_in);
            }
            return exists;
        }
        public static boolean hasEventCheckByDay(String name_in) {
            return shared().has(KEY_EVENT_CHECK_BY_DAY + name_in);
        }
        public static void eventCheckByDayRemove(String name_in) {
            shared().remove(KEY_EVENT_CHECK_BY_DAY + name_in);
        }
        public static void eventCheckByDayRemoveAll() {
            removeAll(KEY_EVENT_CHECK_BY_DAY_NAMES, KEY_EVENT_CHECK_BY_DAY);
        }
        public static void setAutoPlayOnlyOnWifi(boolean autoPlayOnlyWifi_in) {
            shared().setBool(KEY_AUTO_PLAY_ONLY_ON_WIFI, autoPlayOnlyWifi_in);
        }
        public static boolean getAutoPlayOnlyOnWifi() {
            return shared().getBool(KEY_AUTO_PLAY_ONLY_ON_WIFI, false);
        }
        public static long getEventCountByDay(String name_in, Date date, long count_in, boolean countOnly_in, boolean eqSetcount_in) {
            String key = KEY_EVENT_COUNT + name_in;
            // Same formatter rules as the by-day check: the local day, with ASCII digits.
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
            String stored = shared().getString(key, "");
            // Stored as "day|count"; a count from another day starts again from 0.
            long count = 0;
            // The trailing bar keeps the day prefix from matching more than a whole day stamp; a
            // value stored for any other day leaves the count at 0.
            if (stored.startsWith(day + "|")) {
                count = Long.parseLong(stored.substring(day.length() + 1));
            }
            // countOnly reads and returns the count without writing anything, even when that count
            // was reset to 0 for a new day.
            if (countOnly_in) {
                return count;
            }
            // Example: with 3 stored for today and count_in 2, adding gives 5 and replacing gives
            // 2; with only a count from yesterday, adding gives 2.
            count = eqSetcount_in ? count_in : count + count_in;
            // Rewrites the value with today's day, so a count carried over from a stale day is
            // replaced.
            shared().setString(key, day + "|" + count);
            remember(KEY_EVENT_COUNT_NAMES, name_in);
            return count;
        }
        public static void eventCountRemove(String name_in) {
            shared().remove(KEY_EVENT_COUNT + name_in);
        }
        public static void eventCountRemoveAll() {
            removeAll(KEY_EVENT_COUNT_NAMES, KEY_EVENT_COUNT);
        }
        public static boolean getEventExpireHasExpiredByName(String name_in) {
            // The has check comes first, so a missing key never falls through to the 0 default.
            String key = KEY_EVENT_EXPIRE + name_in;
            // An event never given an expiry counts as expired, so its first showing is not held back.
            return !shared().has(key) || System.currentTimeMillis() >= shared().getLong(key, 0L);
        }
        public static boolean hasEventExpireByName(String name_in) {
            return shared().has(KEY_EVENT_EXPIRE + name_in);
        }
        public static void setEventExpireSecondsByName(String name_in, int seconds_in) {
            // Multiplying by 1000L promotes the product to long, so large second counts do not
            // overflow int. Example: 3600 seconds sets an expiry 3,600,000 ms from now; a negative
            // value puts it in the past, so it counts as expired at once.
            shared().setLong(KEY_EVENT_EXPIRE + name_in, System.currentTimeMillis() + seconds_in * 1000L);
            // The name is remembered so that eventExpireRemoveAll can delete the key.
            remember(KEY_EVENT_EXPIRE_NAMES, name_in);
        }
        public static void eventExpireRemove(String name_in) {
            shared().remove(KEY_EVENT_EXPIRE + name_in);
        }
        public static void eventExpireRemoveAll() {
            removeAll(KEY_EVENT_EXPIRE_NAMES, KEY_EVENT_EXPIRE);
        }
        public static boolean getEventCheckExistsBySession(String name_in, String sessionId, boolean onlySession_in, boolean notExists_in) {
            String key = KEY_EVENT_CHECK_BY_SESSION + name_in;
            String stored = shared().getString(key, "");
            // With onlySession the check holds for this session alone, otherwise for any earlier one too.
            boolean exists = onlySession_in ? stored.equals(sessionId) : !stored.isEmpty();
            // When the check fails and notExists is set, the given session id is stored, replacing
            // an earlier one.
            if (!exists && notExists_in) {
                shared().setString(key, sessionId);
            }
            return exists;
        }
        public static void setProductChapterOrder(long catalogId, String order) {
            shared().setString(KEY_PRODUCT_CHAPTER_ORDER + catalogId, order);
        }
        public static String getProductChapterOrder(Product product) {
            // The key uses the catalog id, matching setProductChapterOrder, which receives the id
            // directly.
            String order = shared().getString(KEY_PRODUCT_CHAPTER_ORDER + product.getCatalogId(), "");
            if (order.isEmpty()) {
                // Until the customer picks an order, the product's own order applies.
                order = product.getChapterOrder();
            }
            // The final fallback applies when both the stored order and the product's own order
            // are empty.
            return order.isEmpty() ? "sequence-asc" : order;
        }
        public static void setProductSeason(long catalogId, long seasonId) {
            shared().setLong(KEY_PRODUCT_SEASON + catalogId, seasonId);
        }
        public static ProductSeason getProductSeason(Product product) {
            // 0 stands for no stored choice; the loop below never matches it, so a season whose id
            // is 0 cannot be returned.
            long seasonId = shared().getLong(KEY_PRODUCT_SEASON + product.getCatalogId(), 0L);
            for (ProductSeason season : product.getSeasons()) {
                // Returns the first season whose id matches; if the stored id is no longer among
                // the product's seasons, the loop finds nothing.
                if (seasonId != 0L && season.getSeasonId() == seasonId) return season;
            }
            // No season chosen (or it is gone from the product): all chapters are shown.
            return null;
        }
        public static void setAiChatVoice(String voice) {
            shared().setString(KEY_AI_CHAT_VOICE, voice);
        }
        public static String getAiChatVoice() {
            return shared().getString(KEY_AI_CHAT_VOICE, "female_1");
        }
        public static void setAiChatAutoPlay(boolean autoPlay) {
            shared().setBool(KEY_AI_CHAT_AUTO_PLAY, autoPlay);
        }
        public static boolean getAiChatAutoPlay() {
            return shared().getBool(KEY_AI_CHAT_AUTO_PLAY, false);
        }
        public static void setCollectedInstallReferrer(boolean collected) {
            shared().setBool(KEY_COLLECTED_INSTALL_REFERRER, collected);
        }
        public static boolean getCollectedInstallReferrer() {
            return shared().getBool(KEY_COLLECTED_INSTALL_REFERRER, false);
        }

        /**
         * Every call goes through SharedData.shared(), so nothing here keeps a reference to the
         * store.
         */
        private static SharedData shared() {
            return SharedData.shared();
        }

        /**
         * SharedData cannot list its keys, so the names of each kind of event check are kept
         * under one key, one a line, for the remove-all calls.
         */
        private static synchronized void remember(String namesKey, String name) {
            // Read, check and write form one step; synchronization on the class keeps two
            // concurrent calls from dropping each other's name.
            String names = shared().getString(namesKey, "");
            // Padding both sides with newlines matches whole lines only. Example: with the list
            // "ab" followed by "c" on the next line, the name "a" finds no match and is added.
            if (!("\n" + names + "\n").contains("\n" + name + "\n")) {
                // The first name is stored alone, so the list never starts with a newline.
                shared().setString(namesKey, names.isEmpty() ? name : names + "\n" + name);
            }
        }

        private static synchronized void removeAll(String namesKey, String prefix) {
            // Splitting an empty list yields a single empty string, which the isEmpty test skips.
            for (String name : shared().getString(namesKey, "").split("\n")) {
                if (!name.isEmpty()) shared().remove(prefix + name);
            }
            // The list is removed last, after every key it names; it shares remember's lock, so a
            // name cannot be added partway through.
            shared().remove(namesKey);
        }

        /**
         * Dates are kept as epoch milliseconds; a null date removes the value.
         */
        private static void setDate(String key, Date date) {
            // A null date removes the key, which is how getDate tells an unset value from a stored
            // epoch value of 0.
            if (date == null) {
                shared().remove(key);
            } else {
                shared().setLong(key, date.getTime());
            }
        }

        private static Date getDate(String key) {
            // Checks for the key before reading, so an unset date comes back as null instead of a
            // Date at epoch 0.
            return shared().has(key) ? new Date(shared().getLong(key, 0L)) : null;
        }

        private static JSONObject readJson(String json) {
            try {
                // The caller passes only non-empty strings; a parse failure is logged and turned
                // into null instead of an exception.
                return new JSONObject(json);
            } catch (JSONException e) {
                // A stored value that cannot be read is dropped; the record takes its defaults.
                Logger.e("[SharedDataHelper : readJson] Stored value is not valid JSON");
                return null;
            }
        }

        /**
         * Without a stored customer this is an empty customer (no token), never null: the
         * analytics code reads the customer's fields without a check, logged in or not.
         */
        private static Customer readCustomer() {
            // An empty string means no customer is stored; stored then stays null.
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
            // Both the absent case and the unparsable case hand null to RecordJson.fromJson.
            return RecordJson.fromJson(stored, Customer.class);
        }
    }
}
