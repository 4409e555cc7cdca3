/*
 * Builds four styled dialogs: an error dialog, an info dialog with up to three buttons, a progress
 * spinner and a success dialog. Each is a nested builder over DialogBuilder that passes its own
 * type as the type argument, so every setter returns that concrete type and calls chain. Each
 * builder looks up its views by id through findView while its properties initialise. Color setters
 * resolve a color resource through Kite and tint a drawable with SRC_IN. Click setters wrap the
 * caller's callback so the dialog hides once the callback returns.
 */
package br.com.brisatia.ubookapp.dialog

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes

import br.com.brisatia.ubookapp.R

import com.cioccarellia.kite.Kite

/**
 * SimpleBlackDialog declares no members of its own; it only groups the builders below under one
 * name.
 */
class SimpleBlackDialog : CustomDialog() {

    /**
     * Error variant with a single OK button whose click action, text and colors can be set.
     */
    class ErrorDialog(context: Context) : DialogBuilder<ErrorDialog>(context) {
        /**
         * Nullable because findView may yield null; every use goes through ?. so a missing view
         * turns the setter into a no-op that still returns this for chaining.
         */
        private var btDialogOk: Button? = findView(R.id.btDialogOk)
        private var dialogBody: RelativeLayout? = findView(R.id.dialog_body)

        fun setDialogBodyBackgroundColor(@ColorRes color: Int): ErrorDialog {
            // SRC_IN keeps the background drawable's shape and alpha and replaces its color with
            // the resolved one, so a rounded body stays rounded but takes the new color.
            dialogBody?.background?.setColorFilter(Kite.color.get(color).toInt(), PorterDuff.Mode.SRC_IN)
            return this
        }

        /**
         * The callback runs before hide(), so if it throws, the dialog stays open; calling this
         * again replaces the earlier action because a view keeps only one click listener.
         */
        fun setErrorButtonClick(selecteOk: () -> Unit) : ErrorDialog {
            btDialogOk?.setOnClickListener {
                selecteOk()
                hide()
            }
            return this
        }

