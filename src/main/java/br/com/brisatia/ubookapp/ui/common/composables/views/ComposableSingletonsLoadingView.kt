/*
 * Holds a lambda that shows LoadingView, passing white as a color resource id.
 */
package br.com.brisatia.ubookapp.ui.common.composables.views

import androidx.compose.runtime.Composable

import br.com.brisatia.ubookapp.R

internal object ComposableSingletonsLoadingView {
    val loadingViewLambda: @Composable () -> Unit = {
        LoadingView(color = R.color.white)
    }
}
