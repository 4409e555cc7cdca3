/*
 * Gives the core path arithmetic and file-system calls. The string helpers work on their own. The
 * file-system calls all reach the single CppProxy instance through platformService().
 * setPlatformService must be called on shared() before any file-system call runs, or that call
 * throws IllegalStateException. The service is kept in a volatile field, so one set at start is
 * seen by calls on other threads.
 */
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
    public static boolean createDir(String path) {
        return platformService().createDir(path);
    }
    public static boolean isFile(String path) {
        return platformService().isFile(path);
    }
    public static boolean removeFile(String path) {
        return platformService().removeFile(path);
    }
    /**
     * Joins two path parts with one separator between them.
     */
    public static String join(String first, String second) {
        // An empty part adds nothing and no separator, so join("", "b") is "b".
        if (first.isEmpty()) return second;
        if (second.isEmpty()) return first;
        boolean firstEnds = first.endsWith("/");
        boolean secondStarts = second.startsWith("/");
        // Exactly one separator is kept. join("a/", "/b") drops the second slash and gives "a/b",
        // join("a", "b") inserts one, and join("a/", "b") keeps the existing one.
        if (firstEnds && secondStarts) return first + second.substring(1);
        return firstEnds || secondStarts ? first + second : first + "/" + second;
    }
    /**
     * The last path segment of the url, without its query.
     */
    public static String getFilenameFromUrl(String url) {
        String path = url;
        int end = path.length();
        // The path ends at whichever of '?' or '#' comes first. For "x/f.pdf#p?q" the cut is at
        // '#', which leaves "x/f.pdf".
        for (char stop : new char[]{'?', '#'}) {
            int index = path.indexOf(stop);
            if (index >= 0 && index < end) end = index;
        }
        return getFilename(path.substring(0, end));
    }
    /**
     * The last segment of a path.
     */
    public static String getFilename(String path) {
        // lastIndexOf gives -1 when there is no slash, so the whole path is returned. A path
        // ending in '/' gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }
    /**
     * The extension with its leading dot, or "" when there is none.
     */
    public static String getExtension(String path) {
        String name = getFilename(path);
        // The last dot counts, so "a.tar.gz" gives ".gz". A dot in a directory name is ignored,
        // because only the filename is searched.
        int dot = name.lastIndexOf('.');
        // A leading dot names a hidden file, not an extension.
        return dot > 0 ? name.substring(dot) : "";
    }
    /**
     * Fails loudly rather than skipping file work: a call before setPlatformService is a
     * start-order fault.
     */
    private static FileHelperPlatformService platformService() {
        FileHelperPlatformService service = CppProxy.INSTANCE.platformService;
        if (service == null) throw new IllegalStateException("FileHelper platform service is not set");
        return service;
    }

    public static final class CppProxy extends FileHelper
    {
        /**
         * Created once when the class loads and shared by shared() and platformService(), so both
         * see the same service.
         */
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
            // This is the field platformService() reads. The volatile write makes the new service
            // visible to other threads.
            this.platformService = platformService;
        }
    }
}
