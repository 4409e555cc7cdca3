package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context

import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.domain.NewsItem
import com.brisatia.systemservice.NewsSystemServiceGetByNewsItemIdData

/**
 * Function that plays news product
 * @param context (Context) Context
 * @param data (NewsSystemServiceGetByNewsItemIdData) Data fetched from NewsSystemService
 */
fun MainFragment.playNewsItem(context: Context, data: NewsSystemServiceGetByNewsItemIdData){
    // The fetch is done. The player may show its own loading dialog again through onShowLoading.
    UIUtil.hideProgressDialog()
    // The player takes a list, so the single fetched item is wrapped in a list with one element.
    val newsItemList: ArrayList<NewsItem> = ArrayList()
    newsItemList.add(data.newsItem)

    // Index 0 selects the only item in the list. "LatestProduct" is the same origin label used
    // when opening products.
    PlayerSystemService.listenNews(
        context,
        newsItemList,
        0,
        false,
        0,
        true,
        "LatestProduct",
        NewsPlaybackListener(context)
    )
}
