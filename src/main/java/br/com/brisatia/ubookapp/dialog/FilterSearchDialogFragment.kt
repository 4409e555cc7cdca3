/*
 * Shows a single-choice list of catalog types for filtering search results, reports the chosen
 * type code to a listener and then closes itself. newInstance stores the current code in the
 * fragment arguments, and onViewCreated reads it back and binds the views. It then runs setupView,
 * which hides rows the marketplace lacks and checks the current type, setupListeners, which wires
 * mutual exclusion and callbacks, and setupTheme, which applies colors. The checkboxes, labels and
 * row containers are shared fields that all three setup methods use.
 */
package br.com.brisatia.ubookapp.dialog

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.fragment.app.DialogFragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.theme.BaseTheme

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore

/**
 * Dialog showing catalog type filters for the search results.
 */
class FilterSearchDialogFragment : DialogFragment() {

    /**
     * These seven checkboxes behave as one radio group: the checked-change listeners uncheck every
     * other box whenever one becomes checked.
     */
    private var rbBooks: CheckBox? = null
    private var rbAudiobooks: CheckBox? = null
    private var rbOriginals: CheckBox? = null
    private var rbPodcasts: CheckBox? = null
    private var rbEbooks: CheckBox? = null
    private var rbNewsstand: CheckBox? = null
    private var rbAllTypes: CheckBox? = null
    /**
     * Catalog type code taken from the arguments or saved state; null, or any code not matched in
     * setupView, means all types.
     */
    private var filterSort: String? = null
    private var btCancel: AppCompatButton? = null
    private var tvAllTypes: TextView? = null
    private var tvBooks: TextView? = null
    private var tvAudiobooks: TextView? = null
    private var tvOriginals: TextView? = null
    private var tvPodcasts: TextView? = null
    private var tvEbooks: TextView? = null
    private var tvNewsstand: TextView? = null
    private var dialogContainer: LinearLayoutCompat? = null
    private var tvFilterTitle: TextView? = null
    private var allTypesContainer: FrameLayout? = null
    private var booksContainer: FrameLayout? = null
    private var audiobooksContainer: FrameLayout? = null
    private var originalsContainer: FrameLayout? = null
    private var podcastsContainer: FrameLayout? = null
    private var ebooksContainer: FrameLayout? = null
    private var newsstandContainer: FrameLayout? = null
    /**
     * Read in onViewCreated before setupTheme runs, because setupTheme dereferences it with !!.
     */
    private var currentTheme: BaseTheme? = null

