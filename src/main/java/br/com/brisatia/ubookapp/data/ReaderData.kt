/*
 * Holds the reader's DRM key as a plain string, initially empty.
 */
package br.com.brisatia.ubookapp.data

class ReaderData {
    var drmKey: String = ""
}
