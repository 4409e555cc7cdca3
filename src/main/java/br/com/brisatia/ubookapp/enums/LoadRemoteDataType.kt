package br.com.brisatia.ubookapp.enums

/**
 * Two bare constants telling a normal remote load from one triggered on reaching the end.
 */
enum class LoadRemoteDataType {
    NORMAL,
    REACH_END
}
