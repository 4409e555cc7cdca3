/*
 * Starts a download retry by calling ReaderSystemService.read with exactly the arguments it
 * receives and the DOWNLOAD state.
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
 * Shares the parameter list of download so a caller can repeat a failed attempt by passing the
 * same values again.
 */
internal fun downloadRetry(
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
    // Passes DOWNLOAD, the same state download uses, so for identical arguments this call and
    // download take the same path through read.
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
