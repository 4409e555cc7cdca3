package br.com.brisatia.ubookapp.listener

import android.view.View
import com.brisatia.domain.ProductChapter

/**
 * position is the adapter position of the clicked chapter.
 */
interface ChapterListListener {
    fun onClick(v: View?, chapter: ProductChapter, position: Int)
    fun onLongClick(view: View?, chapter: ProductChapter, position: Int)
}
