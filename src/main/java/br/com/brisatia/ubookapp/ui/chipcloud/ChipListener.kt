/*
 * Declares the pair of callbacks a chip cloud reports selection changes through.
 */
package br.com.brisatia.ubookapp.ui.chipcloud

/**
 * Told when a chip of a [ChipCloud] is selected or deselected, by its index in the labels.
 */
interface ChipListener {
    fun chipSelected(index: Int)
    fun chipDeselected(index: Int)
}
