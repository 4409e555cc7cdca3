/*
 * Starts the add-to-favorites action by passing all of its arguments straight to
 * ReaderSystemService.read, tagged with the ADD_TO_FAVORITES state.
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
 * The bookmark, preview flag and list id are required even here, because read takes one parameter
 * list for every state and this wrapper only forwards it.
 */
internal fun addToFavorites(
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
    // The nullable listener goes through as is, so a caller passing null gets no callback from
    // this layer.
    ReaderSystemService.read(
        ReaderSystemServiceStateEnum.ADD_TO_FAVORITES,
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
