/*
 * Keeps one composable lambda that emits nothing, created once and reused.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.runtime.Composable

internal object ComposableSingletonsTabsCellKt {
    val lambda1: @Composable (() -> Unit) = {
        Unit
    }
}
