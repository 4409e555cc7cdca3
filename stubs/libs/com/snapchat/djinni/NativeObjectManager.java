// Stand-in for the djinni support library (com.snapchat.djinni), which cannot be had; only register() is used.
package com.snapchat.djinni;

import java.lang.ref.Cleaner;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Ties the release of a native object to the collection of the Java proxy that wraps it: once the
 * proxy is unreachable, the proxy class's static nativeDestroy(long) is called with the handle.
 */
public final class NativeObjectManager {

    private static final Cleaner CLEANER = Cleaner.create();

    private NativeObjectManager() {
    }

    public static void register(Object javaObject, long nativeRef) {
        final Method destroy = findDestroy(javaObject.getClass());
        if (destroy == null) {
            return;
        }
        // The action must not capture javaObject, or the proxy would never become unreachable.
        CLEANER.register(javaObject, () -> {
            try {
                destroy.invoke(null, nativeRef);
            } catch (ReflectiveOperationException | LinkageError e) {
                // A handle whose core is written in Java has no native object to release.
            }
        });
    }

    private static Method findDestroy(Class<?> proxyClass) {
        try {
            Method method = proxyClass.getDeclaredMethod("nativeDestroy", long.class);
            if (!Modifier.isStatic(method.getModifiers())) {
                return null;
            }
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException | SecurityException e) {
            return null;
        }
    }
}
