package com.brisatia.session;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Application session manager.
 *
 */
public abstract class ApplicationSession {

    /**
     * Instances come only from native code. The one concrete subclass here is CppProxy, and its
     * constructor is private, so Java code cannot create a session itself.
     */
    public static native ApplicationSession shared();

    public abstract void initialize(int duration);

    public abstract void renew();

    public abstract void save();

    public abstract void load();

    public abstract void clear();

    public abstract boolean isValid();

    public abstract boolean isExpired(boolean startOnFail);

    public abstract String getSessionId();

    public abstract void changeDuration(int duration);

    /**
     * Java side of a native session object. Every override passes nativeRef to a matching native
     * method, so all session state lives natively.
     */
    public static final class CppProxy extends ApplicationSession
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected before registration, so a proxy never exists without a
            // native object behind it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Registering with NativeObjectManager ties the release of the native object to this
            // proxy's lifetime. nativeRef therefore stays usable while the proxy is reachable.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);

        @Override
        public void initialize(int duration)
        {
            native_initialize(this.nativeRef, duration);
        }
        private native void native_initialize(long _nativeRef, int duration);

        @Override
        public void renew()
        {
            native_renew(this.nativeRef);
        }
        private native void native_renew(long _nativeRef);

        @Override
        public void save()
        {
            native_save(this.nativeRef);
        }
        private native void native_save(long _nativeRef);

        @Override
        public void load()
        {
            native_load(this.nativeRef);
        }
        private native void native_load(long _nativeRef);

        @Override
        public void clear()
        {
            native_clear(this.nativeRef);
        }
        private native void native_clear(long _nativeRef);

        @Override
        public boolean isValid()
        {
            return native_isValid(this.nativeRef);
        }
        private native boolean native_isValid(long _nativeRef);

        @Override
        public boolean isExpired(boolean startOnFail)
        {
            // startOnFail is passed to the native side unchanged.
            return native_isExpired(this.nativeRef, startOnFail);
        }
        private native boolean native_isExpired(long _nativeRef, boolean startOnFail);

        @Override
        public String getSessionId()
        {
            return native_getSessionId(this.nativeRef);
        }
        private native String native_getSessionId(long _nativeRef);

        @Override
        public void changeDuration(int duration)
        {
            native_changeDuration(this.nativeRef, duration);
        }
        private native void native_changeDuration(long _nativeRef, int duration);
    }
}
