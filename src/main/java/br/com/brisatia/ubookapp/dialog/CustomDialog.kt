/*
 * Defines four chainable dialog builders grouped under CustomDialog: an info dialog with three
 * buttons, a success dialog with a preset icon and colors, an error dialog with one button, and a
 * progress dialog with a tinted spinner. Each extends DialogBuilder with its own class as the type
 * argument, so every setter returns that subclass and calls can be chained. Views are fetched with
 * findView in property initializers, which run in declaration order before each init block, so the
 * preset styling done in init can reach them. Colors arrive as resource ids, are resolved through
 * Kite.color and applied as SRC_IN filters, which recolor a drawable while keeping the shape given
 * by its alpha.
 */
package br.com.brisatia.ubookapp.dialog

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.annotation.ColorRes

import br.com.brisatia.ubookapp.R

import com.cioccarellia.kite.Kite

/**
 * Has no members of its own and only groups the dialogs; the nested classes are not inner, so
 * creating one needs no CustomDialog instance.
 */
open class CustomDialog {

    /**
     * A general dialog in which the caller styles and wires each of the three buttons; only the
     * positive and negative buttons respect isCancelable.
     */
    class InfoDialog(
        context: Context
    ) : DialogBuilder<InfoDialog>(context) {

        /**
         * Each view is looked up once, at construction; if findView returns null, every setter
         * that uses that view does nothing and still returns this.
         */
        private val positiveButton: Button? = findView(R.id.btDialogOk)
        private val negativeButton: Button? = findView(R.id.btDialogNO)
        private val neutralButton: Button? = findView(R.id.btDialogNeutral)
        private val dialogBody: RelativeLayout? = findView(R.id.dialog_body)

        fun setDialogBodyBackgroundColor(color: Int): InfoDialog {
            this.dialogBody?.background?.setColorFilter(
                Kite.color[color],
                PorterDuff.Mode.SRC_IN
            )
            return this
        }

        /**
         * setOnClickListener keeps a single listener, so calling this again replaces the earlier
         * callback. The callback runs before the hide check; when isCancelable is false, the
         * dialog stays open and the caller must close it.
         */
        fun setPositiveButtonClick(selectedYes: () -> Unit): InfoDialog {
            positiveButton?.setOnClickListener {
                selectedYes()
                if (isCancelable) {
                    hide()
                }
            }
            return this
        }

        fun setNegativeButtonClick(selectedNo: () -> Unit): InfoDialog {
            negativeButton?.setOnClickListener {
                selectedNo()
                if (isCancelable) {
                    hide()
                }
            }
            return this
        }

        /**
         * Unlike the positive and negative buttons, the neutral button hides the dialog whatever
         * isCancelable is.
         */
        fun setNeutralButtonClick(selectedNeutral: () -> Unit): InfoDialog {
            neutralButton?.setOnClickListener {
                selectedNeutral()
                hide()
            }
            return this
        }

        fun setPositiveButtonBackgroundColor(@ColorRes buttonBackground: Int): InfoDialog {
            positiveButton?.background?.setColorFilter(
                Kite.color[buttonBackground],
                PorterDuff.Mode.SRC_IN
            )
            return this
        }

        fun setPositiveButtonTextColor(@ColorRes textColor: Int): InfoDialog {
            positiveButton?.setTextColor(Kite.color[textColor])
            return this
        }

        /**
         * Setting the text also makes the button visible, so a positive button appears only after
         * this is called or its visibility is set elsewhere.
         */
        fun setPositiveButtonText(text: String): InfoDialog {
            positiveButton?.text = text
            positiveButton?.visibility = View.VISIBLE
            return this
        }

        fun setNegativeButtonbackgroundColor(@ColorRes buttonBackground: Int): InfoDialog {
            negativeButton?.background?.setColorFilter(
                Kite.color[buttonBackground],
                PorterDuff.Mode.SRC_IN
            )
            return this
        }

        /**
         * Among the negative-button setters, only setNegativeButtonTextColor changes visibility;
         * this one sets the text alone.
         */
        fun setNegativeButtonText(text: String): InfoDialog {
            negativeButton?.text = text
            return this
        }

        /**
         * Makes the negative button visible as a side effect, so styling the text color is enough
         * to show the button.
         */
        fun setNegativeButtonTextColor(@ColorRes textColor: Int): InfoDialog {
            negativeButton?.setTextColor(Kite.color[textColor])
            negativeButton?.visibility = View.VISIBLE
            return this
        }

        fun setNeutralButtonBackgroundColor(@ColorRes buttonBackground: Int): InfoDialog {
            neutralButton?.background?.setColorFilter(
                Kite.color[buttonBackground],
                PorterDuff.Mode.SRC_IN
            )
            return this
        }

        /**
         * As with the negative button, the neutral button becomes visible through its text-color
         * setter, not through this one.
         */
        fun setNeutralButtonText(text: String): InfoDialog {
            neutralButton?.text = text
            return this
        }

        fun setNeutralButtonTextColor(@ColorRes textColor: Int): InfoDialog {
            neutralButton?.setTextColor(Kite.color[textColor])
            neutralButton?.visibility = View.VISIBLE
            return this
        }

        /**
         * The layout is shared with SuccessDialog and ErrorDialog, so all three resolve the same
         * button and body ids.
         */
        override fun getLayout() = R.layout.dialog_custom_layout
    }

