/*
 * Waits three seconds, then looks up and adds the bookmark with the given id on an IO coroutine
 * and closes the dialog.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.Dialog
import android.os.CountDownTimer

import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The countdown runs only after start() is called, and onFinish fires once, 3000 ms later.
 */
class AddBookmarkTimer(private val fragment : PlayerFragment, private val dialog : Dialog, private val bookmarkId : Long) : CountDownTimer(3000, 1000) {
    /**
     * The launch returns at once, so the dialog closes without waiting for the add to finish.
     */
    override fun onFinish() {
        //  adiciona o bookmark
        fragment.launch(Dispatchers.IO) { BookmarkSystemService.add(BookmarkRepository.findById(bookmarkId)) }
        //  dismiss() no dialog
        UIUtil.dismissDialog(dialog)
    }
    /**
     * The ticks every 1000 ms are ignored.
     */
    override fun onTick(millisUntilFinished: Long) {}
}
