/*
 * Callbacks for a row click by position, a deletion, and editing a given bookmark.
 */
package br.com.brisatia.ubookapp.listener

import android.view.View
import com.brisatia.domain.LocalBookmark

interface ProductBookmarkListAdapterListener {
    fun onClick(view: View?, position: Int)
    fun onDelete()
    fun onEdit(bookmark: LocalBookmark)
}
