/*
 * Opens a bookmark form for one chapter of a product: newIntent packs the form method, product,
 * chapter and bookmark into the intent, and getFragmentInstance reads them back to build the form
 * fragment. Both methods must use the same keys and types.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.PlayerBookmarkFormFragment
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.enumerator.FormMethodEnum
import java.io.Serializable

class PlayerBookmarkFormActivity : BaseActivity() {

    companion object {

        fun newIntent(context: Context, formMethod: FormMethodEnum, product: Product, chapter: ProductChapter, bookmark: LocalBookmark): Intent {
            val intent = Intent(context, PlayerBookmarkFormActivity::class.java)
            // The casts pick the Serializable and Parcelable overloads of putExtra, which must
            // match the getSerializableExtra and getParcelableExtra calls that read these values
            // back.
            intent.putExtra("formMethod", formMethod as Serializable)
            intent.putExtra("bookmark", bookmark as Parcelable)
            intent.putExtra("product", product as Parcelable)
            intent.putExtra("chapter", chapter as Parcelable)
            return intent
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        val intent = intent
        // The cast here and the !! below make every extra required: an intent missing any of them
        // throws instead of opening the form.
        val formMethod = intent.getSerializableExtra("formMethod") as FormMethodEnum
        val product = intent.getParcelableExtra<Product>("product")
        val chapter = intent.getParcelableExtra<ProductChapter>("chapter")
        val bookmark = intent.getParcelableExtra<LocalBookmark>("bookmark")
        return PlayerBookmarkFormFragment.newInstance(formMethod, product!!, chapter!!, bookmark!!)
    }
}
