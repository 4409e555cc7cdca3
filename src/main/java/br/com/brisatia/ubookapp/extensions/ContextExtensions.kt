package br.com.brisatia.ubookapp.extensions

import androidx.fragment.app.Fragment

import br.com.brisatia.ubookapp.ui.common.ViewModelFactory

/**
 * Shortcut function to create a [ViewModelFactory] for a particular fragment
 */
fun Fragment.getViewModelFactory(): ViewModelFactory = ViewModelFactory(this)
