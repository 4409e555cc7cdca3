package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Event;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EventSystemService {

    public static native EventSystemServiceProcessData process(Event event);

    /**
     * Returns a holder with no fields, so the caller learns nothing beyond the call returning;
     * distributionFrequency is passed through unchanged.
     */
    public static native EventSystemServiceProcessListData processList(ArrayList<Event> eventlist,
            int distributionFrequency);

    public static final class CppProxy extends EventSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero handle throws before registration.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
