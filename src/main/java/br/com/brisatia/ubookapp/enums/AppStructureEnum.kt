/*
 * Plain set of twenty-three named constants with no stored value or behavior. They compare only by
 * identity or ordinal, so reordering them changes their ordinal values.
 */
package br.com.brisatia.ubookapp.enums

enum class AppStructureEnum {
    BRISATIA_BR,
    BRISATIA,
    UREADER,
    VOLKSWAGEN,
    BRISATIA_GO,
    BRISATIA_NEWS,
    BRISATIA_MUSIC,
    BRISATIA_KIDS,
    BRISATIA_JORNAIS,
    BRISATIA_PLUS_EC,
    BRISATIA_PLUS,
    CLARO_AUDIOBOOKS,
    CLARO_EBOOKS,
    CLARO_DOCS,
    ADYL_BOOKS,
    ESTUDA_MAIS,
    PEQUENOS_LEITORES,
    O_JORNALISTA,
    PLAYLIST,
    LEITURA360,
    MAIS_LEITURA,
    REFUTURIZA,
    MINI_BOOKS
}
