package br.com.brisatia.ubookapp.ui.fragment

import android.widget.Toast

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.AppEvents

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceProduct
import com.brisatia.systemservice.MyProductSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Must be called off the main thread. The analytics event is sent before the add, so it fires even
 * if the add fails.
 */
internal suspend fun PlayerFragment.addToFavorite(product : Product) {
    AppEvents.onAddToList(ReferenceProduct(product.catalogId, product.catalogType, product.title, product.analyticsCategoryName, product.analyticsSubcategoryName, product.catalogPlus))
    val data = MyProductSystemService.add(product.catalogId, 0, listId, false)
    withContext(Dispatchers.Main) {
        // The fragment may have been detached while the add ran, so the toast is shown only while
        // a context exists.
        if (data.added && context != null) {
            Toast.makeText(context, Kite.string[R.string.favorite_added], Toast.LENGTH_SHORT).show()
        }
    }
}
