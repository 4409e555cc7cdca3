package br.com.brisatia.ubookapp.ui.fragment

class ReaderCloseOnCreateAll(
    private val fragment: ReaderReadium2Fragment
) {
    /**
     * Closes the reader from a coroutine; the call may suspend.
     */
    suspend operator fun invoke() {
        fragment.close()
    }
}
