/*
 * Selects one of two form modes and carries no data of its own.
 */
package com.brisatia.enumerator;

/**
 * Whether a form creates a new item or updates an existing one.
 */
public enum FormMethodEnum {
    CREATE,
    UPDATE;
}
