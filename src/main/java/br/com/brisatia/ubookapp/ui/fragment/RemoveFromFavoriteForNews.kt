package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.domain.NewsItem
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.MyNewsSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun removeFromFavoriteForNews(newsItem: NewsItem, fragment: PlayerFragment) {

    // removeByList takes a list, so the single news item id is wrapped in a one-element list.
    val newsItemIds: ArrayList<Long> = ArrayList()
    newsItemIds.add(newsItem.newsItemId)

    val data = MyNewsSystemService.removeByList(
        newsItemIds,
        CustomerHelper.getToken()
    )

    // The result is handed to the fragment on the Main dispatcher, whatever context the removal
    // call ran on.
    withContext(Dispatchers.Main) {
        removeFromFavoriteForNewsUpdate(data, fragment)
    }
}
