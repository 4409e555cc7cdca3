/*
 * Starts a product download by forwarding every argument to ReaderSystemService.read with the
 * DOWNLOAD state, keeping the same signature as the other reader entry points.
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
 * previewMode and listId are forwarded untouched; whether a preview or a full download takes place
 * is decided inside read, not here.
 */
internal fun download(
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
    // Positional call: keeping this argument order aligned with read's parameter list is what
    // makes the forwarding correct.
    ReaderSystemService.read(
        ReaderSystemServiceStateEnum.DOWNLOAD,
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
