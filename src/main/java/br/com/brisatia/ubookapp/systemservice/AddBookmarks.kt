/*
 * Starts the add-bookmark action by handing every argument, unchanged and in the same order, to
 * ReaderSystemService.read under the ADD_BOOKMARKS state; this function adds no logic of its own.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import br.com.brisatia.ubookapp.enums.ReaderSystemServiceStateEnum
import br.com.brisatia.ubookapp.listener.ReaderSystemServiceProcessListener
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch

/**
 * Takes the same parameters, in the same order, as addToFavorites, download and downloadRetry, so
 * the state passed to read is all that sets these entry points apart.
 */
internal fun addBookmarks(
    context: Context,
    product: Product,
    listId: Long,
    previewMode: Boolean,
    bookmark: LocalBookmark,
    refAction: ReferenceAction,
    refScreen: ReferenceScreen,
    refSearch: ReferenceSearch,
    refActionForSubscription: ReferenceAction,
    refScreenForSubscription: ReferenceScreen,
    listener: ReaderSystemServiceProcessListener?
) {
    // Arguments are passed by position, and refAction and refActionForSubscription share a type,
    // as do refScreen and refScreenForSubscription, so swapping either pair would still compile
    // but send each value to the wrong parameter.
    ReaderSystemService.read(
        ReaderSystemServiceStateEnum.ADD_BOOKMARKS,
        context,
        product,
        listId,
        previewMode,
        bookmark,
        refAction,
        refScreen,
        refSearch,
        refActionForSubscription,
        refScreenForSubscription,
        listener
    )
}