    /**
     * Every button in this dialog hides it after its callback, with no isCancelable check.
     */
    class SuccessDialog(context: Context) : DialogBuilder<SuccessDialog>(context) {

        private val positiveButton: Button? = findView(R.id.btDialogOk)
        private val negativeButton: Button? = findView(R.id.btDialogNO)
        /**
         * Reuses the view id that InfoDialog exposes as its neutral button.
         */
        private val doneButton: Button? = findView(R.id.btDialogNeutral)
        private val dialogBody: RelativeLayout? = findView(R.id.dialog_body)

        // Runs after the views above are looked up, so the button colors apply to them
        init {
            setColoredCircle(R.color.dialogSuccessBackgroundColor)
            setDialogIconAndColor(
                R.drawable.ic_dialog_success,
                R.color.white,
                R.string.accessibility_dialog_custom_success_image
            )
            // Applies the same tint to all three buttons; a later call to any background setter
            // replaces the filter, because a drawable holds one color filter at a time.
            setNegativeButtonBackgroundColor(R.color.dialogSuccessBackgroundColor)
            setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
            setDoneButtonBackgroundColor(R.color.dialogSuccessBackgroundColor)
        }

        fun setDialogBodyBackgroundColor(color: Int): SuccessDialog {
            this.dialogBody?.background?.setColorFilter(
                Kite.color[color],
                PorterDuff.Mode.SRC_IN
            )
            return this
        }

        fun setPositiveButtonClick(selectedYes: () -> Unit): SuccessDialog {
            positiveButton?.setOnClickListener {
                selectedYes()
                hide()
            }
            return this
        }

        fun setNegativeButtonClick(selectedNo: () -> Unit): SuccessDialog {
            negativeButton?.setOnClickListener {
                selectedNo()
                hide()
            }
            return this
        }

        fun setDoneButtonClick(selectedDone: () -> Unit): SuccessDialog {
            doneButton?.setOnClickListener {
                selectedDone()
                hide()
            }
            return this
        }

        /**
         * Hiding uses GONE, so the button takes no layout space. A later setter that sets VISIBLE
         * overrides it: showDoneButton(false).setDoneButtonText("OK") leaves the done button
         * shown.
         */
        fun showPositiveButton(show: Boolean): SuccessDialog {
            positiveButton?.visibility = if (show) View.VISIBLE else View.GONE
            return this
        }

        fun showNegativeButton(show: Boolean): SuccessDialog {
            negativeButton?.visibility = if (show) View.VISIBLE else View.GONE
            return this
        }

        fun showDoneButton(show: Boolean): SuccessDialog {
            doneButton?.visibility = if (show) View.VISIBLE else View.GONE
            return this
        }

        fun setPositiveButtonbackgroundColor(@ColorRes buttonBackground: Int): SuccessDialog {
            positiveButton?.background?.setColorFilter(
                Kite.color[buttonBackground],
                PorterDuff.Mode.SRC_IN
            )
            return this
        }

        fun setPositiveButtonTextColor(@ColorRes textColor: Int): SuccessDialog {
            positiveButton?.setTextColor(Kite.color[textColor])
            return this
        }

        fun setPositiveButtonText(text: String): SuccessDialog {
            positiveButton?.text = text
            positiveButton?.visibility = View.VISIBLE
            return this
        }

        fun setNegativeButtonBackgroundColor(@ColorRes buttonBackground: Int): SuccessDialog {
            negativeButton?.background?.setColorFilter(
                Kite.color[buttonBackground],
                PorterDuff.Mode.SRC_IN
            )
            return this
        }

