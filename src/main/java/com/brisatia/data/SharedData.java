/*
 * shared() returns the single CppProxy built when the class loads. setPlatformService stores the
 * backend in a volatile field. Every typed get and set, has and remove passes through its private
 * native_ counterpart to requirePlatformService, and from there to that backend with the same
 * arguments. Until setPlatformService has run, each of those calls throws IllegalStateException,
 * so it must come first at start; calling it again swaps the backend for all later calls. No key
 * is checked, converted or cached here, so missing keys and defaults are handled entirely by the
 * service.
 */
package com.brisatia.data;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The core's key-value storage. It holds no values itself: every read and write goes to the
 * platform service set at start, so the values outlive the process.
 */
public abstract class SharedData {

    /**
     * Returns one process-wide instance, so the platform service set through it is the one every
     * later caller of shared() reads and writes through.
     */
    public static SharedData shared() {
        return CppProxy.INSTANCE;
    }

    /**
     * Replaces any service set before. A null argument is stored as well, after which every read
     * and write throws again.
     */
    public abstract void setPlatformService(SharedDataPlatformService platformService);

    /**
     * With a service set, a key that was never written yields defaultValue unchanged; for example,
     * getString("k", "x") returns "x".
     */
    public abstract String getString(String key, String defaultValue);

    public abstract void setString(String key, String value);

    public abstract boolean getBool(String key, boolean defaultValue);

    public abstract void setBool(String key, boolean value);

    public abstract int getInt(String key, int defaultValue);

    public abstract void setInt(String key, int value);

    /**
     * Typed reads and writes are separate calls, so whether a value stored with setInt can be read
     * with getLong depends entirely on the service.
     */
    public abstract long getLong(String key, long defaultValue);

    public abstract void setLong(String key, long value);

    public abstract float getFloat(String key, float defaultValue);

    public abstract void setFloat(String key, float value);

    /**
     * Nothing is cached here, so the answer is always the service's current one.
     */
    public abstract boolean has(String key);

    public abstract void remove(String key);

    /**
     * Each public method passes its arguments to a private native_ method of the same name. That
     * method is plain Java and calls the stored service, and nativeRef is handed along each time.
     */
    public static final class CppProxy extends SharedData
    {
        /**
         * Created with the class, so concurrent first calls to shared() see the same instance.
         */
        private static final CppProxy INSTANCE = new CppProxy(1);

        /**
         * Checked to be nonzero once, in the constructor, and never changed after.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Volatile because the service is set on the main thread at start and then used from
         * worker threads.
         */
        private volatile SharedDataPlatformService platformService;

        /**
         * Private, so INSTANCE is the only proxy and all callers share one platformService field.
         */
        private CppProxy(long nativeRef)
        {
            // Guards the rule that the reference is nonzero before anything is registered or
            // stored.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);

        @Override
        public void setPlatformService(SharedDataPlatformService platformService)
        {
            native_setPlatformService(this.nativeRef, platformService);
        }
        private void native_setPlatformService(long _nativeRef, SharedDataPlatformService platformService)
        {
            // A plain volatile write, so a thread that later reads the field sees this service or
            // a newer one.
            this.platformService = platformService;
        }

        @Override
        public String getString(String key, String defaultValue)
        {
            return native_getString(this.nativeRef, key, defaultValue);
        }
        private String native_getString(long _nativeRef, String key, String defaultValue)
        {
            // Goes through requirePlatformService, so before a service is set this throws instead
            // of returning defaultValue.
            return requirePlatformService().getString(key, defaultValue);
        }

        @Override
        public void setString(String key, String value)
        {
            native_setString(this.nativeRef, key, value);
        }
        private void native_setString(long _nativeRef, String key, String value)
        {
            // Writes go through the same check, so a value set before the service is set is never
            // silently dropped; the call throws instead.
            requirePlatformService().setString(key, value);
        }

        @Override
        public boolean getBool(String key, boolean defaultValue)
        {
            return native_getBool(this.nativeRef, key, defaultValue);
        }
        private boolean native_getBool(long _nativeRef, String key, boolean defaultValue)
        {
            return requirePlatformService().getBool(key, defaultValue);
        }

        @Override
        public void setBool(String key, boolean value)
        {
            native_setBool(this.nativeRef, key, value);
        }
        private void native_setBool(long _nativeRef, String key, boolean value)
        {
            requirePlatformService().setBool(key, value);
        }

        @Override
        public int getInt(String key, int defaultValue)
        {
            return native_getInt(this.nativeRef, key, defaultValue);
        }
        private int native_getInt(long _nativeRef, String key, int defaultValue)
        {
            return requirePlatformService().getInt(key, defaultValue);
        }

        @Override
        public void setInt(String key, int value)
        {
            native_setInt(this.nativeRef, key, value);
        }
        private void native_setInt(long _nativeRef, String key, int value)
        {
            requirePlatformService().setInt(key, value);
        }

        @Override
        public long getLong(String key, long defaultValue)
        {
            return native_getLong(this.nativeRef, key, defaultValue);
        }
        private long native_getLong(long _nativeRef, String key, long defaultValue)
        {
            return requirePlatformService().getLong(key, defaultValue);
        }

        @Override
        public void setLong(String key, long value)
        {
            native_setLong(this.nativeRef, key, value);
        }
        private void native_setLong(long _nativeRef, String key, long value)
        {
            requirePlatformService().setLong(key, value);
        }

        @Override
        public float getFloat(String key, float defaultValue)
        {
            return native_getFloat(this.nativeRef, key, defaultValue);
        }
        private float native_getFloat(long _nativeRef, String key, float defaultValue)
        {
            return requirePlatformService().getFloat(key, defaultValue);
        }

        @Override
        public void setFloat(String key, float value)
        {
            native_setFloat(this.nativeRef, key, value);
        }
        private void native_setFloat(long _nativeRef, String key, float value)
        {
            requirePlatformService().setFloat(key, value);
        }

        @Override
        public boolean has(String key)
        {
            return native_has(this.nativeRef, key);
        }
        private boolean native_has(long _nativeRef, String key)
        {
            return requirePlatformService().has(key);
        }

        @Override
        public void remove(String key)
        {
            native_remove(this.nativeRef, key);
        }
        private void native_remove(long _nativeRef, String key)
        {
            requirePlatformService().remove(key);
        }

        /**
         * Fails loudly rather than dropping values: a read or write before setPlatformService is
         * a start-order fault.
         */
        private SharedDataPlatformService requirePlatformService()
        {
            // Reads the volatile field once into a local, so the null check and the returned
            // service are the same object even if setPlatformService runs between them.
            SharedDataPlatformService service = this.platformService;
            if (service == null) throw new IllegalStateException("SharedData platform service is not set");
            return service;
        }
    }
}
