/*
 * Loads a news item by id for a search result and, on the main thread, either opens it or hides
 * the progress dialog through openNewsSearchDetailsFailureTask, depending on the response's
 * success flag.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.systemservice.NewsSystemService
import com.brisatia.domain.NewsItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openNewsSearchDetailsTask(
    newsItemId: Long,
    context: Context,
    refActionForSubscription: ReferenceAction?,
    refScreenForSubscription: ReferenceScreen?
) {
    val data = NewsSystemService.getByNewsItemId(newsItemId)
    // The surrounding list always has just the fetched item, added before success is checked.
    val newsAround = ArrayList<NewsItem>()
    newsAround.add(data.newsItem)

    if (data.response.success) {
        withContext(Dispatchers.Main) {
            // Success is handled inline with the same steps as openNewsSearchDetailsSuccessTask,
            // with isNewsSearch fixed to true.
            UIUtil.hideProgressDialog()
            AppUtil.processNewsItemAction(
                context,
                data.newsItem,
                newsAround,
                true,
                refActionForSubscription,
                refScreenForSubscription
            )
        }
    } else {
        withContext(Dispatchers.Main) {
            openNewsSearchDetailsFailureTask()
        }
    }
}
