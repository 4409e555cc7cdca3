/*
 * Wraps the given content in a Box that places its children at the center of the area the caller's
 * modifier defines.
 */
package br.com.brisatia.ubookapp.ui.common.composables.views

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun Center(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}
