/*
 * Shows a rating dialog for one product and saves the chosen star count through
 * ProductSystemService. Each send step hides the dialog, shows a loading view and saves on the IO
 * dispatcher. It then returns to the main thread to run the optional callback and show the success
 * view. The product is read only when saving, so replacing it first changes which catalog entry is
 * rated.
 */
package br.com.brisatia.ubookapp.ui.ratingproduct.views

import android.content.Context
import androidx.core.view.isVisible

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.dialog.RatingDialog

import com.brisatia.domain.Product
import com.brisatia.systemservice.ProductSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProductRatingFragment(
    context: Context,
    product: Product,
    private val onProductRated: (() -> Unit)? = null
) : RatingDialog(context) {

    var product: Product? = product

    override fun goToStepInitial() {
        super.goToStepInitial()

        tvBeforeRatingText?.setText(R.string.product_rating_dialog_title)
    }

    override fun goToStepSendFullStars() {
        hideAll()
        loadingContainer?.isVisible = true

        // The star value is truncated, so 3.5 stars saves 3, and a missing rating bar saves 0.
        val rating = ratingBar?.rating?.toInt() ?: 0

        launch(Dispatchers.IO) {
            // A null product saves the rating under catalog id 0.
            val catalogId = product?.catalogId ?: 0L

            ProductSystemService.saveRanking(catalogId, rating)

            // The callback and the view updates run on the main thread.
            withContext(Dispatchers.Main) {
                onProductRated?.invoke()

                goToStepFullStarsSuccess()
            }
        }
    }

    override fun goToStepLessStars() {
        hideAll()
        loadingContainer?.isVisible = true

        val rating = ratingBar?.rating?.toInt() ?: 0

        launch(Dispatchers.IO) {
            val catalogId = product?.catalogId ?: 0L

            ProductSystemService.saveRanking(catalogId, rating)

            withContext(Dispatchers.Main) {
                onProductRated?.invoke()

                goToStepFullStarsSuccess()
            }
        }
    }

    /**
     * Both send steps end here and swap the title and message to the success strings.
     */
    override fun goToStepFullStarsSuccess() {
        hideAll()

        tvTitle?.setText(R.string.rating_dialog_success_title)
        tvBeforeRatingText?.setText(R.string.rating_dialog_success_message)

        mainContainer?.isVisible = true

        tvBeforeRatingText?.isVisible = true
        tvTitle?.isVisible = true
        btCloseDialog?.isVisible = true
    }
}
