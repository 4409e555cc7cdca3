package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.Plan;

/**
 * Helper for Plan
 */
public abstract class PlanHelper {
    /**
     * create new plan
     */
    public static Plan create() {
        // An empty record: every field takes its default ("", 0, false, empty, the epoch).
        return RecordJson.fromJson(null, Plan.class);
    }
    /**
     * Native handle holder; create() needs no instance.
     */
    public static final class CppProxy extends PlanHelper
    {
        private CppProxy(long nativeRef)
        {
            // A zero handle is refused before it is stored.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Ties native cleanup to this proxy.
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
