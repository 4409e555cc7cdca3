/*
 * Turns the result of a remove into UI feedback, run from removeFavorite on the main dispatcher.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import android.widget.Toast
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import com.cioccarellia.kite.Kite
import com.brisatia.systemservice.MyProductSystemServiceRemoveData
import org.greenrobot.eventbus.EventBus
import br.com.brisatia.ubookapp.event.EventFavorite

fun removeFavoriteUi(data: MyProductSystemServiceRemoveData, model: ProductDetailsViewModel) {
    if (data.removed) {
        // The favorite event goes to the default EventBus for other subscribers, and only when the
        // removal succeeded.
        EventBus.getDefault().post(EventFavorite(true))
        Toast.makeText(Application.instance, Kite.string.get(R.string.favorite_deleted), Toast.LENGTH_SHORT).show()
        model.isProductFavorited.value = false
    }
}
