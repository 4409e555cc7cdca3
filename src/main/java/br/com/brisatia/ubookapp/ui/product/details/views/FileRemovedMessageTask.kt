/*
 * Ends a download deletion: clears the fragment's deleting flag, hides the progress dialog and
 * shows a short success toast.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import android.widget.Toast
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite

class FileRemovedMessageTask(private val fragment: ProductDetailsFragment) {

    fun run() {
        fragment.isDeletingDownload = false
        UIUtil.hideProgressDialog()

        // The toast uses the application instance, not the fragment's context.
        val ctxt = Application.instance

        Toast.makeText(
            ctxt, Kite.string.get(R.string.product_file_removed_with_success),
            Toast.LENGTH_SHORT
        ).show()

    }
}
