/*
 * Reports three kinds of download, whole product, single chapter and single episode, each to
 * FacebookUtils, FirebaseUtils and CleverTapUtils in that order after AppEvents.checkSession.
 * Unlike the view functions, no stored reference is looked up, so the product reference reaches
 * every tracker unchanged, null included.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct

/**
 * Checks the session, then reports the whole-product download to each tracker.
 */
internal fun sendProductDownload(refProduct: ReferenceProduct?) {
    AppEvents.checkSession()

    FacebookUtils.onProductDownload(refProduct)
    FirebaseUtils.onProductDownload(refProduct)
    CleverTapUtils.onProductDownload(refProduct)
}

/**
 * Checks the session, then reports a single chapter download to each tracker.
 */
internal fun sendProductChapterDownload(refProduct: ReferenceProduct?) {
    AppEvents.checkSession()

    FacebookUtils.onProductChapterDownload(refProduct)
    FirebaseUtils.onProductChapterDownload(refProduct)
    CleverTapUtils.onProductChapterDownload(refProduct)
}

/**
 * Checks the session, then reports an episode download with its title to each tracker.
 */
internal fun sendProductEpisodeDownload(refProduct: ReferenceProduct?, chapterTitle: String?) {
    AppEvents.checkSession()

    // Only the episode variant carries the chapter title; the other two send the product reference
    // alone.
    FacebookUtils.onProductEpisodeDownload(refProduct, chapterTitle)
    FirebaseUtils.onProductEpisodeDownload(refProduct, chapterTitle)
    CleverTapUtils.onProductEpisodeDownload(refProduct, chapterTitle)
}
