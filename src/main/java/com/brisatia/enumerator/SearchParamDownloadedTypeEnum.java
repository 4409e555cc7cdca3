/*
 * The download filter of a product search, with exactly two constants.
 */
package com.brisatia.enumerator;

/**
 * Whether a product search keeps only downloaded products (DOWNLOADED) or ignores the
 * download state (IGNORE).
 */
public enum SearchParamDownloadedTypeEnum {
    IGNORE,
    DOWNLOADED;
}
