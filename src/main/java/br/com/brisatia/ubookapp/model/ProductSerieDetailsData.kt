/*
 * Mutable model that holds a type, a serie id and an index, plus a nested TOP/SERIE enum.
 */
package br.com.brisatia.ubookapp.model

class ProductSerieDetailsData : BaseModel {
    var type: Int = 0
    var serieId: Long = 0
    var serieIndex: Int = 0

    enum class ProductSerieDetailsEnum {
        TOP,
        SERIE
    }
}
