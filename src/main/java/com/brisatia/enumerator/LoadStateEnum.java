/*
 * Three states that a screen's data moves through, from NOT_LOADED to LOADED.
 */
package com.brisatia.enumerator;

/**
 * Load state of a screen's data.
 */
public enum LoadStateEnum {
    NOT_LOADED,
    LOADING,
    LOADED;
}
