package com.brisatia.cache;

import com.snapchat.djinni.NativeObjectManager;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static facade over a native cache: every entry point is static, so no instance is needed to read
 * or write entries; CppProxy only ties a native handle to Java lifetime.
 */
public abstract class Cache {

    public static native long getTotalSize();

    public static native boolean has(String key);

    /**
     * The default is returned when the key yields no value, so callers pick a value that cannot be
     * confused with a stored one.
     */
    public static native int getInt32(String key, int defaultValue);

    public static native void addInt32(String key, int value, Date expiredAt);

    public static native long getInt64(String key, long defaultValue);

    public static native void addInt64(String key, long value, Date expiredAt);

    public static native double getFloat64(String key, double defaultValue);

    public static native void addFloat64(String key, double value, Date expiredAt);

    public static native float getFloat32(String key, float defaultValue);

    public static native void addFloat32(String key, float value, Date expiredAt);

    public static native boolean getBool(String key, boolean defaultValue);

    public static native void addBool(String key, boolean value, Date expiredAt);

    public static native String getString(String key, String defaultValue);

    public static native void addString(String key, String value, Date expiredAt);

    public static native byte[] getBinary(String key, byte[] defaultValue);

    public static native void addBinary(String key, byte[] value, Date expiredAt);

    public static native void setExpireAt(String key, Date expireAt);

    public static native void removeItem(String key);

    public static native void removeExpired();

    public static native void clear();

    public static final class CppProxy extends Cache
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle would point at no native object, so construction fails before it can
            // be registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Registration hands the handle to the manager, which releases it through
            // nativeDestroy once this proxy is collected.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
