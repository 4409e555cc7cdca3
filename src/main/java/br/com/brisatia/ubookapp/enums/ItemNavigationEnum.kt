package br.com.brisatia.ubookapp.enums

/**
 * Fourteen navigation destinations as bare constants, with no strings or other data attached.
 */
enum class ItemNavigationEnum {
    HOME,
    EXPLORE,
    DISCOVERY,
    NEWS,
    PLAYER,
    MY_PRODUCTS,
    LIBRARY,
    ACCOUNT,
    RADIO,
    PODCAST,
    NEWSSTAND,
    SEARCH,
    NEWSPAPER,
    AI_CHAT
}
