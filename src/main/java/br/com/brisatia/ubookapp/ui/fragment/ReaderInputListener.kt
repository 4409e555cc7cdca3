package br.com.brisatia.ubookapp.ui.fragment

import org.readium.r2.navigator.input.InputListener
import org.readium.r2.navigator.input.TapEvent

class ReaderInputListener(private val fragment: ReaderReadium2Fragment):InputListener {
    /**
     * Override the default behavior to show/hide the action bar.
     */
    override fun onTap(event: TapEvent): Boolean {
        fragment.toggleActionBar()
        return true
    }
}
