/*
 * Builds the screen view models that are registered here when a SavedStateRegistryOwner-backed
 * provider asks for them. The owner and defaultArgs only reach AbstractSavedStateViewModelFactory,
 * which supplies the key and handle that create receives.
 */
package br.com.brisatia.ubookapp.ui.common

import android.os.Bundle

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

import br.com.brisatia.ubookapp.ui.nps.viewmodels.NetPromotingScoreViewModel
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel
import br.com.brisatia.ubookapp.ui.product.serie.viewmodels.ProductSerieDetailsViewModel
import br.com.brisatia.ubookapp.ui.radio.categorylist.viewmodels.RadioCategoryListViewModel
import br.com.brisatia.ubookapp.ui.radio.detail.viewmodels.RadioCategoryDetailViewModel
import br.com.brisatia.ubookapp.ui.radio.player.viewmodels.RadioPlayerViewModel

class ViewModelFactory(
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle? = null
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {

        // Each branch calls a no-argument constructor, so the SavedStateHandle and key are never
        // passed to the view models. A new view model
        // needs its own branch here or creation throws.
        val viewModel: ViewModel = when {
            // isAssignableFrom is true when modelClass is the named class or one of its
            // supertypes, so the first matching branch wins; asking for a supertype shared by
            // several of them yields RadioCategoryListViewModel.
            modelClass.isAssignableFrom(RadioCategoryListViewModel::class.java) ->
                RadioCategoryListViewModel()
            modelClass.isAssignableFrom(RadioCategoryDetailViewModel::class.java) ->
                RadioCategoryDetailViewModel()
            modelClass.isAssignableFrom(RadioPlayerViewModel::class.java) ->
                RadioPlayerViewModel()
            modelClass.isAssignableFrom(ProductDetailsViewModel::class.java) ->
                ProductDetailsViewModel()
            modelClass.isAssignableFrom(ProductSerieDetailsViewModel::class.java) ->
                ProductSerieDetailsViewModel()
            modelClass.isAssignableFrom(NetPromotingScoreViewModel::class.java) ->
                NetPromotingScoreViewModel()
            else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        // Each branch is taken only when its class is assignable to modelClass, so the cast cannot
        // produce an object of the wrong type.
        return viewModel as T
    }
}