    private var listener: DialogListener? = null
    /**
     * Set dialog listener, to fire filter sort selections and update interface UI.
     */
    fun setListener(listener: DialogListener) {
        // Must be called before the view is created: setupListeners attaches no handlers at all
        // when this is null, including the cancel button.
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var dialog: Dialog? = null
        if (getDialog() != null) {
            dialog = getDialog()
        }
        dialog?.requestWindowFeature(1)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflated layout must contain every id looked up in onViewCreated; the checkboxes are
        // later used with !! in setupTheme.
        return inflater.inflate(R.layout.search_filter_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A transparent window background leaves dialogContainer, colored in setupTheme, as the
        // visible dialog surface.
        if (dialog != null && dialog!!.window != null) {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        }
        setStyle(2, android.R.style.Theme)

        currentTheme = Application.getInstance().appData.currentTheme

        // Arguments take precedence over saved state, so a saved value is only used when no
        // arguments were set. If neither exists, no views are bound and no setup runs.
        var bundle = savedInstanceState
        if (arguments != null) {
            bundle = arguments
        }
        if (bundle != null) {
            filterSort = bundle.getString(FILTERSORT_PARAM)

            allTypesContainer = view.findViewById(R.id.allTypesContainer)
            rbAllTypes = view.findViewById(R.id.rbAllTypes)
            tvAllTypes = view.findViewById(R.id.tvAllTypes)

            booksContainer = view.findViewById(R.id.booksContainer)
            rbBooks = view.findViewById(R.id.rbBooks)
            tvBooks = view.findViewById(R.id.tvBooks)

            audiobooksContainer = view.findViewById(R.id.audiobooksContainer)
            rbAudiobooks = view.findViewById(R.id.rbAudiobooks)
            tvAudiobooks = view.findViewById(R.id.tvAudiobooks)

            originalsContainer = view.findViewById(R.id.originalsContainer)
            rbOriginals = view.findViewById(R.id.rbOriginals)
            tvOriginals = view.findViewById(R.id.tvOriginals)

            podcastsContainer = view.findViewById(R.id.podcastsContainers)
            rbPodcasts = view.findViewById(R.id.rbPodcasts)
            tvPodcasts = view.findViewById(R.id.tvPodcasts)

            ebooksContainer = view.findViewById(R.id.ebooksContainer)
            rbEbooks = view.findViewById(R.id.rbEbooks)
            tvEbooks = view.findViewById(R.id.tvEbooks)

            newsstandContainer = view.findViewById(R.id.newsstandContainer)
            rbNewsstand = view.findViewById(R.id.rbNewsstand)
            tvNewsstand = view.findViewById(R.id.tvNewsstand)

            btCancel = view.findViewById(R.id.btCancel)
            dialogContainer = view.findViewById(R.id.dialogContainer)
            tvFilterTitle = view.findViewById(R.id.tvFilterTitle)

            // setupView checks the initial box before setupListeners attaches handlers, so
            // restoring the current filter does not call the listener or dismiss the dialog.
            setupView()
            setupListeners()
            setupTheme()
        }
    }

    private fun setupTheme() {
        // Both colors are resolved once from the current theme and reused for the background,
        // every label, the button and every checkbox tint.
        val bgColor =
                Kite.color.get(currentTheme!!.myProductsFilterDialogBackgroundColor)
        val textColor =
                Kite.color.get(currentTheme!!.myProductsFilterDialogTextColor)

        dialogContainer?.setBackgroundColor(bgColor)

        tvAllTypes?.setTextColor(textColor)
        tvBooks?.setTextColor(textColor)
        tvAudiobooks?.setTextColor(textColor)
        tvOriginals?.setTextColor(textColor)
        tvPodcasts?.setTextColor(textColor)
        tvEbooks?.setTextColor(textColor)
        tvNewsstand?.setTextColor(textColor)
        tvFilterTitle?.setTextColor(textColor)
        btCancel?.setTextColor(textColor)

        // Tinting with the text color makes the boxes match their labels. The !! requires all
        // seven checkboxes to exist in the layout, including rows hidden by setupView.
        CompoundButtonCompat.setButtonTintList(rbBooks!!, ColorStateList.valueOf(textColor))
        CompoundButtonCompat.setButtonTintList(rbAudiobooks!!, ColorStateList.valueOf(textColor))
        CompoundButtonCompat.setButtonTintList(rbPodcasts!!, ColorStateList.valueOf(textColor))
        CompoundButtonCompat.setButtonTintList(rbEbooks!!, ColorStateList.valueOf(textColor))
        CompoundButtonCompat.setButtonTintList(rbOriginals!!, ColorStateList.valueOf(textColor))
        CompoundButtonCompat.setButtonTintList(rbNewsstand!!, ColorStateList.valueOf(textColor))
        CompoundButtonCompat.setButtonTintList(rbAllTypes!!, ColorStateList.valueOf(textColor))
    }

    /**
     * A row is hidden when the marketplace lacks its content type. Hidden rows keep their
     * listeners, and can still be checked below if filterSort names them.
     */
    private fun setupView() {
        if (!(ApplicationCore.shared().marketplace.hasBookContent)) {
            booksContainer?.visibility = View.GONE
        }

        // Audiobooks are hidden only when both audiobook and book content are missing. For
        // example, hasBookContent true and hasAudiobookContent false still shows the audiobooks
        // row.
        if (!(ApplicationCore.shared().marketplace.hasAudiobookContent) &&
            !(ApplicationCore.shared().marketplace.hasBookContent)) {
            audiobooksContainer?.visibility = View.GONE
        }

        if (!(ApplicationCore.shared().marketplace.hasUplayContent)) {
            originalsContainer?.visibility = View.GONE
        }

        if (!(ApplicationCore.shared().marketplace.hasPodcastContent)) {
            podcastsContainer?.visibility = View.GONE
        }

        // Same rule as audiobooks: the ebooks row stays visible whenever book content exists, even
        // without ebook content.
        if (!(ApplicationCore.shared().marketplace.hasEbookContent) &&
            !(ApplicationCore.shared().marketplace.hasBookContent)) {
            ebooksContainer?.visibility = View.GONE
        }

        if (!(ApplicationCore.shared().marketplace.hasNewsstandContent)) {
            newsstandContainer?.visibility = View.GONE
        }

        // These are the same codes the listeners send back. For example, "ebook" checks rbEbooks,
        // while an unknown code such as "music" falls to else and checks all types.
        if (filterSort != null) {
            when (filterSort) {
                "book" -> rbBooks?.isChecked = true
                "audiobook" -> rbAudiobooks?.isChecked = true
                "uplay" -> rbOriginals?.isChecked = true
                "podcast" -> rbPodcasts?.isChecked = true
                "ebook" -> rbEbooks?.isChecked = true
                "newsstand" -> rbNewsstand?.isChecked = true
                else -> rbAllTypes?.isChecked = true
            }
        } else {
            rbAllTypes?.isChecked = true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onViewCreated reads this back only when no arguments are present.
        outState.putString(FILTERSORT_PARAM, filterSort)
    }

    /**
     * Each label click checks its box, and each checkbox listener enforces exclusivity, reports a
     * code and closes. Clicking the label of the already-checked box produces no change event, so
     * nothing is reported.
     */
    private fun setupListeners() {
        if (listener != null) {
            tvAllTypes?.setOnClickListener { rbAllTypes?.isChecked = true }
            tvBooks?.setOnClickListener { rbBooks?.isChecked = true }
            tvAudiobooks?.setOnClickListener { rbAudiobooks?.isChecked = true }
            tvOriginals?.setOnClickListener { rbOriginals?.isChecked = true }
            tvPodcasts?.setOnClickListener { rbPodcasts?.isChecked = true }
            tvEbooks?.setOnClickListener { rbEbooks?.isChecked = true }
            tvNewsstand?.setOnClickListener { rbNewsstand?.isChecked = true }

            btCancel?.setOnClickListener { dismiss() }

            // Unchecking the other boxes fires their listeners with isChecked false, which do
            // nothing, so only one callback runs per selection. The empty string is the code for
            // all types. The filterSort field itself is not updated.
            rbAllTypes?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    rbBooks?.isChecked = false
                    rbOriginals?.isChecked = false
                    rbPodcasts?.isChecked = false
                    rbEbooks?.isChecked = false
                    rbNewsstand?.isChecked = false
                    rbAudiobooks?.isChecked = false
                    listener?.filterSort("")
                    dismiss()
                }
            }

            // Same pattern as the all-types box. Each box unchecks the six others, sends its own
            // code and dismisses; only the code differs.
            rbBooks?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    rbPodcasts?.isChecked = false
                    rbOriginals?.isChecked = false
                    rbAllTypes?.isChecked = false
                    rbEbooks?.isChecked = false
                    rbNewsstand?.isChecked = false
                    rbAudiobooks?.isChecked = false
                    listener?.filterSort("book")
                    dismiss()
                }
            }

