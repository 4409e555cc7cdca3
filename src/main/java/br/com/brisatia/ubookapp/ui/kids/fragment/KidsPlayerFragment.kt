/*
 * Adapts the shared PlayerFragment for kids: it swaps the layout, icons and dialogs for kids
 * versions, paints a flat color instead of the cover image, and hides the shadows, bookmark
 * buttons and menu button. Unlocking is gated: while locked is set, a parental dialog is shown
 * instead of unlocking. The chapter list opens in a separate kids activity, and its button is
 * enabled only when there is more than one chapter.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.dialog.PlayerDialogFragment
import br.com.brisatia.ubookapp.dialog.PlayerDialogKidsFragment
import br.com.brisatia.ubookapp.enums.PlayerDialogEnum
import br.com.brisatia.ubookapp.ui.fragment.PlayerFragment
import br.com.brisatia.ubookapp.utils.AppUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter

import java.util.ArrayList

class KidsPlayerFragment : PlayerFragment() {

    override val playerLockedButtonIconRes = R.drawable.kids_ic_player_locked

    override val playerUnlockedButtonIconRes = R.drawable.kids_ic_player_unlocked

    override val playerAddedToMyProductListButtonIconRes = R.drawable.kids_ic_added_to_my_product_list

    override val playerRemoveFromMyProductListButtonIconRes = R.drawable.kids_ic_remove_from_my_product_list

    override fun getFragmentLayout() = R.layout.kids_fragment_player

    override fun createAll(view: View) {
        super.createAll(view)

        shadowBackground1?.visibility = View.INVISIBLE
        shadowBackground2?.visibility = View.INVISIBLE
    }

    /**
     * Locking always goes to the base; for example, setPlayerLocked(false) with locked true calls
     * showParentalDialog and leaves the base state unchanged here, while with locked false it
     * unlocks directly.
     */
    override fun setPlayerLocked(playerLocked: Boolean) {
        if (playerLocked) {
            super.setPlayerLocked(playerLocked)
        } else {
            if (locked){
                showParentalDialog()
            } else {
                super.setPlayerLocked(playerLocked)
            }
        }
    }

    override fun showLockButton() {
        // The lock button is always shown in the kids player.
        btLock?.visibility = View.VISIBLE
    }

    override fun showBookmarkButton() {
        btBookmarks?.visibility = View.GONE
        btAddBookmark?.visibility = View.GONE
    }

    override fun createPlayerDialog(dialogType: PlayerDialogEnum, string: String, options: ArrayList<String>): PlayerDialogFragment {
        return PlayerDialogKidsFragment.newInstance(dialogType, string, options)
    }

    override fun setShowCountDown() {
        // Visibility simply mirrors showCountDown each time this is called.
        if (showCountDown) {
            sleepContainer?.visibility = View.VISIBLE
        } else {
            sleepContainer?.visibility = View.GONE
        }
    }

    override fun showMenuButton() {
        btGoToMenu?.visibility = View.GONE
    }

    override fun setPlayerBackground(imgUrl: String?) {
        // imgUrl is not used; the background is always the kids background color.
        gradientBackground?.background = ColorDrawable(Kite.color[R.color.kidsBackground])
    }

    override fun goToChaptersList(product: Product, listId: Long) {
        AppUtil.goToKidsPlayerChapterListActivity(context, product, listId)
    }

    override fun setupChaptersButtons(chapters: ArrayList<ProductChapter>?) {
        // chapters must be non-null or the !! throws; with 1 chapter the list button is hidden,
        // with 3 the chapter buttons are enabled.
        if (chapters?.size!! > 1) {
            enabledChapterButtons()
        } else {
            hideChapterListButton()
        }
    }

    override fun configShowPopupWeb() = false

    companion object {
        fun newInstance(listId: Long): KidsPlayerFragment {
            val args = Bundle()
            // The list id reaches the fragment only through the arguments bundle, under "listId".
            args.putLong("listId", listId)
            val myFragment = KidsPlayerFragment()
            myFragment.arguments = args
            return myFragment
        }
    }
}
