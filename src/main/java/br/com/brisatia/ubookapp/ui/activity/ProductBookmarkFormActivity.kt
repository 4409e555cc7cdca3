/*
 * Opens the bookmark form for one chapter of a product. The activity unpacks a form method, a
 * product, a chapter and a bookmark from its intent and passes all four to
 * PlayerBookmarkFormFragment. Each value uses the typed getter from API 33 and an untyped read
 * with a safe cast before that. The companion newIntent writes those same four keys, and any extra
 * that is missing or has the wrong type stops the fragment from being built.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.PlayerBookmarkFormFragment
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.enumerator.FormMethodEnum

class ProductBookmarkFormActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment {
        val formMethodEnum = when {
            // FormMethodEnum is stored as a Serializable, unlike the other three extras, which are
            // Parcelables.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> intent.getSerializableExtra(
                "formMethod", FormMethodEnum::class.java
            )

            else -> intent.getSerializableExtra("formMethod") as? FormMethodEnum
        }

        val product = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> intent.getParcelableExtra(
                "product", Product::class.java
            )

            else -> intent.getParcelableExtra<Parcelable>("product") as? Product
        }

        val chapter = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> intent.getParcelableExtra(
                "chapter", ProductChapter::class.java
            )

            else -> intent.getParcelableExtra<Parcelable>("chapter") as? ProductChapter
        }

        val bookmark = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> intent.getParcelableExtra(
                "bookmark", LocalBookmark::class.java
            )

            else -> intent.getParcelableExtra<Parcelable>("bookmark") as? LocalBookmark
        }

        // Every value is forced non-null, so a missing or mistyped extra throws instead of opening
        // a partial form; newIntent requires all four as non-null parameters.
        return PlayerBookmarkFormFragment.newInstance(formMethodEnum!!, product!!, chapter!!,
            bookmark!!
        )
    }

    companion object {
        fun newIntent(context: Context, formMethod: FormMethodEnum, product: Product, chapter: ProductChapter, bookmark: LocalBookmark): Intent {
            // The order of the putExtra calls does not matter, since each value is read back by
            // its key.
            return Intent(context, ProductBookmarkFormActivity::class.java).apply {
                putExtra("formMethod", formMethod)
                putExtra("bookmark", bookmark)
                putExtra("product", product)
                putExtra("chapter", chapter)
            }
        }
    }
}
