/*
 * Names the three states of a collapsing toolbar layout: expanded, collapsed or idle.
 */
package br.com.brisatia.ubookapp.enums

enum class CollapsingToolbarLayoutEnum {
    EXPANDED,
    COLLAPSED,
    IDLE
}
