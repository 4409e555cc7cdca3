/*
 * Immutable chip entry holding its index, a tag string and a display label.
 */
package br.com.brisatia.ubookapp.model

class ChipCloudItem(
        val index: Int,
        val tag: String,
        val label: String,
) : BaseModel
