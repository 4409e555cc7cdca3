/*
 * Success path for opening a news item: dismisses the progress dialog first, then passes the
 * fetched item, its surrounding list and both reference values to AppUtil.processNewsItemAction.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.systemservice.NewsSystemServiceGetByNewsItemIdData

internal suspend fun openNewsDetailsSuccessTask(
    context: Context,
    data: NewsSystemServiceGetByNewsItemIdData,
    newsAround: ArrayList<NewsItem>,
    refAction: ReferenceAction?,
    refScreen: ReferenceScreen?
) {
    UIUtil.hideProgressDialog()
    AppUtil.processNewsItemAction(context, data.newsItem, newsAround, refAction, refScreen)
}
