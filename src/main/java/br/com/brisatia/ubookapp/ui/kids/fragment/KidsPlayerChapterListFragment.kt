/*
 * Shows a product's chapters in kids styling on top of PlayerChapterListFragment, adding an exit
 * button and hiding the toolbar back button. Choosing a chapter does not play it here: the choice
 * is posted as a sticky EventPlayerChapterChanged and the hosting activity is closed. A long press
 * offers a single remove-chapter-file option through the inherited popup menu.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.KidsChapterListAdapter
import br.com.brisatia.ubookapp.event.EventPlayerChapterChanged
import br.com.brisatia.ubookapp.listener.ChapterListListener
import br.com.brisatia.ubookapp.ui.fragment.PlayerChapterListFragment

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

import org.greenrobot.eventbus.EventBus

class KidsPlayerChapterListFragment : PlayerChapterListFragment() {

    override fun getFragmentLayout() = R.layout.kids_fragment_player_chapter_list
    override fun getLoadingViewProgressBarColor() = R.color.white
    override fun getToolbarBackgroundColor() = R.color.kidsBackground
    override fun getToolbarTextColor() = R.color.white
    override fun getViewBackgroundColor() = R.color.kidsBackground
    override fun getBackButtonIcon() = R.drawable.kids_ic_back

    override fun createAll(view: View) {
        super.createAll(view)

        // Looked up as nullable, so a layout without btExitKids simply gets no exit action;
        // pressing it finishes the whole activity, not just this fragment.
        val btExitKids = view.findViewById<ImageButton?>(R.id.btExitKids)

        btExitKids?.setOnClickListener {
            activity?.finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showToolbarBackButton(false)
        // A zero elevation draws the toolbar without a shadow.
        toolbar?.elevation = 0.0f
    }

    override fun createAdapter() {
        // product must be set before this runs, or each !! throws.
        adapter = KidsChapterListAdapter(
            context,
            product!!,
            listData,
            listId,
            ReferenceAction("player", "player"),
            ReferenceScreen("player", "Player (${product!!.title})"),
            null,
            ReferenceAction("player", "pricing-page"),
            ReferenceScreen("player", "Player (${product!!.title})")
        )
        adapter?.listener = object : ChapterListListener {
            override fun onClick(view: View?, productChapter: ProductChapter, position: Int) {
                // Sticky posting keeps the last event in EventBus, so a subscriber that registers
                // later still receives the chapter id even though this activity finishes right
                // after.
                EventBus.getDefault().postSticky(EventPlayerChapterChanged(productChapter.chapterId))
                activity?.finish()
            }

            override fun onLongClick(view: View?, productChapter: ProductChapter, position: Int) {
                // The array holds one entry, so the popup lists only the remove option.
                val options = arrayOf(
                    Kite.string[R.string.dialog_message_remove_chapter_file]
                )
                openPopUpMenu(productChapter, options)
            }
        }
        // If rvChapterList is null the adapter is built but never shown.
        rvChapterList?.adapter = adapter
    }

    companion object {
        fun newInstance(product: Product, listId: Long): KidsPlayerChapterListFragment {
            val fragment = KidsPlayerChapterListFragment()
            val args = Bundle()
            args.putParcelable("product", product)
            args.putLong("list-id", listId)
            fragment.arguments = args
            return fragment
        }
    }
}
