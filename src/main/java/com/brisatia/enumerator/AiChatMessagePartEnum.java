/*
 * The two kinds of part an AI chat message can be built from.
 */
package com.brisatia.enumerator;

/**
 * Kind of one part of an AI chat message: markdown text or a product card.
 */
public enum AiChatMessagePartEnum {
    MARKDOWN,
    PRODUCT;
}
