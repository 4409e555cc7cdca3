/*
 * Search entry with an id, a title and an icon resource; toString returns the title.
 */
package br.com.brisatia.ubookapp.model

class SearchEntry(val id: Long, var title: String, var iconRes: Int) : BaseModel  {
    override fun toString(): String {
        return title
    }
}
