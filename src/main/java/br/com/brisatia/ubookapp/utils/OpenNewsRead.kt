/*
 * Looks up the item's news channel and the customer's access right, then switches to Main to
 * either open the article screen or report denied access through the listener. The list of
 * surrounding items, the audio-search flag and the fade choice are passed through unchanged.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import br.com.brisatia.ubookapp.listener.OpenNewsReadListener

import com.brisatia.domain.NewsItem
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.NewsChannelRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openNewsReadTask(
        newsItem: NewsItem,
        isNewsSearchAudio: Boolean,
        context: Context,
        newsAround: ArrayList<NewsItem>,
        fadeAnimation: Boolean,
        listener: OpenNewsReadListener?
) {
    val channel = NewsChannelRepository.findByNewsChannelId(newsItem.newsChannelId)
    val canAccess = CustomerHelper.canAccessNewsItem()
    // Both lookups finish before the switch, so openNewsReadDetails receives ready values and only
    // does UI work.
    withContext(Dispatchers.Main) {
        openNewsReadDetails(
                canAccess,
                newsItem,
                channel,
                isNewsSearchAudio,
                context,
                newsAround,
                fadeAnimation,
                listener
        )
    }
}
