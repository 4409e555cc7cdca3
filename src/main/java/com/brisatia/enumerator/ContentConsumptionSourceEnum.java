/*
 * The two kinds of content a consumption event can refer to.
 */
package com.brisatia.enumerator;

/**
 * What a consumption event is about: a catalog item or a news item. The name is sent as the
 * source id.
 */
public enum ContentConsumptionSourceEnum {
    CATALOG_ITEM,
    NEWS_ITEM;
}