        /**
         * In this dialog, setting the negative text does show the button, unlike in InfoDialog.
         */
        fun setNegativeButtonText(text: String): SuccessDialog {
            negativeButton?.text = text
            negativeButton?.visibility = View.VISIBLE
            return this
        }

        fun setNegativeButtonTextColor(@ColorRes textColor: Int): SuccessDialog {
            negativeButton?.setTextColor(Kite.color[textColor])
            return this
        }

        fun setDoneButtonBackgroundColor(@ColorRes buttonBackground: Int): SuccessDialog {
            doneButton?.background?.setColorFilter(
                Kite.color[buttonBackground],
                PorterDuff.Mode.SRC_IN
            )
            return this
        }

        /**
         * Like the other text setters here, this one forces the button visible, undoing an earlier
         * showDoneButton(false).
         */
        fun setDoneButtonText(text: String): SuccessDialog {
            doneButton?.text = text
            doneButton?.visibility = View.VISIBLE
            return this
        }

        fun setDoneButtonTextColor(@ColorRes textColor: Int): SuccessDialog {
            doneButton?.setTextColor(Kite.color[textColor])
            return this
        }

        override fun getLayout() = R.layout.dialog_custom_layout
    }

    /**
     * Has only btDialogOk and no init block, so the colors, icon and circle come only from the
     * setters the caller uses.
     */
    class ErrorDialog(context: Context) : DialogBuilder<ErrorDialog>(context) {
        private val btDialogOk: Button? = findView(R.id.btDialogOk)
        private val dialogBody: RelativeLayout? = findView(R.id.dialog_body)

        fun setDialogBodyBackgroundColor(@ColorRes color: Int): ErrorDialog {
            this.dialogBody?.background?.setColorFilter(
                Kite.color[color],
                PorterDuff.Mode.SRC_IN
            )
            return this
        }

        /**
         * The callback runs first, and then the dialog is always hidden.
         */
        fun setErrorButtonClick(selecteOk: () -> Unit): ErrorDialog {
            btDialogOk?.setOnClickListener {
                selecteOk()
                hide()
            }
            return this
        }

        fun setButtonBackgroundColor(@ColorRes buttonBackground: Int): ErrorDialog {
            btDialogOk?.background?.setColorFilter(
                Kite.color[buttonBackground],
                PorterDuff.Mode.SRC_IN
            )
            return this
        }

        fun setButtonTextColor(@ColorRes textColor: Int): ErrorDialog {
            btDialogOk?.setTextColor(Kite.color[textColor])
            return this
        }

        /**
         * Showing the button depends on this call; setting colors alone leaves its visibility
         * unchanged.
         */
        fun setButtonText(text: String): ErrorDialog {
            btDialogOk?.text = text
            btDialogOk?.visibility = View.VISIBLE
            return this
        }

        override fun getLayout() = R.layout.dialog_custom_layout
    }

    /**
     * Has no buttons and its own layout; it offers no handler that closes it.
     */
    class CustomProgressDialog(context: Context) :
        DialogBuilder<CustomProgressDialog>(context) {

        private val progressBar: ProgressBar? = findView(R.id.dialog_progress_bar)
        private val dialogBody: RelativeLayout? = findView(R.id.dialog_body)

        /**
         * progressBar and dialogBody are declared above, so they are already assigned when this
         * block tints the circle and the spinner.
         */
        init {
            setColoredCircle(R.color.dialogProgressBackgroundColor)
            setProgressBarColor(R.color.white)
        }

        fun setDialogBodyBackgroundColor(@ColorRes color: Int): CustomProgressDialog {
            this.dialogBody?.background?.setColorFilter(
                Kite.color[color],
                PorterDuff.Mode.SRC_IN
            )
            return this
        }


        /**
         * Only the indeterminate drawable is tinted, so a bar switched to determinate mode keeps
         * its own colors; a null bar or drawable is skipped.
         */
        fun setProgressBarColor(@ColorRes color: Int): CustomProgressDialog {
            this.progressBar?.indeterminateDrawable?.setColorFilter(
                Kite.color[color],
                PorterDuff.Mode.SRC_IN
            )
            return this
        }

        /**
         * The dialog_body and dialog_progress_bar lookups above are resolved against this layout.
         */
        override fun getLayout() = R.layout.dialog_progress

    }
}
