/*
 * Shows the subcategories of a category that newIntent passes in as a parcelable extra under the
 * key category, which getFragmentInstance reads back to build the fragment.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.CategoryFragment
import com.brisatia.domain.Category

class SubcategoryActivity : BaseActivity() {

    companion object {
        const val SUBCATEGORY_ID_ACTIVITY_RESULT = "SUBCATEGORY_ID_ACTIVITY_RESULT";

        @JvmStatic
        fun newIntent(context: Context?, category: Category?): Intent {
            val intent = Intent(context, SubcategoryActivity::class.java)
            // The category may be null; the cast keeps the Parcelable overload of putExtra, so a
            // null still goes in under this key.
            intent.putExtra("category", category as Parcelable?)
            return intent
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        // Null if the extra is absent; the value is handed to the fragment as is.
        val category = intent.getParcelableExtra<Category>("category")
        // CategoryFragment lists the subcategories of the category it is given.
        return CategoryFragment.newInstance(category)
    }
}
