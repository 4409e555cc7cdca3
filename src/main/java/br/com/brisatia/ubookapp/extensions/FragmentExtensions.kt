/*
 * Creates a new ViewModelFactory bound to this fragment on every call.
 */
package br.com.brisatia.ubookapp.extensions

import androidx.fragment.app.Fragment
import br.com.brisatia.ubookapp.ui.common.viewmodels.ViewModelFactory

fun Fragment.getViewModelFactory(): ViewModelFactory = ViewModelFactory(this)
