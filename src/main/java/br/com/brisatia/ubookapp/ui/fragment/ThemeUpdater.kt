package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.Color

import br.com.brisatia.ubookapp.enums.ReaderThemeEnum

internal class ThemeUpdater(
    private val fragment: ReaderReadium2Fragment,
    private val theme: ReaderThemeEnum
) {

    suspend fun update() {

        fragment.setActiveTheme(theme)

        fragment.setCurrentPageColorIndicator(theme)

        // navigatorFragment is lateinit and may not be set yet
        val navigatorFragment = runCatching { fragment.navigatorFragment }.getOrNull()
        // Preferences and background are applied only when the navigator fragment exists and has a
        // view, since publicationView needs one.
        if (navigatorFragment != null && navigatorFragment.view != null) {
            with(fragment.navigatorFragment) {
                submitPreferences(fragment.initialPreferences)
                // First element of the active theme is parsed as a color string; parseColor throws
                // on an invalid one.
                publicationView.setBackgroundColor(Color.parseColor(fragment.activeTheme.first as String))
            }
        }
    }
}
