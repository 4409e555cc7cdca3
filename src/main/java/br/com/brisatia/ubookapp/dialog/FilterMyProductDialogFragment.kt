/*
 * Shows a dialog for filtering the user's product list by download status and, when the
 * environment allows, by credit type, and for picking a sort order of latest, title or author.
 * Callers build it with newInstance, which stores the starting state in the arguments. They must
 * call setListener before the view is created, because setupListeners wires no handlers while the
 * listener is null. onViewCreated reads the state, binds the views, hides the credit type row if
 * it is disabled, checks the matching controls, attaches handlers and applies the theme colors.
 * Every choice is reported to the listener and dismisses the dialog at once.
 */
package br.com.brisatia.ubookapp.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.CompoundButtonCompat
import androidx.fragment.app.DialogFragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

import com.cioccarellia.kite.Kite
import com.brisatia.enumerator.SearchParamOrderAscendingTypeEnum

class FilterMyProductDialogFragment: DialogFragment() {

    companion object {
        /**
         * These keys are shared by newInstance, onViewCreated and onSaveInstanceState, so the
         * arguments and the saved state have the same layout.
         */
        var DOWNLOAD_PARAM = "download_param"
        var CREDIT_TYPE_PARAM = "credit_type_param"
        var FILTERSORT_PARAM = "orderby_param"

        /**
         * filterSortField is matched against "latest", "title" and "author" in setupView, and any
         * other value selects most recent.
         */
        fun newInstance(
            isDownload: Boolean,
            isCreditType: Boolean,
            filterSortField: String
                       ): FilterMyProductDialogFragment {
            val dialogFragment = FilterMyProductDialogFragment()

            val bundle = Bundle()
            bundle.putBoolean(DOWNLOAD_PARAM, isDownload)
            bundle.putBoolean(CREDIT_TYPE_PARAM, isCreditType)
            bundle.putString(FILTERSORT_PARAM, filterSortField)

            dialogFragment.arguments = bundle

            return dialogFragment
        }
    }

    private var cbDownload: CheckBox? = null
    private var tvDownload: TextView? = null
    private var cbCreditType: CheckBox? = null
    private var tvCreditType: TextView? = null
    private var creditTypeContainer: View? = null
    private var rbMostRecent: RadioButton? = null
    private var tvMostRecent: TextView? = null
    private var rbTitle: RadioButton? = null
    private var tvTitle: TextView? = null
    private var rbAuthor: RadioButton? = null
    private var tvAuthor: TextView? = null
    private var btCancel: AppCompatButton? = null
    private var dialogContainer: ConstraintLayout? = null
    private var tvOrderTitle: TextView? = null
    private var tvFilterTitle: TextView? = null

    /**
     * These hold the starting state read in onViewCreated. Checked changes go to the listener and
     * are never written back here.
     */
    private var isDownload: Boolean = false
    private var isCreditType: Boolean = false
    private var filterSort: String? = null
    private var listener: DialogListener? = null

    private var currentTheme: BaseTheme? = null

    /**
     * Set from EnvironmentUtil before setupCreditTypeVisibility and setupListeners read it.
     */
    private var showCreditTypeFilter: Boolean = false

