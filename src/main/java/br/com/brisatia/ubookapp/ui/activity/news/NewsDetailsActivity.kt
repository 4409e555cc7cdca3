/*
 * Carries a news item list, the selected item and an optional audio-search flag to the details
 * screen as intent extras. The newIntent overloads write those extras under the companion keys.
 * getFragmentInstance reads them back with the same keys and passes them to
 * NewsMainDetailsFragment.newInstance.
 */
package br.com.brisatia.ubookapp.ui.activity.news

import android.content.Context
import android.content.Intent
import android.os.Build
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.news.NewsMainDetailsFragment
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelableArrayList
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelable
import com.brisatia.domain.NewsItem

class NewsDetailsActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment {
        // The audio-search flag defaults to false when the extra is missing, as it is for intents
        // built by the three-argument newIntent.
        return NewsMainDetailsFragment.newInstance(
            intent.parcelableArrayList<NewsItem>(NEWS_ITEM_LIST_PARAM),
            intent.parcelable<NewsItem>(NEWS_ITEM_PARAM),
            intent.getBooleanExtra(NEWS_ITEM_SEARCH_AUDIO, false)
        )
    }

    companion object {

        @JvmStatic
        fun newIntent(
            context: Context,
            newsItemList: ArrayList<NewsItem>,
            newsItem: NewsItem
        ): Intent {

            return Intent(context, NewsDetailsActivity::class.java).apply {
                putExtra(NEWS_ITEM_LIST_PARAM, newsItemList)
                putExtra(NEWS_ITEM_PARAM, newsItem)
            }
        }

        @JvmStatic
        fun newIntent(
            context: Context,
            newsItemList: ArrayList<NewsItem>,
            newsItem: NewsItem,
            isNewsSearchAudio: Boolean?
        ): Intent {

            return Intent(context, NewsDetailsActivity::class.java).apply {
                putExtra(NEWS_ITEM_LIST_PARAM, newsItemList)
                putExtra(NEWS_ITEM_PARAM, newsItem)
                // Because isNewsSearchAudio is a nullable Boolean, it is stored as a boxed object;
                // a null value leaves the key empty, so getBooleanExtra reads it as false.
                putExtra(NEWS_ITEM_SEARCH_AUDIO, isNewsSearchAudio)
            }
        }

        /**
         * These keys are public and must match on both the writing and reading side.
         */
        const val NEWS_ITEM_PARAM = "NEWS_ITEM_PARAM"
        const val NEWS_ITEM_LIST_PARAM = "NEWS_ITEM_LIST_PARAM"
        const val NEWS_ITEM_SEARCH_AUDIO = "NEWS_ITEM_SEARCH_AUDIO"
    }

}
