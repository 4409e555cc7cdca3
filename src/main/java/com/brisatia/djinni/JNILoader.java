package com.brisatia.djinni;

/**
 * Load and unload hooks of the core. The core is written in Java, so there is no native library
 * behind load; unload stays native.
 */
public class JNILoader
{
    public static void load() {
        // Nothing to set up: the core's modules are created on their first shared() call.
    }

    public static native void unload();
}
