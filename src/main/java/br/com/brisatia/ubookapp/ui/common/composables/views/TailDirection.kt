/*
 * Holds two constants, Left and Right, naming a horizontal side.
 */
package br.com.brisatia.ubookapp.ui.common.composables.views

enum class TailDirection {
    Left,
    Right
}
