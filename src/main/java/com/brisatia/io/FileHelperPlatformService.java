/*
 * The three file-system operations that FileHelper forwards to. Each returns whether the file
 * system ended in the wanted state.
 */
package com.brisatia.io;

/**
 * Platform hook for the core's file work; FileHelper hands every file-system operation to it.
 * Paths are absolute.
 */
public abstract class FileHelperPlatformService {
    /**
     * Creates the directory and any missing parents; true if it exists afterwards.
     */
    public abstract boolean createDir(String path);

    public abstract boolean isFile(String path);

    /**
     * True if the file is gone afterwards, including when it never existed.
     */
    public abstract boolean removeFile(String path);
}
