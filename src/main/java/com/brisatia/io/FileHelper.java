package com.brisatia.io;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * File and path helpers of the core. File-system work goes through the platform service set at
 * start.
 */
public abstract class FileHelper {

    /**
     * Returns one process-wide instance, so the platform service set at start is the one every
     * file operation uses.
     */
    public static FileHelper shared() {
        return CppProxy.INSTANCE;
    }

    public abstract void setPlatformService(FileHelperPlatformService platformService);

    /**
     * Creates the directory and its missing parents.
     */
    public static native boolean createDir(String path);

    public static native boolean isFile(String path);

    public static native boolean removeFile(String path);

    /**
     * Joins two path parts with one separator between them.
     */
    public static native String join(String first, String second);

    /**
     * The last path segment of the url, without its query.
     */
    public static native String getFilenameFromUrl(String url);

    /**
     * The last segment of a path.
     */
    public static native String getFilename(String path);

    /**
     * The extension with its leading dot, or "" when there is none.
     */
    public static native String getExtension(String path);

    public static final class CppProxy extends FileHelper
    {
        private static final CppProxy INSTANCE = new CppProxy(1);

        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private volatile FileHelperPlatformService platformService;

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);

        @Override
        public void setPlatformService(FileHelperPlatformService platformService)
        {
            native_setPlatformService(this.nativeRef, platformService);
        }
        private void native_setPlatformService(long _nativeRef, FileHelperPlatformService platformService)
        {
            this.platformService = platformService;
        }
    }
}
