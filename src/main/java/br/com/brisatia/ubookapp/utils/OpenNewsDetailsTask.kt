/*
 * Loads a news item by id, then on the main thread routes to the success task or the failure task
 * according to the response's success flag.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.systemservice.NewsSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openNewsDetailsTask(
    newsItemId: Long,
    context: Context,
    refAction: ReferenceAction?,
    refScreen: ReferenceScreen?
) {
    val data = NewsSystemService.getByNewsItemId(newsItemId)
    // The surrounding list always holds exactly one entry, the fetched item itself. It is built
    // before the success check.
    val newsAround = ArrayList<NewsItem>()
    newsAround.add(data.newsItem)

    if (data.response.success) {
        // Both branches switch to Dispatchers.Main, while the fetch itself stays on the caller's
        // dispatcher.
        withContext(Dispatchers.Main) {
            openNewsDetailsSuccessTask(context, data, newsAround, refAction, refScreen)
        }
    } else {
        withContext(Dispatchers.Main) {
            openNewsDetailsFailureTask()
        }
    }
}
