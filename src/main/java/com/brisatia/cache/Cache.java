/*
 * Keeps typed values in a process-wide concurrent map keyed by string, each with an optional
 * expiry date. Typed getters go through value(), which treats an expired entry as missing and
 * removes it, then return the caller's default when the key is missing, expired or holds another
 * boxed type. Expired entries also leave through removeExpired, while getTotalSize skips them
 * without removing them. Byte arrays are cloned on the way in and out, so callers never share the
 * stored array.
 */
package com.brisatia.cache;

import com.snapchat.djinni.NativeObjectManager;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static facade over the core's cache: every entry point is static, so no instance is needed to read
 * or write entries; CppProxy only ties a native handle to Java lifetime.
 */
public abstract class Cache {

    /**
     * The cache lives in memory for the process; an entry past its expiry date counts as absent.
     */
    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    private static final class Entry {
        final Object value;
        /**
         * Null means the entry does not expire.
         */
        final Date expiredAt;

        Entry(Object value, Date expiredAt) {
            this.value = value;
            this.expiredAt = expiredAt;
        }

        boolean isExpired() {
            return expiredAt != null && expiredAt.getTime() <= System.currentTimeMillis();
        }

        /**
         * Gives an approximate byte count: UTF-8 length for strings ("ab" is 2, "é" is 2), array
         * length for binaries, 8 for Long and Double, 1 for Boolean, and 4 for anything else,
         * which covers Integer and Float.
         */
        long size() {
            if (value instanceof String) return ((String) value).getBytes(StandardCharsets.UTF_8).length;
            if (value instanceof byte[]) return ((byte[]) value).length;
            if (value instanceof Long || value instanceof Double) return 8;
            if (value instanceof Boolean) return 1;
            return 4;
        }
    }

    private static void put(String key, Object value, Date expiredAt) {
        ENTRIES.put(key, new Entry(value, expiredAt));
    }

    private static Object value(String key) {
        Entry entry = ENTRIES.get(key);
        if (entry == null) return null;
        if (entry.isExpired()) {
            // Removes only if the key still maps to this same expired entry, so a fresh value put
            // by another thread in the meantime is kept.
            ENTRIES.remove(key, entry);
            return null;
        }
        return entry.value;
    }

    public static long getTotalSize() {

        long total = 0;

        // Iterates a weakly consistent view, so the sum may miss or include entries changed by
        // concurrent writers.
        for (Entry entry : ENTRIES.values()) {

            if (!entry.isExpired()) total += entry.size();

        }

        return total;

    }
    public static boolean has(String key) {
        // Also false when a stored value is null, for example after addString(key, null).
        return value(key) != null;
    }
    public static int getInt32(String key, int defaultValue) {
        Object value = value(key);
        // The type must match exactly: after addInt32("a", 5, null), getInt64("a", 7) returns 7,
        // not 5.
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
    public static void addInt32(String key, int value, Date expiredAt) {
        put(key, value, expiredAt);
    }
    public static long getInt64(String key, long defaultValue) {
        Object value = value(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }
    public static void addInt64(String key, long value, Date expiredAt) {
        put(key, value, expiredAt);
    }
    public static double getFloat64(String key, double defaultValue) {
        Object value = value(key);
        return value instanceof Double ? (Double) value : defaultValue;
    }
    public static void addFloat64(String key, double value, Date expiredAt) {
        put(key, value, expiredAt);
    }
    public static float getFloat32(String key, float defaultValue) {
        Object value = value(key);
        return value instanceof Float ? (Float) value : defaultValue;
    }
    public static void addFloat32(String key, float value, Date expiredAt) {
        put(key, value, expiredAt);
    }
    public static boolean getBool(String key, boolean defaultValue) {
        Object value = value(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
    public static void addBool(String key, boolean value, Date expiredAt) {
        put(key, value, expiredAt);
    }
    public static String getString(String key, String defaultValue) {
        Object value = value(key);
        return value instanceof String ? (String) value : defaultValue;
    }
    public static void addString(String key, String value, Date expiredAt) {
        put(key, value, expiredAt);
    }
    public static byte[] getBinary(String key, byte[] defaultValue) {
        Object value = value(key);
        return value instanceof byte[] ? ((byte[]) value).clone() : defaultValue;
    }
    public static void addBinary(String key, byte[] value, Date expiredAt) {
        put(key, value.clone(), expiredAt);
    }
    public static void setExpireAt(String key, Date expireAt) {
        // Does nothing for an absent key; a null date makes the entry permanent. The current
        // expiry is not checked first, so an expired entry that has not yet been removed gets the
        // new date.
        ENTRIES.computeIfPresent(key, (k, entry) -> new Entry(entry.value, expireAt));
    }
    public static void removeItem(String key) {
        ENTRIES.remove(key);
    }
    public static void removeExpired() {
        ENTRIES.values().removeIf(Entry::isExpired);
    }
    public static void clear() {
        ENTRIES.clear();
    }
    public static final class CppProxy extends Cache
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected before registration, so NativeObjectManager never tracks
            // an object without a native side.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
