/*
 * Clock and formatting helpers over java.util.Date: the current instant, the current epoch time as
 * decimal text in seconds or milliseconds, and a fixed-pattern UTC text of a date. Each call reads
 * the system clock anew, so two calls can fall on different seconds. The nested CppProxy only
 * holds a native handle.
 */
package com.brisatia.time;

import com.snapchat.djinni.NativeObjectManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers of the core. Dates are instants; their text form is UTC, so it reads the
 * same on every device.
 */
public abstract class DateTime {
    public static Date getCurrentDateTime() {
        return new Date();
    }

    /**
     * Seconds since the epoch, as text.
     */
    public static String getCurrentTimestampInSecondsAsString() {
        // Integer division drops the remainder, so 12345 ms gives "12".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }
    /**
     * Milliseconds since the epoch, as text.
     */
    public static String getCurrentTimestampInMillisecondsAsString() {
        return String.valueOf(System.currentTimeMillis());
    }
    /**
     * The date as "yyyy-MM-dd HH:mm:ss" in UTC; a null date gives "".
     */
    public static String getStringFromDateTime(Date date) {
        if (date == null) {
            return "";
        }
        // A new formatter per call: SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Without UTC the device's own zone would apply, and one instant would print differently
        // from device to device.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Locale.US keeps the digits ASCII whatever the device language, and HH gives hours 00 to
        // 23 with no AM or PM.
        return format.format(date);
    }

    /**
     * Handle holder only; every DateTime method is static.
     */
    public static final class CppProxy extends DateTime
    {
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
