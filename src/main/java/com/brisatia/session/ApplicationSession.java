package com.brisatia.session;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.data.SharedData;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Application session manager.
 *
 */
public abstract class ApplicationSession {

    /**
     * Returns the one process-wide session. The one concrete subclass here is CppProxy, and its
     * constructor is private, so other code cannot create a session itself.
     */
    public static ApplicationSession shared() {
        return CppProxy.INSTANCE;
    }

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
     * The session object. Every override passes nativeRef to a matching native_ method, and the
     * session state lives in this proxy.
     */
    public static final class CppProxy extends ApplicationSession
    {
        private static final CppProxy INSTANCE = new CppProxy(1);

        /**
         * An analytics session ends this many seconds after it starts.
         */
        private static final int DEFAULT_DURATION = 30 * 60;

        private static final String KEY_SESSION_ID = "session-id";
        private static final String KEY_SESSION_EXPIRES_AT = "session-expires-at";

        /**
         * The session lives in memory; save and load keep it in SharedData. An empty id means no
         * session was started yet.
         */
        private String sessionId = "";
        private int duration = DEFAULT_DURATION;
        private long expiresAtMillis;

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
        private synchronized void native_initialize(long _nativeRef, int duration)
        {
            this.duration = duration;
            native_load(_nativeRef);
        }
        @Override
        public void renew()
        {
            native_renew(this.nativeRef);
        }
        private synchronized void native_renew(long _nativeRef)
        {
            this.sessionId = UUID.randomUUID().toString();
            this.expiresAtMillis = System.currentTimeMillis() + this.duration * 1000L;
        }

        @Override
        public void save()
        {
            native_save(this.nativeRef);
        }
        private synchronized void native_save(long _nativeRef)
        {
            SharedData.shared().setString(KEY_SESSION_ID, this.sessionId);
            SharedData.shared().setLong(KEY_SESSION_EXPIRES_AT, this.expiresAtMillis);
        }
        @Override
        public void load()
        {
            native_load(this.nativeRef);
        }
        private synchronized void native_load(long _nativeRef)
        {
            this.sessionId = SharedData.shared().getString(KEY_SESSION_ID, "");
            this.expiresAtMillis = SharedData.shared().getLong(KEY_SESSION_EXPIRES_AT, 0L);
        }
        @Override
        public void clear()
        {
            native_clear(this.nativeRef);
        }
        private synchronized void native_clear(long _nativeRef)
        {
            this.sessionId = "";
            this.expiresAtMillis = 0L;
            SharedData.shared().remove(KEY_SESSION_ID);
            SharedData.shared().remove(KEY_SESSION_EXPIRES_AT);
        }
        @Override
        public boolean isValid()
        {
            return native_isValid(this.nativeRef);
        }
        private synchronized boolean native_isValid(long _nativeRef)
        {
            return !this.sessionId.isEmpty() && System.currentTimeMillis() < this.expiresAtMillis;
        }
        @Override
        public boolean isExpired(boolean startOnFail)
        {
            // startOnFail is passed to the native side unchanged.
            return native_isExpired(this.nativeRef, startOnFail);
        }
        private synchronized boolean native_isExpired(long _nativeRef, boolean startOnFail)
        {
            boolean expired = this.sessionId.isEmpty() || System.currentTimeMillis() >= this.expiresAtMillis;
            // startOnFail starts the next session at once; the answer still reports the expiry.
            if (expired && startOnFail) {
                native_renew(_nativeRef);
            }
            return expired;
        }

        @Override
        public String getSessionId()
        {
            return native_getSessionId(this.nativeRef);
        }
        private synchronized String native_getSessionId(long _nativeRef)
        {
            return this.sessionId;
        }
        @Override
        public void changeDuration(int duration)
        {
            native_changeDuration(this.nativeRef, duration);
        }
        private synchronized void native_changeDuration(long _nativeRef, int duration)
        {
            // The new duration applies from the next renew; the running session keeps its end.
            this.duration = duration;
        }
    }
}