            // Sends "audiobook".
            rbAudiobooks?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    rbPodcasts?.isChecked = false
                    rbOriginals?.isChecked = false
                    rbAllTypes?.isChecked = false
                    rbEbooks?.isChecked = false
                    rbNewsstand?.isChecked = false
                    rbBooks?.isChecked = false
                    listener?.filterSort("audiobook")
                    dismiss()
                }
            }

            // The originals row reports the code "uplay", matching the case used in setupView.
            rbOriginals?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    rbBooks?.isChecked = false
                    rbPodcasts?.isChecked = false
                    rbAllTypes?.isChecked = false
                    rbEbooks?.isChecked = false
                    rbNewsstand?.isChecked = false
                    rbAudiobooks?.isChecked = false
                    listener?.filterSort("uplay")
                    dismiss()
                }
            }

            // Sends "podcast".
            rbPodcasts?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    rbBooks?.isChecked = false
                    rbOriginals?.isChecked = false
                    rbAllTypes?.isChecked = false
                    rbEbooks?.isChecked = false
                    rbNewsstand?.isChecked = false
                    rbAudiobooks?.isChecked = false
                    listener?.filterSort("podcast")
                    dismiss()
                }
            }

            // Sends "ebook".
            rbEbooks?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    rbBooks?.isChecked = false
                    rbOriginals?.isChecked = false
                    rbAllTypes?.isChecked = false
                    rbPodcasts?.isChecked = false
                    rbNewsstand?.isChecked = false
                    rbAudiobooks?.isChecked = false
                    listener?.filterSort("ebook")
                    dismiss()
                }
            }

            // Sends "newsstand".
            rbNewsstand?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    rbBooks?.isChecked = false
                    rbOriginals?.isChecked = false
                    rbAllTypes?.isChecked = false
                    rbPodcasts?.isChecked = false
                    rbEbooks?.isChecked = false
                    rbAudiobooks?.isChecked = false
                    listener?.filterSort("newsstand")
                    dismiss()
                }
            }
        }
    }

    /**
     * Interface for dialog, used here to communicate user choices with caller widget.
     */
    interface DialogListener {
        /**
         * Receives "" for all types, or one of "book", "audiobook", "uplay", "podcast", "ebook" or
         * "newsstand".
         */
        fun filterSort(filterCatalogType: String)
    }

    companion object {
        /**
         * Create a new instance of the dialog fragment with the given filter sort value.
         */
        fun newInstance(filterSortField: String): FilterSearchDialogFragment {
            // The value goes into the arguments, which onViewCreated prefers over saved state, so
            // the initially checked type follows this parameter.
            val fragment = FilterSearchDialogFragment()
            val args = Bundle()
            args.putString(FILTERSORT_PARAM, filterSortField)
            fragment.arguments = args
            return fragment
        }

        /**
         * The same key is used for both the arguments bundle and the saved instance state.
         */
        var FILTERSORT_PARAM = "orderby_param"
    }

}
