/*
 * Holds a lambda that shows ErrorView with a fixed sample message and a RECARREGAR button whose
 * action does nothing.
 */
package br.com.brisatia.ubookapp.ui.common.composables.views

import androidx.compose.runtime.Composable

import com.brisatia.domain.ViewModelMessage

internal object ComposableSingletonsErrorView {
    val errorViewLambda: @Composable () -> Unit = {
        ErrorView(
            vm = ViewModelMessage("error", "Test Message"),
            buttonText = "RECARREGAR",
            buttonAction = {}
        )
    }
}
