package br.com.brisatia.ubookapp.extensions

import androidx.fragment.app.Fragment

import br.com.brisatia.ubookapp.ui.common.viewmodels.ViewModelFactory

/**
 * The factory the Compose screens' fragments hand to `by viewModels { viewModelFactory }`; a fresh
 * one, bound to this fragment, on every read.
 */
val Fragment.viewModelFactory: ViewModelFactory
    get() = ViewModelFactory(this)
