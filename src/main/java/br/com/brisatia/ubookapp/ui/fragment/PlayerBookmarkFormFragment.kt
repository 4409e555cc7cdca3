/*
 * Shows a form for editing a bookmark's notes from the player and saves them when the user
 * confirms. newInstance packs the form method, product, chapter and bookmark into the arguments,
 * and onGetArguments reads them back into the fields. createAll applies the current theme to the
 * confirm button and notes field, and fills in the existing notes for UPDATE. It reads formMethod
 * and bookmark, so those fields must be filled from the arguments before it runs. On confirm,
 * submit saves the notes locally, reloads the bookmark and pushes it on an IO coroutine. It then
 * resumes playback and finishes the host activity with RESULT_OK.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.ImageButton

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.enumerator.FormMethodEnum
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlayerBookmarkFormFragment : BaseFragment() {
    /* region Properties */

    private var edNotes: EditText? = null

    /**
     * Chooses the analytics screen name and whether the notes are prefilled; it stays null if the
     * argument is missing or has another type.
     */
    private var formMethod: FormMethodEnum? = null

    private var product: Product? = null
    private var chapter: ProductChapter? = null
    private var bookmark: LocalBookmark? = null

    /* endregion Properties */

    /* region Companion */

    companion object {
        /**
         * The keys written here must match the ones read in onGetArguments; all four values are
         * non-null at this point.
         */
        fun newInstance(
            formMethod: FormMethodEnum,
            product: Product,
            chapter: ProductChapter,
            bookmark: LocalBookmark
        ): PlayerBookmarkFormFragment {
            val f = PlayerBookmarkFormFragment()
            val args = Bundle()
            args.putSerializable("formMethod", formMethod)
            args.putParcelable("product", product)
            args.putParcelable("chapter", chapter)
            args.putParcelable("bookmark", bookmark)
            f.arguments = args
            return f
        }
    }

    /* endregion Companion */

    /* region BaseFragment Implement */

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_player_bookmark_form
    }

    /* endregion BaseFragment Implement */

    /* region Fragment Overrides */

    override fun getScreenNameForAnalytics(): String {
        // Any value other than CREATE, null included, gives the update name.
        return if (formMethod == FormMethodEnum.CREATE) {
            "Adicionar marcação"
        } else "Alterar marcação"
    }

    /* endregion Fragment Overrides */

    /* region BaseFragment Override */

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // From API 33 the typed getters are used; before that the untyped value goes through a
        // safe cast, so a value of the wrong type becomes null instead of throwing.
        formMethod =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arguments.getSerializable(
                "formMethod",
                FormMethodEnum::class.java
            ) else arguments.getSerializable("formMethod") as? FormMethodEnum
        product =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arguments.getParcelable(
                "product",
                Product::class.java
            ) else arguments.getParcelable<Parcelable>("product") as? Product
        chapter =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arguments.getParcelable(
                "chapter",
                ProductChapter::class.java
            ) else arguments.getParcelable<Parcelable>("chapter") as? ProductChapter
        bookmark =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arguments.getParcelable(
                "bookmark",
                LocalBookmark::class.java
            ) else arguments.getParcelable<Parcelable>("bookmark") as? LocalBookmark
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(R.string.tab_featured)
        showToolbarBackButton(true)
    }

    override fun onBackPressed(): Boolean {
        return UIUtil.dismissCheckingParent(this)
    }

    override fun createAll(view: View) {
        var iconView: ImageButton? = view.findViewById<ImageButton>(R.id.btConfirm)
        if (iconView != null) {
            // The confirm icon takes the toolbar icon color of the current theme.
            iconView.setColorFilter(Kite.color[Application.instance.appData.currentTheme.toolbarIconColor])
            iconView.setOnClickListener { view -> onBtConfirmClick() }
        }
        // The cast throws if the layout has no edNotes view or if that view is not an EditText.
        edNotes = view.findViewById<View>(R.id.edNotes) as EditText
        edNotes!!.setBackgroundColor(Kite.color[Application.instance.appData.currentTheme.containerBackgroundColor])


        edNotes!!.setTextColor(Kite.color[Application.instance.appData.currentTheme.textColor])
        edNotes!!.setHintTextColor(Kite.color[Application.instance.appData.currentTheme.textColor])
        UIUtil.setCursorDrawableColor(edNotes, Kite.color[Application.instance.appData.currentTheme.cursorColor])
        // Only UPDATE prefills the notes, and bookmark!! throws if the bookmark argument was
        // missing.
        if (formMethod == FormMethodEnum.UPDATE) {
            if (edNotes != null) {
                edNotes!!.setText(bookmark!!.notes)
            }
        }
        // Focus goes to the notes field for every form method.
        edNotes!!.requestFocus()
    }

    /* endregion BaseFragment Override */

    /* region Listeners */

    private fun onBtConfirmClick() {
        submit()
    }

    /* endregion Listeners */

    /* region Private Methods */

    private fun submit() {
        // A null text is stored as an empty string, so this call never writes null notes. Even for
        // CREATE, the notes go onto the bookmark passed in.
        BookmarkRepository.setNotesById(
            bookmark!!.id,
            if (edNotes!!.text != null) edNotes!!.text.toString() else ""
        )
        // The bookmark is reloaded so the copy sent to the service carries the notes just saved.
        val b: LocalBookmark = BookmarkRepository.findById(bookmark!!.id)

        // Only the service call runs on IO; the repository calls above run on the calling thread.
        // An id of 0 or below skips the remote update, but the local notes stay saved.
        launch(Dispatchers.IO) {
            if (b.id > 0) BookmarkSystemService.update(b)
        }
        // Playback resumes and the activity closes right away, without waiting for the IO update
        // to finish.
        PlayerUtil.play(ActionPlaySourceEnum.PLAYER_FRAGMENT)
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    /* endregion Private Methods */
}
