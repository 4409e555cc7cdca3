package com.brisatia.djinni;

/**
 * Entry points implemented in native code; calling either requires the native library to be
 * loaded.
 */
public class JNILoader
{
    public static native void load();

    public static native void unload();
}
