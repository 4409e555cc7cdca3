package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.base.NavigationCollectionType
import com.telnetro.readingsystem.listener.OnReadingPositionChangedListener
import com.brisatia.util.Logger

class ReaderTelnetroFragmentInitTelnetro4(
    private val fragment: ReaderTelnetroFragment
) : OnReadingPositionChangedListener {

    /**
     * Works out the chapter name for the new reading position, matching the TOC items in range
     * against chapterList.
     */
    override fun onReadingPositionChanged(readingPosition: SimpleLocatorData?) {
        // set empty as default
        fragment.currentChapterName = ""

        fragment.readerPublication?.apply {
            readingPosition?.let { rp ->
                val options = FetchNavigationItemReferencesOptions(
                    null,
                    true
                )
                this.getContentLocation(rp).fetchNavigationItemReferences(options, { data ->
                    data.itemsInRange.forEach { position ->
                        position.apply {
                            // Only TOC entries map to chapters, so other navigation collections
                            // are ignored.
                            if (collectionType == NavigationCollectionType.TOC) {
                                fragment.chapterList.forEach { c ->
                                    c.apply {
                                        // No break, so when several TOC items in range match, the
                                        // last match wins.
                                        if (navigationItemId == chapterIndex) {
                                            fragment.currentChapterName = name
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The name is set inside the async callback, so readers right after this
                    // listener may still see the empty default.
                    Logger.d("[ReaderTelnetroFragment : onReadingPositionChanged] Current chapter name: ${fragment.currentChapterName}")
                }, { error ->
                    Logger.e("[ReaderTelnetroFragment : onReadingPositionChanged] Error: ${error.message}")
                })
            }
        }
    }
}
