/*
 * Shows a series as a list: a successful fetch builds a SERIE-type, LIST-style ProductListFragment
 * from the details fragment's reference data and adds it through the activity's fragment manager;
 * a failed fetch is only logged.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import br.com.brisatia.ubookapp.enums.ProductListStyleEnum
import br.com.brisatia.ubookapp.enums.ProductListTypeEnum
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.ProductListFragment
import br.com.brisatia.ubookapp.utils.UtilKotlin
import com.brisatia.systemservice.ProductSystemServiceGetData
import com.brisatia.util.Logger

class OpenProductListTask(private val data: ProductSystemServiceGetData,private val fragment: ProductDetailsFragment) {

    fun run() {
        if (data.response.success) {
            // Requires the fragment's context to be a BaseActivity; the cast throws otherwise,
            // including when the context is null.
            val activity = (fragment.context) as BaseActivity
            val productListFragment = ProductListFragment.newInstance(
                data.product, ProductListTypeEnum.SERIE, ProductListStyleEnum.LIST,
                fragment.refAction,fragment.refScreen, fragment.refSearch, null)

            UtilKotlin.addFragment(productListFragment, activity.currentFragmentManager)
        } else {
            Logger.d("[ProductDetailsFragment : onMoreEditionsSelected] Failed to open Product List")
        }
    }
}