    fun setListener(listener: DialogListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View =
        inflater.inflate(R.layout.my_product_filter_dialog, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background leaves only the dialogContainer color from setupTheme
        // visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme)

        currentTheme = Application.instance.appData.currentTheme

        // The arguments take priority, and savedInstanceState is read only when they are null. If
        // both are null, no view is bound, so the dialog shows no state, no handlers and no theme.
        val bundle = arguments ?: savedInstanceState
        bundle?.let {
            isDownload = it.getBoolean(DOWNLOAD_PARAM)
            isCreditType = it.getBoolean(CREDIT_TYPE_PARAM)
            filterSort = it.getString(FILTERSORT_PARAM)

            cbDownload = view.findViewById(R.id.cbDownload)
            tvDownload = view.findViewById(R.id.tvDownload)

            cbCreditType = view.findViewById(R.id.cbCreditType)
            tvCreditType = view.findViewById(R.id.tvCreditType)
            creditTypeContainer = view.findViewById(R.id.creditTypeContainer)

            // This must run before setupCreditTypeVisibility, which may clear isCreditType before
            // setupView applies it.
            showCreditTypeFilter = EnvironmentUtil.showCustomerCreditType()
            setupCreditTypeVisibility()

            rbMostRecent = view.findViewById(R.id.rbMostRecent)
            tvMostRecent = view.findViewById(R.id.tvMostRecent)
            rbTitle = view.findViewById(R.id.rbTitle)
            tvTitle = view.findViewById(R.id.tvTitle)
            rbAuthor = view.findViewById(R.id.rbAuthor)
            tvAuthor= view.findViewById(R.id.tvAuthor)

            btCancel = view.findViewById(R.id.btCancel)

            dialogContainer = view.findViewById(R.id.dialogContainer)

            tvOrderTitle = view.findViewById(R.id.tvOrderTitle)
            tvFilterTitle = view.findViewById(R.id.tvFilterTitle)

            // setupView runs before setupListeners so that setting the starting checked state
            // fires no callback and does not dismiss the dialog immediately.
            setupView()
            setupListeners()

            setupTheme(view.context)
        }
    }

    private fun setupTheme(context: Context) {
        // This requires the app data to hold a current theme; otherwise the !! throws.
        val bgColor = Kite.color.get(currentTheme!!.myProductsFilterDialogBackgroundColor)
        val textColor = Kite.color.get(currentTheme!!.myProductsFilterDialogTextColor)

        dialogContainer?.setBackgroundColor(bgColor)

        tvMostRecent?.setTextColor(textColor)
        tvTitle?.setTextColor(textColor)
        tvAuthor?.setTextColor(textColor)

        tvOrderTitle?.setTextColor(textColor)

        tvFilterTitle?.setTextColor(textColor)
        tvCreditType?.setTextColor(textColor)
        tvDownload?.setTextColor(textColor)

        btCancel?.setTextColor(textColor)

        // cbDownload and the three radio buttons are assumed to be in the layout. cbCreditType is
        // tinted only if it was found.
        CompoundButtonCompat.setButtonTintList(cbDownload!!, ColorStateList.valueOf(textColor))
        cbCreditType?.let { CompoundButtonCompat.setButtonTintList(it, ColorStateList.valueOf(textColor)) }

        CompoundButtonCompat.setButtonTintList(rbMostRecent!!, ColorStateList.valueOf(textColor))
        CompoundButtonCompat.setButtonTintList(rbTitle!!, ColorStateList.valueOf(textColor))
        CompoundButtonCompat.setButtonTintList(rbAuthor!!, ColorStateList.valueOf(textColor))
    }

    private fun setupCreditTypeVisibility() {
        // When disabled, both the container and its label are removed from layout, and
        // isCreditType is forced to false so the box stays unchecked and false is saved.
        val visibility = if (showCreditTypeFilter) View.VISIBLE else View.GONE

        creditTypeContainer?.visibility = visibility
        tvCreditType?.visibility = visibility

        if (!showCreditTypeFilter) {
            isCreditType = false
        }
    }

    private fun setupView() {
        cbDownload?.isChecked = isDownload
        cbCreditType?.isChecked = isCreditType

        // For example, "title" checks rbTitle, while null or "rating" falls through to
        // rbMostRecent.
        when (filterSort) {
            "latest" -> rbMostRecent?.isChecked = true
            "title" -> rbTitle?.isChecked = true
            "author" -> rbAuthor?.isChecked = true
            else -> rbMostRecent?.isChecked = true
        }
    }

    /**
     * The saved values are the starting ones, because user changes are reported to the listener
     * rather than stored in these fields.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(CREDIT_TYPE_PARAM, isCreditType)
        outState.putBoolean(DOWNLOAD_PARAM, isDownload)
        outState.putString(FILTERSORT_PARAM, filterSort)
    }

    private fun setupListeners() {
        // Without a listener, the labels do not toggle anything and cancel does not dismiss, so
        // the dialog can only be closed by the system.
        if (listener != null) {
            tvDownload?.setOnClickListener {
                cbDownload?.toggle()
            }

            if (showCreditTypeFilter) {
                tvCreditType?.setOnClickListener {
                    cbCreditType?.toggle()
                }

                // Any toggle, from the box or its label, reports the new state and closes the
                // dialog.
                cbCreditType?.setOnCheckedChangeListener { _, isChecked: Boolean ->
                    listener?.onCreditType(isChecked)
                    dismiss()
                }
            }

            // Tapping a label checks its radio button. If it is already checked, no change event
            // fires and the dialog stays open.
            tvAuthor?.setOnClickListener {
                rbAuthor?.isChecked = true
            }

            tvMostRecent?.setOnClickListener {
                rbMostRecent?.isChecked = true
            }

            tvTitle?.setOnClickListener {
                rbTitle?.isChecked = true
            }

            btCancel?.setOnClickListener {
                dismiss()
            }

            // Like credit type, a download toggle reports the new state and dismisses at once.
            cbDownload?.setOnCheckedChangeListener { _, isChecked: Boolean ->
                listener?.onDownload(isChecked)
                dismiss()
            }

            // Each radio handler unchecks the other two by hand. Those unchecks fire their
            // handlers with isChecked false, which the if ignores, so only one callback is sent.
            // The index passed is 0 for latest (descending), 1 for title and 2 for author (both
            // ascending).
            rbMostRecent?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    rbTitle?.isChecked = false
                    rbAuthor?.isChecked = false

                    listener?.filterSort("latest", SearchParamOrderAscendingTypeEnum.DESCENDING, 0)

                    dismiss()
                }
            }

            rbTitle?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    rbMostRecent?.isChecked = false
                    rbAuthor?.isChecked = false

                    listener?.filterSort("title", SearchParamOrderAscendingTypeEnum.ASCENDING, 1)

                    dismiss()
                }
            }

            rbAuthor?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    rbTitle?.isChecked = false
                    rbMostRecent?.isChecked = false

                    listener?.filterSort("author", SearchParamOrderAscendingTypeEnum.ASCENDING, 2)

                    dismiss()
                }
            }
        }
    }

    /**
     * Implemented by the host to receive each choice made in the dialog. Every method is called
     * just before the dialog dismisses itself.
     */
    interface DialogListener {
        fun onDownload(isDownload: Boolean)
        fun onCreditType(isCreditType: Boolean)
        fun filterSort(
            filterSortField: String,
            filterSortFieldAscending: SearchParamOrderAscendingTypeEnum,
            filterSortIndex: Int
        )
    }
}
