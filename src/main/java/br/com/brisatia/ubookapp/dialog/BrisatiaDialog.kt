/*
 * Builds four preset dialogs on top of DialogBuilder: an info dialog with optional yes/no buttons,
 * a closable information dialog, a progress spinner and a text-input dialog. Each one names its
 * layout through getLayout, looks up its views with findView and sets their visibility in init, so
 * the default look is in place before any setter runs. Setters are chained: each changes one view
 * and returns the same dialog, so calls such as setPositiveButtonText and setPositiveButtonClick
 * can be strung together. Colors arrive as color resource ids, are resolved through Kite and are
 * applied as SRC_IN tints.
 */
package br.com.brisatia.ubookapp.dialog

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.updateLayoutParams

import br.com.brisatia.ubookapp.R

import com.cioccarellia.kite.Kite

/**
 * Class used to manage dialog receiving a set of parameters to configure.
 */
class BrisatiaDialog {

    /**
     * Simple dialog. You can add a text, title and 1 or 2 buttons.
     */
    class InfoDialog(context: Context) : DialogBuilder<InfoDialog>(context) {

        /**
         * findView's result is nullable and every use goes through ?., so if the layout lacks one
         * of these ids, the setters touching that view do nothing instead of failing.
         */
        private val positiveButton: Button? = this.findView(R.id.btDialogOk)
        private val negativeButton: Button? = this.findView(R.id.btDialogNO)
        private val dialogBody: RelativeLayout? = this.findView(R.id.dialog_default_body)

        /**
         * Property initializers run before this block in declaration order, so dialogBody is
         * already looked up when it is made visible here.
         */
        init {
            this.dialogBody?.visibility = View.VISIBLE
        }

        override fun getLayout(): Int {
            return R.layout.dialog_default_layout
        }

        fun setDialogBodyBackgroundColor(color: Int): InfoDialog {

            // SRC_IN keeps the drawable's shape and alpha but replaces its color; Kite.color.get
            // resolves the resource id, and the !! throws if that lookup yields null.
            this.dialogBody?.background?.colorFilter =
                PorterDuffColorFilter(
                    Kite.color.get(color)!!.toInt(),
                    PorterDuff.Mode.SRC_IN
                )

            return this
        }

        /**
         * The callback runs first, then the dialog hides only when isCancelable is true, so a
         * non-cancelable dialog stays on screen after the click unless the callback hides it. A
         * view keeps one click listener, so calling this again replaces the earlier callback.
         */
        fun setPositiveButtonClick(selectedYes: () -> Unit): InfoDialog = apply {

            this.positiveButton?.setOnClickListener {

                selectedYes.invoke()

                if (isCancelable)
                    hide()
            }
        }

        fun setNegativeButtonClick(selectedNo: () -> Unit): InfoDialog = apply {

            this.negativeButton?.setOnClickListener {

                selectedNo.invoke()

                if (this.isCancelable)
                    this.hide()
            }
        }

        /**
         * Only the background drawable's color filter changes, so the button keeps its shape while
         * taking the new color.
         */
        fun setPositiveButtonBackgroundColor(buttonBackground: Int): InfoDialog = apply {
            this.positiveButton?.background?.colorFilter =
                PorterDuffColorFilter(
                    Kite.color.get(buttonBackground)!!.toInt(),
                    PorterDuff.Mode.SRC_IN
                )
        }

        /**
         * The text color is resolved through Kite like the tints, with the same !! failure if the
         * lookup returns null.
         */
        fun setPositiveButtonTextColor(textColor: Int): InfoDialog = apply {
            this.positiveButton?.setTextColor(Kite.color.get(textColor)!!.toInt())
        }

        /**
         * Giving the button a label also makes it visible, so callers show a button by naming it;
         * a null text still shows the button, only without a label.
         */
        fun setPositiveButtonText(text: String?): InfoDialog = apply {
            this.positiveButton?.text = text
            this.positiveButton?.visibility = View.VISIBLE
        }

        fun setPositiveButtonbackgroundColor(buttonBackground: Int): InfoDialog = apply {
            this.positiveButton?.background?.colorFilter =
                PorterDuffColorFilter(
                    Kite.color.get(buttonBackground)!!.toInt(),
                    PorterDuff.Mode.SRC_IN
                )
        }

