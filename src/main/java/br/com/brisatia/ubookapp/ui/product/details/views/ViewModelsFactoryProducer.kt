package br.com.brisatia.ubookapp.ui.product.details.views

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Returns a default [ViewModelProvider.Factory] to be used in
 * [by viewModels()][viewModels].
 *
 * This can be used even if the Owner does not have [androidx.lifecycle.HasDefaultViewModelProviderFactory].
 */
class ViewModelsFactoryProducer(
    private val thisViewModels: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    /**
     * The owner's own default factory is preferred. If the owner does not provide one, the
     * fragment's default factory is used instead, so a factory is always returned.
     */
    override operator fun invoke(): ViewModelProvider.Factory {
        val owner = ownerDelegate.value
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: thisViewModels.defaultViewModelProviderFactory
    }
}
