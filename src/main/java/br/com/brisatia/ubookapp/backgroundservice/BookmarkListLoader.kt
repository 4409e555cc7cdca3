/*
 * Refreshes bookmarks for the product named in the shared player data, passing the customer token.
 */
package br.com.brisatia.ubookapp.backgroundservice

import br.com.brisatia.ubookapp.app.Application
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.util.Logger
import java.util.Locale

/**
 * Catalog id and type are read anew for the call and again for the log, so the logged pair
 * reflects player data after updateAll returns.
 */
val loadRemoteBookmarks: suspend () -> Unit = {
    BookmarkSystemService.updateAll(
            Application.getInstance().playerData.catalogId,
            Application.getInstance().playerData.catalogType,
            CustomerHelper.getToken())

    Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : loadRemoteBookmarkList] Bookmarks loaded for product (%d | %s)...",
            Application.getInstance().playerData.catalogId,
            Application.getInstance().playerData.catalogType))
}
