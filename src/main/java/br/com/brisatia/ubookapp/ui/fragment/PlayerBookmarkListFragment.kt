/*
 * Shows the bookmarks saved for one product as a list and lets the user jump to, edit or delete
 * one. newInstance packs the product and chapter list into the arguments bundle, and
 * onGetArguments reads them back. onLoadNewData syncs bookmarks with the remote service on the IO
 * dispatcher, reads them from the repository into listData, then rebuilds the adapter on the main
 * dispatcher. listData is shared by the adapter, the click handlers and deletion, so any change to
 * it must be followed by an adapter notification. Editing opens the form with request code 1, and
 * a RESULT_OK result reloads the list unless a load is already running.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.PlayerBookmarkListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventBookmarkSelection
import br.com.brisatia.ubookapp.ui.activity.PlayerBookmarkFormActivity
import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger
import com.brisatia.repository.BookmarkRepository
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.enumerator.FormMethodEnum
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.systemservice.BookmarkSystemService
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

/**
 * A simple [Fragment] subclass.
 * Use the [PlayerBookmarkListFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class PlayerBookmarkListFragment : BaseFragment() {

    companion object {
        fun newInstance(product: Product, chapters: ArrayList<ProductChapter>): PlayerBookmarkListFragment {
            val fragment = PlayerBookmarkListFragment()

            // we add arguments to the fragment
            val args = Bundle()

            // These keys must match the ones read in onGetArguments.
            args.putParcelable("product", product)
            args.putParcelableArrayList("chapters", chapters)

            fragment.arguments = args

            return fragment
        }
    }

    private var product: Product? = null
    private var chapters: ArrayList<ProductChapter>? = null
    private var adapter: PlayerBookmarkListAdapter? = null
    private var list: RecyclerView? = null
    /**
     * Click positions index straight into this list, so it must stay in step with what the adapter
     * displays.
     */
    var listData: ArrayList<LocalBookmark>? = null

    override fun getScreenNameForAnalytics(): String = "Marcações"

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_player_bookmark_list
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        product = arguments.getParcelable("product")
        chapters = arguments.getParcelableArrayList("chapters")
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        showLoadingView()

        // The sync runs before the repository read so the list reflects the remote state; product
        // must already be set by onGetArguments or the !! throws.
        launch(Dispatchers.IO) {
            BookmarkSystemService.updateAll(product!!.catalogId, product!!.catalogType, CustomerHelper.getToken())

            listData = BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAtDesc(product!!.catalogId)

            launch(Dispatchers.Main) {
                // Rebuilt after listData is replaced, so the new adapter is given the freshly
                // loaded list.
                createAdapter()

                remoteDataLoadState = LoadStateEnum.LOADED

                checkForEmptyListData()
            }
        }
    }

    /**
     * Refreshes the adapter, then shows the content when listData has at least one item; a null or
     * empty list shows the empty-list message, but only while the fragment has a context.
     */
    private fun checkForEmptyListData() {
        adapter?.notifyDataSetChanged()

        if (listData != null) {
            if (listData!!.size > 0) {
                showContentView()
                return
            }
        }

        if (context != null) {
            showErrorView(Kite.string.get(R.string.error_bookmark_list_empty))
        }
    }

    override fun createAll(view: View) {
        super.createAll(view)

        // Starts empty so the first adapter has a list to show before loading finishes.
        listData = ArrayList()

        createList(view)
        createAdapter()
    }

    private fun createList(view: View?) {
        if (view == null) {
            return
        }

        list = view.findViewById(R.id.rvBookmarkList)

        // recycler list view
        if (list != null) {
            list!!.layoutManager = LinearLayoutManager(context)
        }

        // divider
        if (context != null && list != null) {
            // The divider colour comes from the theme currently held by the application.
            list!!.addItemDecoration(HorizontalDividerItemDecoration.Builder(context!!)
                .colorResId(Application.instance.appData.currentTheme.listDividerColor)
                .build())
        }
    }

    private fun createAdapter() {
        // Without a context no new adapter is made; any earlier adapter is kept and attached to
        // the list again below.
        if (context != null) {
            adapter = PlayerBookmarkListAdapter(context!!, listData, chapters)
        }

        // add listener
        if (adapter != null) {
            adapter!!.setListener(object : PlayerBookmarkListAdapter.BookmarkListListener {

                override fun onItemClick(v: View, position: Int) {
                    val lb = listData!![position]

                    // The bookmark's chapter id is turned into its index within chapters; the
                    // event carries that index and the bookmark time. It is posted sticky so a
                    // subscriber that registers later still gets it, and then the screen closes.
                    val chapterIndex = ProductChapterHelper.getIndexByChapterIdAndList(lb.chapterId, chapters)

                    EventBus.getDefault().postSticky(EventBookmarkSelection(chapterIndex.toLong(), listData!![position].time))
                    activity?.finish()
                }

                override fun onOverflowButtonClick(view: View, position: Int) {
                    openMenu(position)
                }

            })
        }

        // set adapter to list
        if (list != null) {
            list!!.adapter = adapter
        }
    }

    private fun openMenu(position: Int) {
        val lb = listData!![position]

        val items = arrayOf<CharSequence>(
            Kite.string.get(R.string.bookmark_options_update),
            Kite.string.get(R.string.bookmark_options_remove)
        )

        val builder = AlertDialog.Builder(activity)
        builder.setItems(items) { _, item ->
            when (item) {
                // Item 0 is the first option, update; item 1 is the second, remove.
                0 -> {
                    // If no chapter has the bookmark's chapter id, nothing is opened.
                    val chapter = chapters?.firstOrNull { it -> it.chapterId == lb.chapterId }

                    if (chapter != null) {
                        // Request code 1 is the value onActivityResult checks before reloading.
                        this@PlayerBookmarkListFragment.startActivityForResult(
                            PlayerBookmarkFormActivity.newIntent(
                                context!!,
                                FormMethodEnum.UPDATE,
                                product!!,
                                chapter,
                                lb
                            ), 1
                        )
                    }
                }

                1 -> deleteBookmark(lb)
            }
        }

        builder.create().show()
    }

    private fun deleteBookmark(bookmark: LocalBookmark) {
        // Removes the item from the screen before the remote call so the list updates at once.
        // Only the first entry with a matching id is removed, and the loop stops there because the
        // removal shifts later indices.
        for (i in 0 until listData!!.size) {
            if (listData!![i].id == bookmark.id) {
                listData!!.removeAt(i)
                adapter?.notifyItemRemoved(i)
                break
            }
        }

        launch(Dispatchers.IO) {
            val data = BookmarkSystemService.remove(bookmark)

            // The local record is deleted only when the remote removal reports success.
            if (data.response.success) {
                BookmarkRepository.removeById(bookmark.id)
            }

            launch(Dispatchers.Main) {
                Logger.d("Bookmark removed with success")

                // Shows the empty-list message if the last bookmark was just removed.
                checkForEmptyListData()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // toolbar
        setupToolbar(Kite.string.get(R.string.title_activity_player_bookmark_list))
        showToolbarBackButton(true)

        // load initial
        showLoadingView()
        validateLoadData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // atualiza os dados da tela após editar um marcador
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // A reload is skipped while a load is in progress; resetting the state to
                // NOT_LOADED lets loadData fetch again.
                if (remoteDataLoadState != LoadStateEnum.LOADING) {
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                    loadData()
                }
            }
        }
    }
}
