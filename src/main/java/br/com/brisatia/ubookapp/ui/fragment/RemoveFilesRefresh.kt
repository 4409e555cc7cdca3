package br.com.brisatia.ubookapp.ui.fragment

import android.widget.Toast

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MyProductListBaseFragment.removeFilesRefresh() {
    // UI work, so it runs on the main thread: reloads local data, closes the progress dialog and
    // shows the deleted message.
    withContext(Dispatchers.Main) {
        refreshLocalOnly()
        UIUtil.hideProgressDialog()
        Toast.makeText(Application.instance, Kite.string.get(R.string.favorite_deleted), Toast.LENGTH_SHORT).show()
    }
}
