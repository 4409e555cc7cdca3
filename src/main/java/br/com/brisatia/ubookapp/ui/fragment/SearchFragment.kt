/*
 * Shows search results for one query as two horizontal carousels, audiobooks and ebooks, filled
 * from a single grouped request. createAll finds the views, builds both adapters over the shared
 * lists and sets up the click handlers. prepareToLoadData stores the query, checks its length and
 * hands off to validateLoadData. onLoadNewData clears the lists, hides both sections, fetches on
 * the IO dispatcher and, back on Main, refills the same lists in place and notifies the adapters.
 * remoteDataLoadState is shared with the base class; prepareToLoadData rejects a new search while
 * it is LOADING.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.ProductCarouselAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ProductListStyleEnum
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.SearchSystemService
import com.brisatia.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchFragment : SearchBaseFragment() {
    private var rvAudio: RecyclerView? = null
    private var rvRead: RecyclerView? = null

    /**
     * Each adapter is built over the same list object held here, and results are cleared and added
     * in place. Assigning a new list to this field would leave the adapter showing the old one.
     */
    var audiobookList = ArrayList<Product>()
    var ebookList = ArrayList<Product>()

    var adapterForAudiobooks: ProductCarouselAdapter? = null
    var adapterForEbooks: ProductCarouselAdapter? = null

    private var btSearch: ImageButton? = null
    private var containerToAudiobooks: RelativeLayout? = null
    private var containerToEbooks: RelativeLayout? = null

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_search
    }

    override fun createAll(view: View) {
        super.createAll(view)
        UIUtil.setActivityStatusBarColor(activity, getViewBackgroundColor())
        btSearch = view.findViewById(R.id.btSearch)
        rvAudio = view.findViewById(R.id.rvAudio)
        // A grid with span count 1 in HORIZONTAL orientation gives a single row that scrolls
        // sideways.
        rvAudio?.layoutManager = GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false)
        rvAudio?.itemAnimator = DefaultItemAnimator()
        // With a change duration of 0, changed items are redrawn at once and do not cross-fade.
        rvAudio?.itemAnimator?.changeDuration = 0
        rvAudio?.setHasFixedSize(true)

        rvRead = view.findViewById(R.id.rvRead)
        rvRead?.layoutManager = GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false)
        rvRead?.itemAnimator = DefaultItemAnimator()
        rvRead?.itemAnimator?.changeDuration = 0
        rvRead?.setHasFixedSize(true)

        val btViewMoreAudiobook: Button = view.findViewById(R.id.btViewMoreToListen)
        btViewMoreAudiobook.setTextColor(Kite.color.get(Application.getInstance().appData.currentTheme.searchButtonSeeMoreTextColor).toInt())

        val btViewMoreEbook: Button = view.findViewById(R.id.btViewMoreToRead)
        btViewMoreEbook.setTextColor(Kite.color.get(Application.getInstance().appData.currentTheme.searchButtonSeeMoreTextColor).toInt())

        val tvToListen: TextView = view.findViewById(R.id.tvToListen)
        tvToListen.setTextColor(Kite.color.get(Application.getInstance().appData.currentTheme.textColor).toInt())

        val tvToRead: TextView = view.findViewById(R.id.tvToRead)
        tvToRead.setTextColor(Kite.color.get(Application.getInstance().appData.currentTheme.textColor).toInt())


        containerToAudiobooks = view.findViewById(R.id.containerToAudiobooks)
        containerToEbooks = view.findViewById(R.id.containerToEbooks)

        // Both adapters take the lists while they are still empty; items appear only after a
        // successful load adds to these lists and calls notifyDataSetChanged.
        adapterForAudiobooks = ProductCarouselAdapter(requireContext(), audiobookList, "default", EnvironmentUtil.showMediaTypeIcon())
        adapterForEbooks = ProductCarouselAdapter(requireContext(), ebookList, "default", EnvironmentUtil.showMediaTypeIcon())

        // Only onItemClick does anything here; the other callbacks are empty. A click logs the
        // query as a search result click and opens the product with the search as its reference. A
        // null query is passed as an empty string to the reference objects, though AppEvents still
        // receives the raw value.
        adapterForAudiobooks?.listener = (object : ProductCarouselAdapter.ProductCarouselListener {
            override fun onItemClick(view: View, product: Product) {
                AppEvents.onSearchResultClick(query)
                AppUtil.processProductAction(context, product, ReferenceAction("search-results", query ?: ""), ReferenceScreen("search", getScreenNameForAnalytics()), ReferenceSearch(query ?: ""), null)
            }

            override fun onAddToMyProductListClick(view: View, product: Product, listId: Long) {
            }

            override fun onCancelClick(view: View, product: Product, listId: Long) {
            }

            override fun onDeleteClick(view: View, product: Product) {
            }

            override fun onDownloadClick(view: View, product: Product, listId: Long) {
            }
        })

        // This mirrors the audiobook listener; a click is logged and handled the same way.
        adapterForEbooks?.listener = (object : ProductCarouselAdapter.ProductCarouselListener {
            override fun onItemClick(view: View, product: Product) {
                AppEvents.onSearchResultClick(query)
                AppUtil.processProductAction(context, product, ReferenceAction("search-results", query ?: ""), ReferenceScreen("search", getScreenNameForAnalytics()), ReferenceSearch(query ?: ""), null)
            }

            override fun onAddToMyProductListClick(view: View, product: Product, listId: Long) {
            }

            override fun onCancelClick(view: View, product: Product, listId: Long) {
            }

            override fun onDeleteClick(view: View, product: Product) {
            }

            override fun onDownloadClick(view: View, product: Product, listId: Long) {
            }
        })

        rvAudio?.adapter = adapterForAudiobooks
        rvRead?.adapter = adapterForEbooks


        // This does nothing while query is null. Otherwise it opens the full product list for the
        // query with the "audiobook" string in LIST style.
        btViewMoreAudiobook.setOnClickListener {
            if (query != null) {
                AppEvents.onSearchResultClick(query!!)
                AppUtil.goToProductListFragmentFromSearch(requireContext(), query!!, "audiobook", ProductListStyleEnum.LIST, ReferenceAction("search-results", query ?: ""), ReferenceScreen("search", getScreenNameForAnalytics()), ReferenceSearch(query ?: ""), null)
            }
        }

        // This is the same as the audiobook button, but it passes the "ebook" string.
        btViewMoreEbook.setOnClickListener {
            if (query != null) {
                AppEvents.onSearchResultClick(query!!)
                AppUtil.goToProductListFragmentFromSearch(requireContext(), query!!, "ebook", ProductListStyleEnum.LIST, ReferenceAction("search-results", query ?: ""), ReferenceScreen("search", getScreenNameForAnalytics()), ReferenceSearch(query ?: ""), null)

            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(R.string.title_search)
        showToolbarBackButton(true)
    }

    /**
     * This checks only that the query is empty or null, not the three-character minimum that
     * canSearch applies, so a short query that reaches this point directly is still sent.
     */
    override fun onLoadNewData() {
        if (TextUtils.isEmpty(query)) {
            showErrorView(Kite.string.get(R.string.error_search_query_minimum_size))
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
        } else {
            // Controls are locked and both sections hidden before the request so old results do
            // not show during loading. The lists are cleared so the addAll calls below do not
            // append to the previous search.
            lockControls(true)
            showLoadingView()
            clearSearchData()
            hideViewsToListen()
            hideViewsToRead()
            AppEvents.onSearch(query, "")
            // The grouped search blocks on the IO dispatcher with 10 as its second argument; its
            // result is handled on Main because it touches views and adapters.
            launch(Dispatchers.IO) {
                val data = SearchSystemService.grouped(query, 10)
                withContext(Dispatchers.Main) {
                    // A null view means the fragment's view was destroyed while the request ran.
                    // The result is dropped, and the controls lock and load state are left as they
                    // are.
                    if (view == null) {
                        return@withContext
                    } else {
                        if (data.response.success) {
                            audiobookList.addAll(data.audiobookList)
                            ebookList.addAll(data.ebookList)

                            // A section is shown only if it received items. For example, 3
                            // audiobooks and 0 ebooks shows the listening carousel and leaves the
                            // reading one hidden from the earlier hide call.
                            if (audiobookList.size > 0) {
                                showViewsToListen()
                                adapterForAudiobooks?.notifyDataSetChanged()
                            }
                            if (ebookList.size > 0) {
                                showViewsToRead()
                                adapterForEbooks?.notifyDataSetChanged()
                            }

                            showContentView()
                            lockControls(false)
                            remoteDataLoadState = LoadStateEnum.LOADED
                        } else {
                            val errorMsg = ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.SEARCH)

                            // Both branches use the text from ResponseUtils. A non-empty server
                            // message picks the generic error view, and an empty one is treated as
                            // a network failure.
                            if (!TextUtils.isEmpty(data.response.message)) {
                                showErrorView(errorMsg)
                            } else {
                                showNetworkView(errorMsg)
                            }
                            lockControls(false)
                            remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        }
                    }
                }
            }
        }
    }


    /**
     * A call is ignored while a load is in progress. Otherwise the state is reset to NOT_LOADED
     * and the query is replaced before it is validated. For example, "ab" fails canSearch (length
     * 2 < 3) and shows the minimum-size error, while "abc" goes on to validateLoadData.
     */
    override fun prepareToLoadData(data: String?, newSearch: Boolean) {
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED

            Logger.d("[SearchFragment : prepareToLoadData] Executed new search")
            query = data

            // The keyboard is hidden whether or not the query passes the length check.
            UIUtil.hideKeyboard(activity)
            if (canSearch()) {
                validateLoadData()
            } else {
                showErrorView(Kite.string.get(R.string.error_search_query_minimum_size))
            }

        } else {
            Logger.d("[SearchFragment : prepareToLoadData] Can't execute new search")
        }
    }

    /**
     * The retry buttons rerun validateLoadData with the query already stored; they do not apply
     * the length check again.
     */
    override fun onBtErrorClick() {
        super.onBtErrorClick()
        validateLoadData()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        validateLoadData()
    }

    private fun canSearch(): Boolean {
        // A null query fails. Otherwise at least 3 characters are needed, counted as String
        // length.
        return query != null && query!!.length >= 3
    }

    /**
     * The lists are cleared in place so the adapters stay bound to them; the adapters are not
     * notified here.
     */
    private fun clearSearchData() {
        audiobookList.clear()
        ebookList.clear()
    }

    fun showViewsToListen() {
        containerToAudiobooks?.visibility = View.VISIBLE
        rvAudio?.visibility = View.VISIBLE
    }

    fun showViewsToRead() {
        rvRead?.visibility = View.VISIBLE
        containerToEbooks?.visibility = View.VISIBLE
    }

    private fun hideViewsToListen() {
        containerToAudiobooks?.visibility = View.GONE
        rvAudio?.visibility = View.GONE
    }

    private fun hideViewsToRead() {
        containerToEbooks?.visibility = View.GONE
        rvRead?.visibility = View.GONE
    }

    /**
     * This returns true on every call, whatever the current load state.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    companion object {
        /**
         * The query is stored in the arguments under the "query" key; a null query is stored as
         * null.
         */
        fun newInstance(query: String?): SearchFragment {
            val fragment = SearchFragment()
            val args = Bundle()
            args.putString("query", query)
            fragment.arguments = args
            return fragment
        }
    }
}
