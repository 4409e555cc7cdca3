package br.com.brisatia.ubookapp.ui.fragment

import android.widget.Toast
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.utils.AppEvents
import com.cioccarellia.kite.Kite
import com.brisatia.domain.MyProduct
import com.brisatia.domain.ReferenceProduct
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Removes one product from the list: stops playback, stops its download, deletes downloaded files,
 * then removes the entry. Call off the main thread; only the result handling switches to Main.
 */
suspend fun MyProductListBaseFragment.deleteMyProduct(
    myProduct: MyProduct
) {

    val product = ReferenceProduct(
        myProduct.product.catalogId,
        myProduct.product.catalogType,
        myProduct.product.title,
        myProduct.product.analyticsCategoryName,
        myProduct.product.analyticsSubcategoryName,
        myProduct.product.catalogPlus
    )

    AppEvents.onRemoveFromList(product)


    // Playback is stopped before the files are deleted, so the player is not left reading removed
    // files.
    PlayerSystemService.stopIfListen(
        myProduct.product.catalogType,
        myProduct.catalogId
    )

    // System Services Access
    val item = DownloadQueueSystemService.getByCatalogItem(
        myProduct.product.catalogId,
        myProduct.product.catalogType,
        0,
        myProductListId,
        myProduct.product.engine
    )

    // Stop current process
    DownloadBackgroundService.actionStop(
        requireContext(),
        item.id
    )

    // Delete files
    if (myProduct.downloaded) {
        // Files are removed only when the product is marked downloaded, and this happens before
        // the list entry is deleted.
        MyProductSystemService.removeFilesByProduct(
            myProduct.product
        )
    }

    // Remove product from list
    val result = MyProductSystemService.remove(
        myProduct.catalogId,
        0,
        myProductListId
    )

    withContext(Dispatchers.Main) {
        // The list refresh and toast happen only when the removal reports success; otherwise the
        // list is left as it is.
        if (result.removed) {
            refreshLocalOnly()
            Toast.makeText(
                Application.instance,
                "${myProduct.product.title} ${Kite.string.get(R.string.favorite_deleted)}",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

}
