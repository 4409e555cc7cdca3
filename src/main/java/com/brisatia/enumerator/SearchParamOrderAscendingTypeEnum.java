/*
 * Two constants, one for each sort direction of a product search.
 */
package com.brisatia.enumerator;

/**
 * Sort direction of a product search.
 */
public enum SearchParamOrderAscendingTypeEnum {
    ASCENDING,
    DESCENDING;
}
