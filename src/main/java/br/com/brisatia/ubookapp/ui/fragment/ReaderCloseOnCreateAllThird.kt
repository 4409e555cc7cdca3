package br.com.brisatia.ubookapp.ui.fragment

class ReaderCloseOnCreateAllThird(
    private val fragment: ReaderReadium2Fragment
) {
    /**
     * Closes the reader from a coroutine; the call may suspend.
     */
    suspend operator fun invoke() {
        fragment.close()
    }
}
