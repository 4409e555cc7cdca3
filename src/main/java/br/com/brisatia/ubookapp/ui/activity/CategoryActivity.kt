/*
 * Carries a Category between screens as a Parcelable intent extra under the key "category" and
 * passes it to the CategoryFragment that BaseActivity hosts.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.CategoryFragment
import com.brisatia.domain.Category

class CategoryActivity : BaseActivity() {
    // Fragment Instance
    override fun getFragmentInstance(): BaseFragment {
        // The typed getParcelableExtra exists from API 33. Older versions use the deprecated form
        // with a safe cast, so a missing or wrong-typed extra yields null on both paths.
        val category = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra("category", Category::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("category") as? Category
        }
        return CategoryFragment.newInstance(category)
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context?, category: Category?): Intent {
            val intent: Intent = Intent(context, CategoryActivity::class.java)
            // Uses the same key getFragmentInstance reads; a null category is stored and read back
            // as null.
            intent.putExtra("category", category)
            return intent
        }
    }
}
