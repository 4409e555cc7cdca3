/*
 * Fulfils the file hook with java.io.File calls, reporting the end state rather than whether
 * anything was changed.
 */
package com.brisatia.io;

import java.io.File;

/**
 * Android backend on java.io. The core builds every path under the app's files dir (the base path
 * of InitializationData), so no Context is needed here.
 */
public class FileHelperPlatformServiceImpl extends FileHelperPlatformService {

    @Override
    public boolean createDir(String path) {
        File dir = new File(path);
        // mkdirs() returns false when the directory already exists, so the result is checked
        // against the file system instead.
        return dir.mkdirs() || dir.isDirectory();
    }

    @Override
    public boolean isFile(String path) {
        return new File(path).isFile();
    }

    @Override
    public boolean removeFile(String path) {
        File file = new File(path);
        // A missing file already counts as removed, so delete() runs only when the file exists,
        // and its result is the answer.
        return !file.exists() || file.delete();
    }
}
