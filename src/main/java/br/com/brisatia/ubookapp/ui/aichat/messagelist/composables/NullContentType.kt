package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

// Default content type for lazy list items: none.
object NullContentType : (Any?) -> Nothing? {
    /**
     * Always returns null, so every item shares the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
