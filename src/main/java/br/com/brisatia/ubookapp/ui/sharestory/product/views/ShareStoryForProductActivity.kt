/*
 * Hosts the share-story screen for a product. newIntent packs the social network, product and
 * optional chapter into intent extras, and getFragmentInstance reads them back under the same
 * string keys to build the fragment. The keys must stay identical in both methods. createAll
 * applies the window-fitting layout after the base setup.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.views

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import br.com.brisatia.ubookapp.enums.ShareSocialNetwork
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import java.io.Serializable

class ShareStoryForProductActivity : BaseActivity() {

    companion object {
        fun newIntent(
            context: Context?, socialNetwork: ShareSocialNetwork, product: Product, chapter: ProductChapter?
        ): Intent {
            val intent = Intent(context, ShareStoryForProductActivity::class.java)
            // The cast selects the Serializable overload of putExtra, matching the
            // getSerializableExtra read later.
            intent.putExtra("social-network", socialNetwork as Serializable)
            intent.putExtra("product", product as Parcelable)
            // A null chapter is stored as null and later read back as null.
            intent.putExtra("chapter", chapter as Parcelable?)
            return intent
        }
    }

    override fun getFragmentInstance(): BaseFragment? {
        // Typed extra getters exist only from API 33 on
        val socialNetwork = if (Build.VERSION.SDK_INT >= 33)
            intent.getSerializableExtra("social-network", ShareSocialNetwork::class.java)
        else
            intent.getSerializableExtra("social-network") as? ShareSocialNetwork
        val product = if (Build.VERSION.SDK_INT >= 33)
            intent.getParcelableExtra("product", Product::class.java)
        else
            intent.getParcelableExtra<Parcelable>("product") as? Product
        val chapter = if (Build.VERSION.SDK_INT >= 33)
            intent.getParcelableExtra("chapter", ProductChapter::class.java)
        else
            intent.getParcelableExtra<Parcelable>("chapter") as? ProductChapter
        // With no product or social network, no fragment is built and null is returned; the
        // chapter may be null.
        if (product != null && socialNetwork != null)
            return ShareStoryForProductFragment.newInstance(socialNetwork, product, chapter)
        return null
    }

    override fun createAll() {
        super.createAll()
        // Runs after super.createAll so that the base setup happens first.
        UIUtil.makeActivityFitSystemWindows(this, true, navBarTransparent = true)
    }
}
