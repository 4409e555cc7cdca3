/*
 * Defines the typed get and set, has and remove calls a storage backend must answer. SharedData's
 * proxy calls one of these for each of its own methods, with the same arguments.
 */
package com.brisatia.data;

/**
 * Platform hook for the core's key-value storage; SharedData forwards every read and write here.
 * A read of a key that was never written returns the default passed with it.
 */
public abstract class SharedDataPlatformService {
    public abstract String getString(String key, String defaultValue);

    public abstract void setString(String key, String value);

    public abstract boolean getBool(String key, boolean defaultValue);

    public abstract void setBool(String key, boolean value);

    public abstract int getInt(String key, int defaultValue);

    public abstract void setInt(String key, int value);

    public abstract long getLong(String key, long defaultValue);

    public abstract void setLong(String key, long value);

    public abstract float getFloat(String key, float defaultValue);

    public abstract void setFloat(String key, float value);

    /**
     * Lets callers tell a stored value that equals the default from a key never written, which the
     * getters alone cannot do.
     */
    public abstract boolean has(String key);

    public abstract void remove(String key);
}
