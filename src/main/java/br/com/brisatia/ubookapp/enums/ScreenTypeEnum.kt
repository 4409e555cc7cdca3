/*
 * Declares nine plain screen types, with no fields or methods.
 */
package br.com.brisatia.ubookapp.enums

enum class ScreenTypeEnum {
    PODCAST,
    AUDIOBOOKS,
    UPLAY,
    NEWSSTAND,
    EBOOKS,
    ABRIDGMENTS,
    BOOKS,
    EDUCATION,
    NEWS
}
