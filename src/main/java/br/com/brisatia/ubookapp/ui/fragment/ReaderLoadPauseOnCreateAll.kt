package br.com.brisatia.ubookapp.ui.fragment

class ReaderLoadPauseOnCreateAll(
    private val fragment: ReaderReadium2Fragment
) {
    /**
     * Restores the saved position before applying the starting brightness.
     */
    suspend operator fun invoke() {
        fragment.loadPause()
        fragment.initialBrightness()
    }
}
