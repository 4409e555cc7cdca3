package br.com.brisatia.ubookapp.ui.fragment

import android.widget.Toast

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.event.EventUpdateNewsItemList

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsItem
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.MyNewsSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * Must be called off the main thread. The toast and list refresh happen on the main thread, and
 * only when the add succeeded.
 */
internal suspend fun PlayerFragment.addToFavoriteForNews(newsItem : NewsItem) {
    val data = MyNewsSystemService.add(newsItem.newsItemId, CustomerHelper.getToken())
    withContext(Dispatchers.Main) {
        if (data.added && context != null) {
            Toast.makeText(context, Kite.string[R.string.favorite_added], Toast.LENGTH_SHORT).show()
            // Lets other screens showing the news list reload it after the add.
            EventBus.getDefault().post(EventUpdateNewsItemList())
        }
    }
}
