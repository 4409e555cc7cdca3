/*
 * Provides the shared search screen for subclasses, which load results through prepareToLoadData.
 * The initial text comes from the "query" argument in onGetArguments. createAll finds the views,
 * tints them from the current theme and wires the search action and the clear and back buttons.
 * onViewCreated then either shows an error and opens the keyboard when there is no query, or fills
 * the field and starts a new search. Submitting from the keyboard loads results and records the
 * text in SearchItemRepository on the IO dispatcher.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton

import androidx.appcompat.widget.AppCompatAutoCompleteTextView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.helper.SearchItemHelper
import com.brisatia.repository.SearchItemRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class SearchBaseFragment : BackStackFragment() {

    protected var edQuery: AppCompatAutoCompleteTextView? = null
    protected var btClear: ImageButton? = null
    private var btSearch: ImageButton? = null
    private var btBack: ImageButton? = null
    private var queryContainer: View? = null

    /**
     * A null or empty value means the screen opens waiting for input rather than searching.
     */
    protected var query: String? = null

    override fun getScreenNameForAnalytics(): String? = "Busca"

    override fun getScreenTypeForAnalytics(): String? = "search"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (query.isNullOrEmpty()) {
            showErrorView(Kite.string.get(R.string.error_search_query_minimum_size))
            showKeyboard()
        } else {
            // The field's text, not query, is passed on, so prepareToLoadData receives what the
            // view holds after setText.
            edQuery?.let {
                it.setText(query)
                showLoadingView()
                prepareToLoadData(it.text.toString(), true)
            }
        }

        // Taps that reach the root view dismiss the keyboard.
        view.setOnClickListener { UIUtil.hideKeyboard(requireActivity()) }
    }

    override fun createAll(view: View) {
        super.createAll(view)
        edQuery = view.findViewById(R.id.edQuery)
        queryContainer = view.findViewById(R.id.queryContainer)
        btSearch = view.findViewById(R.id.btSearch)
        btClear = view.findViewById(R.id.btClear)
        btBack = view.findViewById(R.id.btSearchToolbarBack)

        btBack?.setColorFilter(
            Kite.color.get(Application.instance.appData.currentTheme.toolbarLogoColor)
        )

        // SRC_IN keeps the icon's shape (its alpha) and replaces its colours with the theme
        // colour.
        btSearch?.let { bt ->
            bt.drawable?.let {
                it.colorFilter = PorterDuffColorFilter(
                    Kite.color.get(Application.instance.appData.currentTheme.searchTextColor),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }

        btClear?.let { bt ->
            bt.drawable?.mutate()?.let {
                it.colorFilter = PorterDuffColorFilter(
                    Kite.color.get(Application.instance.appData.currentTheme.searchTextColor),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }

        queryContainer?.let { v ->
            v.background?.let {
                it.colorFilter = PorterDuffColorFilter(
                    Kite.color.get(Application.instance.appData.currentTheme.searchBackgroundColor),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }

        edQuery?.let { ed ->
            ed.setTextColor(
                Kite.color.get(Application.instance.appData.currentTheme.searchTextColor)
            )
            ed.setHintTextColor(
                Kite.color.get(Application.instance.appData.currentTheme.searchTextColor)
            )

            // A threshold of 1 lets auto-complete suggestions appear after the first typed
            // character.
            ed.threshold = 1
            // Only the IME search action is handled; returning false for any other action leaves
            // it to the default handling.
            ed.setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val query = ed.text.toString()
                    // Hidden keyword that opens the test screen instead of searching
                    if (query == "@brisatia-config#") {
                        AppUtil.goToTestActivity(context)
                    } else {
                        prepareToLoadData(query, true)
                        // The history write runs on the IO dispatcher, off the main thread, after
                        // the search has already been started.
                        launch(Dispatchers.IO) {
                            SearchItemRepository.insert(
                                SearchItemHelper.createWithData(
                                    "product",
                                    v.text.toString()
                                )
                            )
                        }
                    }

                    // Returning true marks the search action as consumed.
                    true
                } else false
            }

            ed.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // For example, typing "a" shows the clear button and deleting back to "" hides
                    // it again.
                    btClear?.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
            // Setting empty text after the watcher is attached makes afterTextChanged run once, so
            // btClear starts hidden.
            ed.setText("")
        }

        btClear?.setOnClickListener {
            edQuery?.setText("")
        }

        btBack?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                UIUtil.hideKeyboard(requireActivity())
                onBackPressed()
            }
        })
    }

    abstract fun prepareToLoadData(data: String?, newSearch: Boolean)

    /**
     * Passing true disables typing in the query field; false enables it again.
     */
    protected fun lockControls(lock: Boolean) {
        edQuery?.isEnabled = !lock
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        query = arguments.getString("query")
    }

    private fun showKeyboard() {
        edQuery?.let {
            it.requestFocus()
            // The 200 ms delay gives the newly focused field time to attach before the soft
            // keyboard is requested, since an earlier request may be ignored.
            it.postDelayed({
                it.context?.let { context ->
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // A flag value of 0 requests the keyboard with no extra options.
                    imm.showSoftInput(edQuery, 0)
                }
            }, 200)
        }
    }
}
