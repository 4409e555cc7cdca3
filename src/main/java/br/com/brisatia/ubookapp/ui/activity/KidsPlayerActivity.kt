/*
 * A PlayerActivity variant that hosts a KidsPlayerFragment and paints the status and navigation
 * bars with kids colors. It dismisses the fragment's parental-control dialog whenever the kids
 * dialog reports that it closed. Both factory methods delegate to createIntentForClass from
 * PlayerActivity, always with no news item. The short form also passes no product, and -1 for
 * chapter index and time, so only the list id carries information.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.fragment.PlayerFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsDialogFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsPlayerFragment
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product

class KidsPlayerActivity : PlayerActivity(), KidsDialogFragment.KidsDialogListener {
    override fun getFragmentInstance(): PlayerFragment {
        // Falls back to 0 when the intent has no "list-id" extra.
        val listId = intent.getLongExtra("list-id", 0)
        // Kept in the inherited fragment field so onCloseKidsDialogFragment can reach it later.
        fragment = KidsPlayerFragment.newInstance(listId)
        return fragment!!
    }
    /**
     * The success flag and source are ignored, so every close dismisses the dialog. If the
     * fragment does not exist yet, nothing happens.
     */
    override fun onCloseKidsDialogFragment(success: Boolean, source: Int) {
        fragment?.dismissParentalControlDialog()
    }

    override fun createAll() {
        super.createAll()
        // Runs after base setup, so the window colors are applied once the base activity is built.
        getToolbarLayoutForSdk()
    }

    private fun getToolbarLayoutForSdk() {
        window.apply {
            statusBarColor = Kite.color.get(R.color.kidsBackground)
            navigationBarColor = Kite.color.get(R.color.kidsBackgroundFooter)
        }
    }


    companion object {

        fun newIntent(
            context: Context,
            product: Product,
            chapterIndex: Int,
            time: Int,
            listId: Long
        ) : Intent {
            return createIntentForClass(
                KidsPlayerActivity::class.java,
                context = context,
                product = product,
                chapterIndex = chapterIndex,
                time = time,
                newsItem = null,
                listId = listId
            )
        }

        fun newIntent(
            context: Context,
            listId: Long
        ) : Intent {
            // Same intent builder as the full overload, but with no product and -1 for chapter
            // index and time.
            return createIntentForClass(
                KidsPlayerActivity::class.java,
                context = context,
                product = null,
                chapterIndex = -1,
                time = -1,
                newsItem = null,
                listId = listId
            )
        }

    }
}
