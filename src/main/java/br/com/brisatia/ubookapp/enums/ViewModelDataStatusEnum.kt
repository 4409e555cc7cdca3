/*
 * Declares five plain load states, from DEFAULT through LOAD_EMPTY.
 */
package br.com.brisatia.ubookapp.enums

enum class ViewModelDataStatusEnum {
    DEFAULT,
    LOAD_START,
    LOAD_SUCCESS,
    LOAD_ERROR,
    LOAD_EMPTY
}