        fun setNegativeButtonBackgroundColor(buttonBackground: Int): InfoDialog = apply {
            this.negativeButton?.background?.colorFilter =
                PorterDuffColorFilter(
                    Kite.color.get(buttonBackground)!!.toInt(),
                    PorterDuff.Mode.SRC_IN
                )
        }

        /**
         * Same rule as the positive button: setting the label is what makes the negative button
         * visible.
         */
        fun setNegativeButtonText(text: String?): InfoDialog = apply {
            this.negativeButton?.text = text
            this.negativeButton?.visibility = View.VISIBLE
        }

        fun setNegativeButtonTextColor(textColor: Int): InfoDialog = apply {
            this.negativeButton?.setTextColor(Kite.color.get(textColor)!!.toInt())
        }
    }

    /**
     * Dialog with title, message and a button to close dialog.
     */
    class MoreInfoDialog(context: Context) : DialogBuilder<MoreInfoDialog>(context) {

        private var btClose: ImageView? = null
        private var positiveButton: Button? = null
        private var negativeButton: Button? = null
        private var separator1: RelativeLayout? = null
        private var separator2: RelativeLayout? = null

        init {

            // Title and message are stretched to MATCH_PARENT width; updateLayoutParams writes the
            // changed params back to the view so the new width takes effect.
            this.findView<TextView?>(R.id.dialog_title)?.apply {

                gravity = 2
                updateLayoutParams<ViewGroup.LayoutParams> {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }

            this.findView<TextView?>(R.id.dialog_message)?.apply {

                gravity = 2
                updateLayoutParams<ViewGroup.LayoutParams> {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }

            // The close icon is shown, and clicking it only hides the dialog, with no caller
            // callback.
            this.btClose = this.findView(R.id.dialog_bt_close)
            this.btClose?.visibility = View.VISIBLE

            this.btClose?.setOnClickListener {
                this.hide()
            }

            // The yes/no buttons and both separators in this layout are hidden, and this class has
            // no setter that shows them again, so the close icon is the dialog's only action.
            this.positiveButton = this.findView(R.id.btDialogOk)
            this.positiveButton?.visibility = View.GONE

            this.negativeButton = this.findView(R.id.btDialogNO)
            this.negativeButton?.visibility = View.GONE

            this.separator1 = this.findView(R.id.view1)
            this.separator1?.visibility = View.GONE

            this.separator2 = this.findView(R.id.view2)
            this.separator2?.visibility = View.GONE
        }

        override fun getLayout(): Int {
            return R.layout.dialog_more_info_layout
        }
    }


    /**
     * Dialog with a progress bar. It displays to the user that something is in progress.
     */
    class ProgressDialog(context: Context) : DialogBuilder<ProgressDialog>(context) {

        /**
         * All three views are looked up at construction, before init, so the init block and every
         * setter work on already resolved references.
         */
        private val progressBar: ProgressBar? = this.findView(R.id.dialog_progress_bar)
        private val dialogBody: RelativeLayout? = this.findView(R.id.dialog_progress_bar_body)
        private val dialogMessage: TextView? = this.findView(R.id.dialog_progress_message)

        init {
            this.dialogBody?.visibility = View.VISIBLE
            // grey_500 is the default spinner tint; a later setProgressBarColor call overwrites it
            // because both set the same color filter.
            setProgressBarColor(R.color.grey_500)
        }

        override fun getLayout(): Int {
            return R.layout.dialog_progress
        }

        fun setDialogBodyBackgroundColor(color: Int): ProgressDialog {

            this.dialogBody?.background?.colorFilter =
                PorterDuffColorFilter(
                    Kite.color.get(color)!!.toInt(),
                    PorterDuff.Mode.SRC_IN
                )

            return this
        }


        /**
         * Set the progress bar color.
         *
         * @param color Color resource to this progress bar.
         */
        fun setProgressBarColor(color: Int): ProgressDialog {

            // Only indeterminateDrawable is tinted, the animation used when progress has no known
            // amount.
            this.progressBar?.indeterminateDrawable?.colorFilter =
                PorterDuffColorFilter(
                    Kite.color.get(color)!!.toInt(),
                    PorterDuff.Mode.SRC_IN
                )

            return this
        }

        /**
         * Set the progress loading message. A null or empty text hides the message.
         *
         * @param text Text to show.
         */
        fun setProgressMessage(text: String?): ProgressDialog = apply {
            // Example: "Loading" sets the text and shows the message, while null or zero-length
            // text hides it and leaves the earlier text in the view.
            if (text != null && text.isNotEmpty()) {
                this.dialogMessage?.text = text
                this.dialogMessage?.visibility = View.VISIBLE
            } else
                this.dialogMessage?.visibility = View.GONE

        }
    }

    /**
     * Dialog with a text box; the typed text is kept and returned by getDialogUserInput.
     */
    class InputTextDialog(context: Context) : DialogBuilder<InputTextDialog>(context) {

        private val dialogTitle: TextView? = this.findView(R.id.dialog_title)
        /**
         * These views are assigned in init instead of at declaration, so they stay null until that
         * block runs.
         */
        private var dialogTextInput: EditText? = null
        private var positiveButton: Button? = null
        private var negativeButton: Button? = null

        /**
         * Starts empty and is overwritten with the whole content on every edit, so it mirrors the
         * text box; nothing here clears it when the dialog hides.
         */
        private var dialogUserInput: String = ""

        init {

            this.dialogTitle?.apply {

                updateLayoutParams<ViewGroup.LayoutParams> {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }

            this.dialogTextInput = this.findView(R.id.dialog_text_input)
            // Only onTextChanged does work; the other two callbacks are required by TextWatcher
            // and left empty.
            this.dialogTextInput?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {}

                override fun beforeTextChanged(
                    s: CharSequence, start: Int,
                    count: Int, after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence, start: Int,
                    before: Int, count: Int
                ) {
                    // s holds the full text after the change, not only the inserted characters:
                    // typing "a" then "b" stores "a" and then "ab".
                    dialogUserInput = s.toString()
                }

            })

            // Unlike InfoDialog, both buttons start hidden here and appear only after
            // setPositiveButtonText or setNegativeButtonText gives them a label.
            this.positiveButton = this.findView(R.id.btDialogOk)
            this.positiveButton?.visibility = View.GONE

            this.negativeButton = this.findView(R.id.btDialogNO)
            this.negativeButton?.visibility = View.GONE
        }

        override fun getLayout(): Int {
            return R.layout.dialog_with_text_box
        }

        /**
         * The callback runs before the optional hide, so it can still read getDialogUserInput
         * while the dialog is on screen.
         */
        fun setPositiveButtonClick(selectedYes: () -> Unit): InputTextDialog = apply {

            this.positiveButton?.setOnClickListener {

                selectedYes.invoke()

                if (isCancelable)
                    hide()
            }
        }

        /**
         * Same order as the positive button: callback first, then hide only when isCancelable is
         * true.
         */
        fun setNegativeButtonClick(selectedNo: () -> Unit): InputTextDialog = apply {

            this.negativeButton?.setOnClickListener {

                selectedNo.invoke()

                if (this.isCancelable)
                    this.hide()
            }
        }

        fun setPositiveButtonBackgroundColor(buttonBackground: Int): InputTextDialog = apply {
            this.positiveButton?.background?.colorFilter =
                PorterDuffColorFilter(
                    Kite.color.get(buttonBackground)!!.toInt(),
                    PorterDuff.Mode.SRC_IN
                )
        }

        fun setPositiveButtonTextColor(textColor: Int): InputTextDialog = apply {
            this.positiveButton?.setTextColor(Kite.color.get(textColor)!!.toInt())
        }

        fun setPositiveButtonText(text: String?): InputTextDialog = apply {
            this.positiveButton?.text = text
            this.positiveButton?.visibility = View.VISIBLE
        }

        fun setNegativeButtonBackgroundColor(buttonBackground: Int): InputTextDialog = apply {
            this.negativeButton?.background?.colorFilter =
                PorterDuffColorFilter(
                    Kite.color.get(buttonBackground)!!.toInt(),
                    PorterDuff.Mode.SRC_IN
                )
        }

        fun setNegativeButtonText(text: String?): InputTextDialog = apply {
            this.negativeButton?.text = text
            this.negativeButton?.visibility = View.VISIBLE
        }

        fun setNegativeButtonTextColor(textColor: Int): InputTextDialog = apply {
            this.negativeButton?.setTextColor(Kite.color.get(textColor)!!.toInt())
        }

        /**
         * Returns the last text seen by the watcher, which is the empty initial value if the user
         * never typed.
         */
        fun getDialogUserInput(): String {
            return this.dialogUserInput
        }
    }
}
