/*
 * Opens the news article screen when access is allowed, first logging a read event with the item
 * id, title and channel name. When access is denied it only calls the listener's onCannotAccess,
 * and nothing happens if the listener is null. The surrounding news list goes to the new screen
 * together with the chosen item.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.listener.OpenNewsReadListener
import br.com.brisatia.ubookapp.ui.activity.news.NewsDetailsActivity

import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsItem

fun openNewsReadDetails(
        canAccess: Boolean,
        newsItem: NewsItem,
        newsChannel: NewsChannel,
        isNewsSearchAudio: Boolean,
        context: Context,
        newsAround: ArrayList<NewsItem>,
        fadeAnimation: Boolean,
        listener: OpenNewsReadListener?
) {
    val canAccessNewsItem = canAccess
    if (canAccessNewsItem) {
        AppEvents.onNewsArticleRead(newsItem.newsItemId, newsItem.title, newsChannel.name)
        // The audio-search flag is passed only when true; otherwise the shorter newIntent overload
        // is used.
        val intent = if (isNewsSearchAudio) {
            NewsDetailsActivity.newIntent(context, newsAround, newsItem, isNewsSearchAudio)
        } else {
            NewsDetailsActivity.newIntent(context, newsAround, newsItem)
        }
        if (fadeAnimation) {
            // The fade is applied manually, so the default transition is suppressed
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            context.startActivity(intent)
            UIUtil.applyFadeAnimation(context)
        } else {
            context.startActivity(intent)
        }
    } else {
        listener?.onCannotAccess()
    }

}
