/*
 * Shows details for one news item together with the list it belongs to. newIntent packs both into
 * the launching Intent under the two key constants, and getFragmentInstance reads them back to
 * build NewsMainDetailsFragment.
 */
package br.com.brisatia.ubookapp.ui.activity.news

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.news.NewsMainDetailsFragment

import com.brisatia.domain.NewsItem

class NewsDetailActivity : BaseActivity() {

    companion object {
        const val NEWS_ITEM_LIST_PARAM = "NEWS_ITEM_LIST_PARAM"
        const val NEWS_ITEM_PARAM = "NEWS_ITEM_PARAM"

        /**
         * Lets Java callers use NewsDetailActivity.newIntent without going through Companion.
         */
        @JvmStatic
        fun newIntent(context: Context, newsItemList: ArrayList<NewsItem>, newsItem: NewsItem): Intent {
            val intent = Intent(context, NewsDetailActivity::class.java)
            intent.putExtra(NEWS_ITEM_LIST_PARAM, newsItemList)
            intent.putExtra(NEWS_ITEM_PARAM, newsItem)
            return intent
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        // Reads use the same constants as newIntent; a missing extra arrives as null and is
        // forwarded unchanged.
        val newsItemList = intent.getParcelableArrayListExtra<NewsItem>(NEWS_ITEM_LIST_PARAM)
        val newsItem = intent.getParcelableExtra<NewsItem>(NEWS_ITEM_PARAM)
        return NewsMainDetailsFragment.newInstance(newsItemList, newsItem, false)
    }
}
