/*
 * The two document formats the reader can open: PDF and EPUB.
 */
package br.com.brisatia.ubookapp.telnetro

enum class ReaderFileFormat {
    PDF,
    EPUB
}
