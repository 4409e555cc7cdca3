/*
 * Success path for a news search result: hides the progress dialog, then calls the
 * AppUtil.processNewsItemAction overload that takes isNewsSearch plus the subscription reference
 * pair.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.systemservice.NewsSystemServiceGetByNewsItemIdData

internal suspend fun openNewsSearchDetailsSuccessTask(
    context: Context,
    data: NewsSystemServiceGetByNewsItemIdData,
    newsAround: ArrayList<NewsItem>,
    isNewsSearch: Boolean,
    refActionForSubscription: ReferenceAction?,
    refScreenForSubscription: ReferenceScreen?
) {
    UIUtil.hideProgressDialog()
    // The caller's isNewsSearch value is passed through as given.
    AppUtil.processNewsItemAction(
        context,
        data.newsItem,
        newsAround,
        isNewsSearch,
        refActionForSubscription,
        refScreenForSubscription
    )
}
