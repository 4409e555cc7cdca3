package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.TypeUtil

import com.brisatia.domain.LocalBookmark
import com.brisatia.util.Logger

import org.json.JSONObject
import org.readium.r2.shared.publication.Locator

/**
 * Jumps the reader to a saved bookmark, preferring its stored locator JSON and falling back to its
 * chapter href.
 */
private fun loadSelectedBookmark(
    bookmark: LocalBookmark, fragment: ReaderReadium2Fragment
) {
    var locator: Locator? = null

    // Either key is enough, so a bookmark with only "epub-href" still navigates by chapter.
    if (bookmark.data != null && (bookmark.data.containsKey("locator") || bookmark.data.containsKey(
            "epub-href"
        ))
    ) {

        // A missing "locator" becomes "", which JSONObject rejects; the failure is swallowed so
        // the href fallback runs.
        try {
            val locatorObj = JSONObject(
                TypeUtil.getStringFromObject(
                    bookmark.data["locator"], ""
                )
            )
            locator = Locator.fromJSON(locatorObj)
        } catch (ex: Exception) {
        }

        val link = TypeUtil.getStringFromObject(
            bookmark.data["epub-href"], ""
        )

        // fall back to the chapter link when no stored locator could be parsed
        if (locator == null) {
            // No early exit, so if several links share the href, the last match wins.
            fragment.flatLinks.forEach { element ->
                if (element.second.href.toString() == link) {
                    locator = fragment.publication.locatorFromLink(element.second)
                }
            }
        }

        // With no locator from either path, nothing happens and initialized is left unchanged.
        if (locator != null) {
            fragment.navigatorFragment.go(
                locator!!
            )

            fragment.initialized = true
            Logger.i("[ReaderReadium2Fragment : onReaderBookmarkListSelectedBookmark] Bookmark carregado com sucesso")
        }
    }
}
