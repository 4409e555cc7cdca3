/*
 * Hosts a book reader: the launching intent carries a product, and its engine string picks either
 * a Readium EPUB fragment or a PDF fragment as the main content. That same fragment is kept as the
 * listener for the top and bottom option bars, which are attached after the base content in
 * setContentFragment. The option bars read listenerTop and listenerBottom, which only
 * getFragmentInstance assigns, so they must be built after it runs or they get null listeners. An
 * activity recreated from saved state closes itself instead of rebuilding the reader.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderBottomOptionsFragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderPDFFragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderReadium2Fragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderTopOptionsFragment
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelable
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.repository.DownloadRepository

import org.readium.r2.navigator.epub.EpubNavigatorFragment

class ReaderActivity : BaseActivity() {

    /**
     * Extra keys shared by newIntent, which writes them, and getFragmentInstance and
     * setContentFragmentBottom, which read them back.
     */
    companion object {
        const val EXTRA_PARAM_PRODUCT = "product"
        const val EXTRA_PARAM_LIST_ID = "list-id"
        const val EXTRA_PARAM_PREVIEW_MODE = "preview-mode"
        const val EXTRA_PARAM_BOOKMARK = "bookmark"

        /**
         * Carries no product extra, so getFragmentInstance returns null and no bottom option bar
         * is attached.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, ReaderActivity::class.java)
        }

        fun newIntent(context: Context, product: Product, listId: Long, previewMode: Boolean, bookmark: LocalBookmark?): Intent {
            val intent = Intent(context, ReaderActivity::class.java)
            intent.putExtra(EXTRA_PARAM_PRODUCT, product)
            intent.putExtra(EXTRA_PARAM_LIST_ID, listId)
            intent.putExtra(EXTRA_PARAM_PREVIEW_MODE, previewMode)
            intent.putExtra(EXTRA_PARAM_BOOKMARK, bookmark)
            return intent
        }
    }

    var readerTopOptionsFragment: ReaderTopOptionsFragment? = null
    var readerBottomOptionsFragment: ReaderBottomOptionsFragment? = null
    private var readerReadium2Fragment: ReaderReadium2Fragment? = null
    private var readerPDFFragment: ReaderPDFFragment? = null

    private var listenerTop: ReaderTopOptionsFragment.ReaderTopOptionsFragmentListener? = null
    private var listenerBottom: ReaderBottomOptionsFragment.ReaderBottomOptionsFragmentListener? = null

    override fun getActivityLayout(): Int = R.layout.activity_reader
    /**
     * Returns null when the product extra is missing or unparcels to null, or when the engine is
     * neither "ebook-epub" nor "ebook-pdf"; in all other cases the chosen fragment also becomes
     * both option listeners.
     */
    override fun getFragmentInstance(): BaseFragment? {
        val intent = this.intent
        if (intent.hasExtra(EXTRA_PARAM_PRODUCT)) {
            val product = intent.parcelable<Product>(EXTRA_PARAM_PRODUCT)
            if (product != null) {
                // A missing list id reads as 0.
                val listId = intent.getLongExtra(EXTRA_PARAM_LIST_ID, 0)
                val download = DownloadRepository.findByCatalogId(product.catalogId)
                val previewMode = intent.getBooleanExtra(EXTRA_PARAM_PREVIEW_MODE, false)
                val bookmark = intent.parcelable<LocalBookmark>(EXTRA_PARAM_BOOKMARK)

                val appData = Application.instance.appData
                // The engine is recorded in the shared reader settings before it is checked, so
                // even an unknown engine is stored there.
                appData.readerSettings!!.engine = product.engine

                if (product.engine == "ebook-epub") {
                    // The EPUB path requires a stored download for the catalog id and throws if
                    // there is none, while the PDF path passes a possibly null download through.
                    readerReadium2Fragment = ReaderReadium2Fragment.newInstance(product, download!!, listId, previewMode, bookmark)
                    listenerTop = readerReadium2Fragment
                    listenerBottom = readerReadium2Fragment
                    return readerReadium2Fragment
                } else if (product.engine == "ebook-pdf") {
                    readerPDFFragment = ReaderPDFFragment.newInstance(product, download, listId, previewMode, bookmark)
                    listenerTop = readerPDFFragment
                    listenerBottom = readerPDFFragment
                    return readerPDFFragment
                }
            }
        }

        return null
    }

    /**
     * The order matters: the top and bottom bars are added after the base content so they can pick
     * up the listeners set while choosing the reader fragment.
     */
    override fun setContentFragment() {
        super.setContentFragment()
        this.setContentFragmentTop()
        this.setContentFragmentBottom()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // A restored reader cannot rebuild its navigator, so close it instead
            supportFragmentManager.fragmentFactory = EpubNavigatorFragment.createDummyFactory()

            super.onCreate(savedInstanceState)
            finish()
        } else {
            super.onCreate(savedInstanceState)

            // Only on API level 35 and above does the reader container go through
            // UIUtil.insertInsets.
            if (Build.VERSION.SDK_INT >= 35) {
                UIUtil.insertInsets(findViewById<View>(R.id.reader_container)!!)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    public override fun onBackPressed() {
        if (this.readerReadium2Fragment != null && this.readerReadium2Fragment != null) {
            this.readerReadium2Fragment!!.onBackPressed()
        } else if (this.readerPDFFragment != null && this.readerPDFFragment != null) {
            this.readerPDFFragment!!.onBackPressed()
        }
    }

    /*********************************************************************************************
     * Options
     */

    private fun setContentFragmentTop() {
        this.readerTopOptionsFragment = ReaderTopOptionsFragment.newInstance()
        readerTopOptionsFragment?.setListener(this.listenerTop)

        val transaction = supportFragmentManager.beginTransaction()
        // The top bar is always attached, whatever the intent holds.
        transaction.replace(R.id.fragment_content_top, this.readerTopOptionsFragment as ReaderTopOptionsFragment).commit()
    }

    private fun setContentFragmentBottom() {
        this.readerBottomOptionsFragment = ReaderBottomOptionsFragment.newInstance()
        this.readerBottomOptionsFragment?.setListener(this.listenerBottom)

        val intent = this.intent
        if (intent.hasExtra(EXTRA_PARAM_PRODUCT)) {
            val product = intent.parcelable<Product>(EXTRA_PARAM_PRODUCT)
            if (product != null) {
                // Only the two known engines get the fixed bottom height from resources; otherwise
                // the layout's own height is kept.
                if (product.engine == "ebook-epub" || product.engine == "ebook-pdf") {
                    val height = Kite.dimension.get(R.dimen.reader_options_bottom_fragment_height).toInt()
                    findViewById<View>(R.id.fragment_content_bottom)!!.layoutParams.height = height
                }

                // The bottom bar is attached only when a non-null product extra is present.
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.fragment_content_bottom, this.readerBottomOptionsFragment as ReaderBottomOptionsFragment).commit()
            }
        }
    }

    /**
     * Empty override, so the reader skips whatever orientation handling the base activity does.
     */
    override fun checkOrientation() {}
}
