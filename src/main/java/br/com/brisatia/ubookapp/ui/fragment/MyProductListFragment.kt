/*
 * Shows the user's products, opened with "Favorite" as its access source, on top of
 * MyProductListBaseFragment. It adds a search field, a filter button, pull-to-refresh and a remote
 * loading panel, and turns the contentType argument into catalog type filters. A search action or
 * an emptied field calls refreshLocalOnly, while pulling down calls refresh. onViewCreated must
 * look up every view before setupTheme runs, because the theming only reaches views that are
 * already found. Each overridden hook calls super first and then adjusts this screen's own views.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.SearchItemHelper
import com.brisatia.repository.SearchItemRepository
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class MyProductListFragment : MyProductListBaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * Puts contentType in the arguments under the "contentType" key, which is the same key
         * onGetArguments reads back.
         */
        fun newInstance(contentType: String): MyProductListFragment = let {
            val bundle = Bundle()
            bundle.putString("contentType", contentType)
            val fragment = MyProductListFragment()
            fragment.arguments = bundle
            fragment
        }
    }

    /**
     * Sets the number of grid columns: 4 on tablets and 2 otherwise.
     */
    protected val columns: Int get() = if (Application.instance.appData.isTablet) 4 else 2

    override fun getMyProductAccessSource(): String? {
        return "Favorite"
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_my_product_list
    }

    /**
     * Reads the search field's live text, so each refresh uses whatever the user has typed at that
     * moment.
     */
    override fun getSearchTerms(): String {
        return edSearchTerms?.text.toString()
    }

    private var optionsContainer: View? = null
    private var shadowEffect: View? = null
    private var btClear: ImageButton? = null
    private var btFilter: ImageButton? = null
    private var edSearchTerms: AutoCompleteTextView? = null

    private var seeLibraryLayout: ConstraintLayout? = null
    private var exchangeProductGradientLayout: ConstraintLayout? = null
    private var libraryImg: ImageView? = null
    private var libraryArrowImg: ImageView? = null
    private var libraryButtonText: TextView? = null
    private var btnProductLibrary: View? = null

    private var remoteLoadingContainer: View? = null

    protected var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var pbRemoteLoading: ProgressBar? = null
    private var tvRemoteLoadingMessage: TextView? = null

    /**
     * Set by onGetArguments; it feeds both the catalog filters and the value getTabName returns.
     */
    private var contentType: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(R.string.tab_featured)

        optionsContainer = view.findViewById(R.id.optionsContainer)
        shadowEffect = view.findViewById(R.id.shadowEffect)

        // The shadow view begins hidden; nothing in this class makes it visible again.
        shadowEffect?.visibility = View.GONE

        remoteLoadingContainer = view.findViewById<View>(R.id.remoteLoadingContainer)
        remoteLoadingContainer?.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.containerBackgroundColor))

        btClear = view.findViewById<View>(R.id.btClear) as ImageButton?
        btClear?.setOnClickListener {
            // Emptying the field fires afterTextChanged with a length of 0, which hides this
            // button and calls refreshLocalOnly, so clearing the field also reloads the unfiltered
            // list.
            edSearchTerms?.also { editText ->
                editText.setText("")
                UIUtil.hideKeyboard(activity)
                edSearchTerms?.clearFocus()
            }
        }

        // Stays hidden until the field holds at least one character (see afterTextChanged).
        btClear?.visibility = View.GONE

        // Assigned after btClear's listener is set, which works because that listener reads
        // edSearchTerms only when it is clicked.
        edSearchTerms = view.findViewById<View>(R.id.edSearchTerms) as AutoCompleteTextView?
        edSearchTerms?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Only the keyboard's search action starts a local refresh; other editor actions
                // return false and are left to the default handling.
                refreshLocalOnly()

                // Save search term on async mode
                launch(Dispatchers.IO) {
                    // Stores the term under the "my-product" key on the IO dispatcher, so the
                    // search and the keyboard handling do not wait for the insert.
                    SearchItemRepository.insert(SearchItemHelper.createWithData("my-product", v.text.toString()))
                }

                UIUtil.hideKeyboard(activity)
                // Moves focus off the field after the keyboard is hidden.
                optionsContainer?.requestFocus()
                // Returning true marks the search action as handled.
                true
            } else {
                false
            }
        }
        edSearchTerms?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                val length = s.length
                // For example, typing "a" shows the clear button; deleting that last character
                // hides it and refreshes with an empty search term. Typing does not refresh on its
                // own; that needs the search action.
                if (length > 0) {
                    btClear?.visibility = View.VISIBLE
                } else {
                    btClear?.visibility = View.GONE
                    refreshLocalOnly()
                }
            }
        })

        btFilter = view.findViewById<View>(R.id.btFilter) as ImageButton?
        btFilter?.setOnClickListener {
            showFilterDialog()
        }

        swipeRefreshLayout = view.findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout?
        swipeRefreshLayout?.setOnRefreshListener(this)
        swipeRefreshLayout?.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark)

        tvRemoteLoadingMessage = view.findViewById<View>(R.id.tvRemoteLoadingMessage) as TextView?
        tvRemoteLoadingMessage?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.toolbarDisabledTextColor))

        pbRemoteLoading = view.findViewById<View>(R.id.pbRemoteLoading) as ProgressBar?
        pbRemoteLoading?.indeterminateDrawable?.setColorFilter(PorterDuffColorFilter(Kite.color.get(getLoadingViewProgressBarColor()), PorterDuff.Mode.MULTIPLY))

        seeLibraryLayout = view.findViewById(R.id.seeLibrary)
        // The permanent library shortcut only appears for customers with licenses outside the
        // Brisatia environment. Otherwise its views are never looked up, and setupTheme skips them
        // through the null checks.
        if (ApplicationCore.shared().customer.hasLicenses && !EnvironmentHelper.isBrisatia()) {
            seeLibraryLayout?.visibility = View.VISIBLE

            // These library views are only found inside this branch, so in the else case they stay
            // null.
            exchangeProductGradientLayout =
                view.findViewById<View>(R.id.exchangeProductGradientLayout) as ConstraintLayout?
            exchangeProductGradientLayout?.background = this@MyProductListFragment.context?.let {
                AppCompatResources.getDrawable(it, R.drawable.exchange_product_layout_background)
            }
            libraryImg = view.findViewById(R.id.icon)
            libraryImg?.setImageResource(R.drawable.ic_account_option_purchase_history)

            libraryArrowImg = view.findViewById(R.id.arrowIcon)

            libraryButtonText = view.findViewById(R.id.buttonText)
            libraryButtonText?.text = Kite.string.get(R.string.go_to_permanent_library_button_title)

            btnProductLibrary = view.findViewById(R.id.gradientButton)
            btnProductLibrary?.setOnClickListener {
                // Opens the purchase history screen, which this layout labels as the permanent
                // library.
                AppUtil.goToPurchaseHistoryActivity(this@MyProductListFragment.context)
            }
        } else {
            seeLibraryLayout?.visibility = View.GONE
        }

        setupTheme()
    }

    private fun setupTheme() {
        // Theming runs only while the fragment has a context. Every view is reached through a
        // null-safe call, so views that were never found are skipped.
        if (context != null) {
            // MULTIPLY blends the theme color with the existing background drawable, whereas
            // SRC_IN below replaces the drawable's color and keeps only its shape.
            optionsContainer?.background?.setColorFilter(
                PorterDuffColorFilter(
                    Kite.color.get(currentTheme.myProductsFilterBackgroundColor),
                    PorterDuff.Mode.MULTIPLY
                )
            )
            edSearchTerms?.setTextColor(Kite.color.get(currentTheme.myProductsSerchTermsEditTextColor))
            edSearchTerms?.setHintTextColor(Kite.color.get(currentTheme.myProductsSerchTermsEditTextColor))

            // Takes its color from Application.instance.appData.currentTheme, unlike the other
            // lines here, which read currentTheme.
            btClear?.setColorFilter(Kite.color.get(Application.instance.appData.currentTheme.myProductsFilterButtonColor))
            shadowEffect?.background?.setColorFilter(
                PorterDuffColorFilter(
                    Kite.color.get(currentTheme.myProductsShadowEffectColor),
                    PorterDuff.Mode.SRC_IN
                )
            )

            libraryImg?.setColorFilter(
                PorterDuffColorFilter(
                    Kite.color.get(currentTheme.myProductsLibraryLayoutIconColor),
                    PorterDuff.Mode.SRC_IN
                )
            )
            libraryArrowImg?.setColorFilter(
                PorterDuffColorFilter(
                    Kite.color.get(currentTheme.myProductsLibraryLayoutIconColor),
                    PorterDuff.Mode.SRC_IN
                )
            )
            libraryButtonText?.setTextColor(Kite.color.get(currentTheme.myProductsLibraryLayoutTextColor))
        }
    }

    override fun onRefresh() {
        Logger.d("[MyProductListFragment : onRefresh]")
        refresh()
    }

    override fun lockControls(lock: Boolean) {
        super.lockControls(lock)

        // Posts the enable-state changes to the Main dispatcher so they run on the UI thread
        // whichever thread calls lockControls. Because of that, they take effect after
        // super.lockControls returns.
        launch(Dispatchers.Main) {
            btFilter?.isEnabled = !lock
            btClear?.isEnabled = !lock
            optionsContainer?.isEnabled = !lock
        }
    }

    override fun hideExtraLoadingControls() {
        super.hideExtraLoadingControls()

        // Stops the pull-to-refresh spinner along with the base class's loading controls.
        swipeRefreshLayout?.isRefreshing = false
    }

    override fun showRemoteLoadingView(show: Boolean) {
        super.showRemoteLoadingView(show)

        if (show) {
            // Shows or hides the full remote loading panel to match the base class's state.
            remoteLoadingContainer?.visibility = View.VISIBLE
        } else {
            remoteLoadingContainer?.visibility = View.GONE
        }
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        // A missing key gives "", which matches no case below and falls into the else branch that
        // logs an error.
        contentType = arguments.getString("contentType", "")

        // Clearing first means the filter list reflects only the latest arguments, even if they
        // are handled more than once.
        filterCatalogType?.clear()

        when (contentType) {
            null -> {}

            "book" -> {
                filterCatalogType?.add("book")
                filterCatalogType?.add("ebook")
            }

            "audiobook" -> {
                filterCatalogType?.add("book")
            }

            "ebook" -> {
                filterCatalogType?.add("ebook")
            }

            "newsstand" -> {
                filterCatalogType?.add("magazine")
                filterCatalogType?.add("newspaper")
                filterCatalogType?.add("ebook-magazine")
                filterCatalogType?.add("ebook-newspaper")
            }

            "podcast" -> filterCatalogType?.add("podcast")

            "abridgment" -> {
                filterCatalogType?.add("abridgment")
                filterCatalogType?.add("ebook-abridgment")
            }

            "uplay" -> {
                filterCatalogType?.add("uplay")
            }

            else -> {
                Logger.e("[MyProductListFragment: onGetArguments] Invalid product content type")
            }
        }
    }

    override fun getTabName(): String? {
        // The tab is named with the raw contentType string, or null before any arguments have been
        // read.
        return contentType
    }
}