        fun setButtonBackgroundColor(@ColorRes buttonBackground: Int) : ErrorDialog {
            btDialogOk?.background?.setColorFilter(Kite.color.get(buttonBackground).toInt(), PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setButtonTextColor(@ColorRes textColor: Int) : ErrorDialog {
            btDialogOk?.setTextColor(Kite.color.get(textColor).toInt())
            return this
        }

        /**
         * Setting the text also makes the button visible, so a caller that never sets text keeps
         * whatever visibility the layout gives the button.
         */
        fun setButtonText(text: String?) : ErrorDialog {
            btDialogOk?.text = text
            btDialogOk?.visibility = View.VISIBLE
            return this
        }

        override fun getLayout(): Int {
            return R.layout.dialog_custom_layout_simple_black
        }

    }

    /**
     * Positive, negative and neutral buttons map to the ids btDialogOk, btDialogNO and
     * btDialogNeutral.
     */
    class InfoDialog(context: Context) : DialogBuilder<InfoDialog>(context) {
        private var positiveButton: Button? = findView(R.id.btDialogOk)
        private var negativeButton: Button? = findView(R.id.btDialogNO)
        private var neutralButton: Button? = findView(R.id.btDialogNeutral)
        private var dialogBody: RelativeLayout? = findView(R.id.dialog_body)
        private var dialogMessage: TextView? = findView(R.id.dialog_message)

        /**
         * Only ever hides: passing true leaves the message's visibility as it is, so it cannot
         * bring back a message hidden by an earlier call with false.
         */
        fun setDialogMessage(show: Boolean) : InfoDialog {
            if(!show) {
                dialogMessage?.visibility = View.GONE
            }
            return this
        }

        fun setDialogBodyBackgroundColor(@ColorRes color: Int ) : InfoDialog {
            dialogBody?.background?.setColorFilter(Kite.color.get(color).toInt(), PorterDuff.Mode.SRC_IN)
            return this
        }

        /**
         * Each of the three click setters hides the dialog after its callback, so a callback must
         * not rely on the dialog still being shown afterwards.
         */
        fun setPositiveButtonClick(selectedYes: () -> Unit) : InfoDialog {
            positiveButton?.setOnClickListener {
                selectedYes()
                hide()
            }
            return this
        }

        fun setNegativeButtonClick(selectedNo: () -> Unit) : InfoDialog {
            negativeButton?.setOnClickListener {
                selectedNo()
                hide()
            }
            return this
        }

        fun setNeutralButtonClick( selectedNeutral : () -> Unit) : InfoDialog {
            neutralButton?.setOnClickListener{
                selectedNeutral()
                hide()
            }
            return this
        }

        fun setPositiveButtonbackgroundColor(@ColorRes buttonBackground: Int ) : InfoDialog {
            positiveButton?.background?.setColorFilter(Kite.color.get(buttonBackground).toInt(), PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setPositiveButtonTextColor(@ColorRes textColor: Int) : InfoDialog {
            positiveButton?.setTextColor(Kite.color.get(textColor).toInt())
            return this
        }

        /**
         * The positive button becomes visible here, when its text is set.
         */
        fun setPositiveButtonText(text: String?) : InfoDialog {
            positiveButton?.text = text
            positiveButton?.visibility = View.VISIBLE
            return this
        }

        fun setNegativeButtonBackgroundColor(@ColorRes buttonBackground: Int ) : InfoDialog {
            negativeButton?.background?.setColorFilter(Kite.color.get(buttonBackground).toInt(), PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setNegativeButtonText(text: String?) : InfoDialog {
            negativeButton?.text = text
            return this
        }

        /**
         * For the negative button, visibility is switched on when its text color is set;
         * setNegativeButtonText leaves visibility unchanged.
         */
        fun setNegativeButtonTextColor(@ColorRes textColor: Int) : InfoDialog {
            negativeButton?.setTextColor(Kite.color.get(textColor).toInt())
            negativeButton?.visibility = View.VISIBLE
            return this
        }

        fun setNeutralButtonBackgroundColor(@ColorRes buttonBackground: Int ) : InfoDialog {
            neutralButton?.background?.setColorFilter(Kite.color.get(buttonBackground).toInt(), PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setNeutralButtonText(text: String?) : InfoDialog {
            neutralButton?.text = text
            return this
        }

        /**
         * As with the negative button, the neutral button is shown by this color setter, not by
         * setNeutralButtonText.
         */
        fun setNeutralButtonTextColor(@ColorRes textColor: Int) : InfoDialog {
            neutralButton?.setTextColor(Kite.color.get(textColor).toInt())
            neutralButton?.visibility = View.VISIBLE
            return this
        }

        override fun getLayout(): Int {
            return R.layout.dialog_custom_layout_simple_black
        }

    }

    /**
     * Spinner dialog built from its own layout, with no buttons.
     */
    class CustomProgressDialog(context: Context) : DialogBuilder<CustomProgressDialog>(context) {
        /**
         * Public, unlike the other builders' views, so callers can reach the progress bar and body
         * directly.
         */
        var progressBar: ProgressBar? = findView(R.id.dialog_progress_bar)
        var dialogBody: RelativeLayout? = findView(R.id.dialog_body)

        /**
         * Property initialisers run before init in declaration order, so progressBar and
         * dialogBody are already looked up when these defaults are applied; calling the setters
         * later replaces the defaults.
         */
        init {
            setColoredCircle(R.color.dialogProgressBackgroundColor)
            setProgressBarColor(R.color.white)
        }

        fun setDialogBodyBackgroundColor(@ColorRes color: Int) : CustomProgressDialog {
            dialogBody?.background?.setColorFilter(Kite.color.get(color).toInt(), PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setProgressBarColor(@ColorRes color: Int) : CustomProgressDialog {
            // Tints indeterminateDrawable, the animated spinner, rather than the bar's background.
            progressBar?.indeterminateDrawable?.setColorFilter(Kite.color.get(color).toInt(), PorterDuff.Mode.SRC_IN)
            return this
        }

        override fun getLayout(): Int {
            return R.layout.dialog_progress
        }

    }

    /**
     * The neutral id btDialogNeutral serves as the Done button here.
     */
    class SuccessDialog(context: Context) : DialogBuilder<SuccessDialog>(context) {
        private var positiveButton: Button? = findView(R.id.btDialogOk)
        private var negativeButton: Button? = findView(R.id.btDialogNO)
        private var doneButton: Button? = findView(R.id.btDialogNeutral)
        private var dialogBody: RelativeLayout? = findView(R.id.dialog_body)

        /**
         * Applies the success color to the circle and to all three button backgrounds, and sets a
         * white-tinted icon with an accessibility string; later setter calls replace these colors
         * because setColorFilter swaps in the new filter.
         */
        init {
            setColoredCircle(R.color.dialogSuccessBackgroundColor)
            setDialogIconAndColor(R.drawable.ic_dialog_success, R.color.white, R.string.accessibility_dialog_custom_success_image)
            setNegativeButtonBackgroundColor(R.color.dialogSuccessBackgroundColor)
            setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
            setDoneButtonBackgroundColor(R.color.dialogSuccessBackgroundColor)
        }

        fun setDialogBodyBackgroundColor(@ColorRes color: Int) : SuccessDialog {
            dialogBody?.background?.setColorFilter(Kite.color.get(color).toInt(), PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setPositiveButtonClick(selectedYes: () -> Unit) : SuccessDialog {
            positiveButton?.setOnClickListener {
                selectedYes()
                hide()
            }
            return this
        }

        fun setNegativeButtonClick(selectedNo: () -> Unit) : SuccessDialog {
            negativeButton?.setOnClickListener {
                selectedNo()
                hide()
            }
            return this
        }

        /**
         * Same pattern as the other click setters: the callback runs, then hide().
         */
        fun setDoneButtonClick( selectedDone : () -> Unit) : SuccessDialog {
            doneButton?.setOnClickListener{
                selectedDone()
                hide()
            }
            return this
        }

        /**
         * The default is true, so showPositiveButton() shows the button; false uses GONE, so the
         * hidden button takes no layout space.
         */
        fun showPositiveButton(show: Boolean = true) : SuccessDialog {
            positiveButton?.visibility = if (show) View.VISIBLE else View.GONE
            return this
        }

        fun showNegativeButton(show: Boolean = true) : SuccessDialog {
            negativeButton?.visibility = if (show) View.VISIBLE else View.GONE
            return this
        }

        fun showDoneButton(show: Boolean = true) : SuccessDialog {
            doneButton?.visibility = if (show) View.VISIBLE else View.GONE
            return this
        }

        fun setPositiveButtonbackgroundColor(@ColorRes buttonBackground: Int ) : SuccessDialog {
            positiveButton?.background?.setColorFilter(Kite.color.get(buttonBackground).toInt(), PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setPositiveButtonTextColor(@ColorRes textColor: Int) : SuccessDialog {
            positiveButton?.setTextColor(Kite.color.get(textColor).toInt())
            return this
        }

        /**
         * Text setters here also make their button visible, so showPositiveButton(false) must come
         * after setPositiveButtonText for the button to stay hidden.
         */
        fun setPositiveButtonText(text: String?) : SuccessDialog {
            positiveButton?.text = text
            positiveButton?.visibility = View.VISIBLE
            return this
        }

        fun setNegativeButtonBackgroundColor(@ColorRes buttonBackground: Int ) : SuccessDialog {
            negativeButton?.background?.setColorFilter(Kite.color.get(buttonBackground).toInt(), PorterDuff.Mode.SRC_IN)
            return this
        }

        /**
         * Same ordering rule as the positive button: setting the text shows the button, so hide it
         * afterwards if needed.
         */
        fun setNegativeButtonText(text: String?) : SuccessDialog {
            negativeButton?.text = text
            negativeButton?.visibility = View.VISIBLE
            return this
        }

        fun setNegativeButtonTextColor(@ColorRes textColor: Int) : SuccessDialog {
            negativeButton?.setTextColor(Kite.color.get(textColor).toInt())
            return this
        }

        fun setDoneButtonBackgroundColor(@ColorRes buttonBackground: Int ) : SuccessDialog {
            doneButton?.background?.setColorFilter(Kite.color.get(buttonBackground).toInt(), PorterDuff.Mode.SRC_IN)
            return this
        }

        /**
         * Same ordering rule again: a later showDoneButton(false) hides a button that this call
         * made visible.
         */
        fun setDoneButtonText(text: String?) : SuccessDialog {
            doneButton?.text = text
            doneButton?.visibility = View.VISIBLE
            return this
        }

        fun setDoneButtonTextColor(@ColorRes textColor: Int) : SuccessDialog {
            doneButton?.setTextColor(Kite.color.get(textColor).toInt())
            return this
        }

        /**
         * Uses the same layout as ErrorDialog and InfoDialog, so the ids looked up above must
         * exist in that layout or their setters do nothing.
         */
        override fun getLayout(): Int {
            return R.layout.dialog_custom_layout_simple_black
        }

    }

}
