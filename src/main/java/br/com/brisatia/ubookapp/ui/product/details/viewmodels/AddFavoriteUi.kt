/*
 * Turns the result of an add into a toast and a favorite flag, run from addFavorite on the main
 * dispatcher.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import android.widget.Toast
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import com.cioccarellia.kite.Kite
import com.brisatia.systemservice.MyProductSystemServiceAddData

fun addFavoriteUi(data: MyProductSystemServiceAddData, model: ProductDetailsViewModel) {
    // If nothing was added, no toast is shown and isProductFavorited keeps its value.
    if (data.added) {
        Toast.makeText(Application.instance, Kite.string.get(R.string.favorite_added), Toast.LENGTH_SHORT).show()
        model.isProductFavorited.value = true
    }
}
