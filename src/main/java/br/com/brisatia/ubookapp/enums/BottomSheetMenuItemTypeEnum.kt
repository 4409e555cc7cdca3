package br.com.brisatia.ubookapp.enums

/**
 * Seven bottom-sheet menu item kinds as bare constants with no data.
 */
enum class BottomSheetMenuItemTypeEnum {
    SWITCH,
    TITLE,
    TITLE_LEFT,
    DESCRIPTION,
    RADIO_GROUP,
    BUTTON,
    BUTTON_RED
}
