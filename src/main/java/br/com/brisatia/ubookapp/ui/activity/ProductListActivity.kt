/*
 * Picks which product list fragment to show from the Intent's "productListType" int, compared
 * against ProductListTypeEnum ordinals. Four reference extras are read first and shared by every
 * branch. The category, search and series branches then each read their own extras and call a
 * different ProductListFragment.newInstance overload, always with LIST style. A type that matches
 * no branch returns null. Because matching is by ordinal, reordering the enum changes which branch
 * a given int selects.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Parcelable
import br.com.brisatia.ubookapp.enums.ProductListStyleEnum
import br.com.brisatia.ubookapp.enums.ProductListTypeEnum
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.ProductListFragment
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch

class ProductListActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment? {

        // On API 33 and up the typed overload is used; older versions cast safely, so a missing or
        // mistyped extra becomes null.
        val refAction = if (Build.VERSION.SDK_INT >= 33)
            intent.getParcelableExtra("refAction", ReferenceAction::class.java)
        else
            intent.getParcelableExtra<Parcelable>("refAction") as? ReferenceAction
        val refScreen = if (Build.VERSION.SDK_INT >= 33)
            intent.getParcelableExtra("refScreen", ReferenceScreen::class.java)
        else
            intent.getParcelableExtra<Parcelable>("refScreen") as? ReferenceScreen
        val refSearch = if (Build.VERSION.SDK_INT >= 33)
            intent.getParcelableExtra("refSearch", ReferenceSearch::class.java)
        else
            intent.getParcelableExtra<Parcelable>("refSearch") as? ReferenceSearch
        val refActionForCarousel = if (Build.VERSION.SDK_INT >= 33)
            intent.getParcelableExtra("refActionForCarousel", ReferenceAction::class.java)
        else
            intent.getParcelableExtra<Parcelable>("refActionForCarousel") as? ReferenceAction
        // A missing extra defaults to 0, which selects whichever enum constant has ordinal 0.
        val productListType = intent.getIntExtra("productListType", 0)
        if (productListType == ProductListTypeEnum.CATEGORY.ordinal) {
            // Missing ids default to 0.
            val categoryId = intent.getLongExtra("categoryId", 0)
            val subcategoryId = intent.getLongExtra("subcategoryId", 0)
            // The overload that takes a name is used only when the key exists; a present but null
            // name becomes an empty string.
            return if (intent.hasExtra("categoryName")) {
                ProductListFragment.newInstance(
                    categoryId,
                    subcategoryId,
                    intent.getStringExtra("categoryName") ?: "",
                    ProductListStyleEnum.LIST,
                    refAction,
                    refScreen,
                    refSearch,
                    refActionForCarousel
                )
            } else ProductListFragment.newInstance(
                categoryId,
                subcategoryId,
                ProductListStyleEnum.LIST,
                refAction,
                refScreen,
                refSearch,
                refActionForCarousel
            )
        } else if (productListType == ProductListTypeEnum.SEARCH.ordinal) {
            // Missing search terms or filter type are passed as empty strings.
            return ProductListFragment.newInstance(
                intent.getStringExtra("searchTerms") ?: "", intent.getStringExtra("searchFilterType") ?: "", ProductListStyleEnum.LIST,
                refAction,
                refScreen,
                refSearch,
                refActionForCarousel
            )
        } else if (productListType == ProductListTypeEnum.SERIE.ordinal) {
            // The series branch requires a product extra; the !! throws NullPointerException when
            // it is absent or is not a Product.
            val parentProduct = if (Build.VERSION.SDK_INT >= 33)
                intent.getParcelableExtra("product", Product::class.java)!!
            else
                (intent.getParcelableExtra<Parcelable>("product") as? Product)!!
            return ProductListFragment.newInstance(
                parentProduct,
                ProductListTypeEnum.SERIE,
                ProductListStyleEnum.LIST,
                refAction,
                refScreen,
                refSearch,
                refActionForCarousel
            )
        }
        // Reached for any type other than CATEGORY, SEARCH or SERIE, so no fragment is supplied.
        return null
    }

    companion object
}
