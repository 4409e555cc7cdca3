/*
 * Sends Event processing to native code. Each of the two public static methods passes its
 * arguments straight to a static native method on the private CppProxy and returns that result as
 * is. The proxy also wraps a native handle whose release can run at most once, whether it is
 * called directly or from finalize.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Event;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * System service for @see Event
 */
public abstract class EventSystemService {
    /**
     * Processing a single Event
     */
    public static EventSystemServiceProcessData process(Event event) {
        return CppProxy.process(event);
    }

    /**
     * Processing Event list
     */
    public static EventSystemServiceProcessListData processList(ArrayList<Event> events, int processingType) {
        // processingType is forwarded as a plain int, and no range check is made on the Java side.
        return CppProxy.processList(events, processingType);
    }

    private static final class CppProxy extends EventSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused here, so nativeDestroy is never handed zero.
            if (nativeRef == 0)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // getAndSet flips the flag atomically and returns its old value, so only the first
            // call, from any thread or from the finalizer, reaches nativeDestroy.
            if (!destroyed.getAndSet(true))
                nativeDestroy(nativeRef);
        }
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        private native void nativeDestroy(long nativeRef);

        public static native EventSystemServiceProcessData process(Event event);
        public static native EventSystemServiceProcessListData processList(ArrayList<Event> events, int processingType);
    }
}
