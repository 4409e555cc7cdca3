package br.com.brisatia.ubookapp.ui.product.details.views

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Returns a [CreationExtras] that is used as a default value for [ViewModelProvider.get]
 * It is used in the [by viewModels()][viewModels] delegate.
 */
class ViewModelsExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) :
    () -> CreationExtras {
    /**
     * Extras supplied by the caller take priority. Without them, the owner's default extras are
     * used, or Empty if the owner provides no defaults.
     */
    override operator fun invoke(): CreationExtras {
        // A null producer and a producer that returns null are both treated as no extras being
        // supplied.
        val extrasDefinedByUser = extrasProducer?.invoke()
        if (extrasDefinedByUser != null) {
            return extrasDefinedByUser
        }

        val owner = ownerDelegate.value
        return if (owner is HasDefaultViewModelProviderFactory)
            owner.defaultViewModelCreationExtras
        else
            CreationExtras.Empty
    }
}
