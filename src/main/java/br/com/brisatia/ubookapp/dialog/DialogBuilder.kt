/*
 * Wraps a subclass's layout in a Dialog and offers chained setters, each finding a view by id,
 * changing it and returning the builder cast to T. The order of construction matters: getLayout is
 * called, the view inflated and the Dialog built while this base constructor runs, before any
 * subclass field is set. Setters whose id is absent from a layout do nothing, so a layout may
 * leave out the title, message, icon or circle. One builder owns one Dialog, and show and hide act
 * on that same instance.
 */
package br.com.brisatia.ubookapp.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat

import br.com.brisatia.ubookapp.R

import com.cioccarellia.kite.Kite

/**
 * Base of the app's chained dialogs (BrisatiaDialog, CustomDialog, SimpleBlackDialog): it inflates
 * the layout the subclass names, wraps it in a plain Dialog and offers the parts every layout
 * shares (title, message, icon, coloured circle, cancelable flag). Every setter returns the
 * subclass type T, so calls chain down to show().
 */
abstract class DialogBuilder<T : DialogBuilder<T>>(protected val context: Context) {

    /**
     * Read while this base constructor runs, before the subclass's own properties exist, so it
     * must return a constant layout id.
     */
    @LayoutRes
    abstract fun getLayout(): Int

    /**
     * Inflated here, so the subclasses' property initialisers can already look their views up
     * with findView.
     */
    private val dialogView: View = LayoutInflater.from(context).inflate(getLayout(), null, false)

    /**
     * requestWindowFeature comes before setContentView because Android rejects window features
     * requested after content is added.
     */
    private val dialog: Dialog = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(dialogView)
        // The layouts draw their own rounded body, so the window itself stays transparent.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Starts true, matching a new Dialog, until setCancelable changes it.
     */
    private var cancelable = true

    /**
     * Whether the back key, a touch outside and the action buttons close the dialog.
     */
    val isCancelable: Boolean
        get() = cancelable

    /**
     * The cast holds only when a subclass passes itself as T, as in class X : DialogBuilder<X>.
     */
    @Suppress("UNCHECKED_CAST")
    private val self: T
        get() = this as T

    /**
     * A missing id gives null, so callers declare the view type as nullable.
     */
    @Suppress("UNCHECKED_CAST")
    fun <V : View?> findView(@IdRes id: Int): V = dialogView.findViewById<View>(id) as V

    fun setTitle(title: String?): T = self.apply {
        findView<TextView?>(R.id.dialog_title)?.apply {
            text = title
            // A dialog without a title leaves no empty line at the top.
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Same hiding rule as setTitle, applied to the message view.
     */
    fun setMessage(message: String?): T = self.apply {
        findView<TextView?>(R.id.dialog_message)?.apply {
            text = message
            visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    fun setMessageFromHtml(html: String?): T = self.apply {
        findView<TextView?>(R.id.dialog_message)?.apply {
            // orEmpty keeps null away from fromHtml, while visibility is decided on the raw input,
            // so markup that renders to nothing, such as "<b></b>", still shows the view.
            text = HtmlCompat.fromHtml(html.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)
            visibility = if (html.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    fun setCancelable(cancelable: Boolean): T = self.apply {
        this.cancelable = cancelable
        dialog.setCancelable(cancelable)
        // Both flags follow one value, so the back key and an outside touch always agree.
        dialog.setCanceledOnTouchOutside(cancelable)
    }

    /**
     * Shows the icon above the title, tinted with a colour resource, and gives it a description
     * for accessibility.
     */
    fun setDialogIconAndColor(@DrawableRes icon: Int, @ColorRes color: Int, @StringRes contentDescription: Int): T = self.apply {
        findView<ImageView?>(R.id.dialog_icon)?.apply {
            setImageResource(icon)
            // Kite.color turns the resource into a colour int, and SRC_IN paints the icon's own
            // shape in it.
            setColorFilter(Kite.color[color], PorterDuff.Mode.SRC_IN)
            this.contentDescription = Kite.string[contentDescription]
            visibility = View.VISIBLE
        }
    }

    /**
     * Hides the icon together with the circle drawn behind it.
     */
    fun hideDialogIcon(): T = self.apply {
        findView<View?>(R.id.dialog_icon)?.visibility = View.GONE
        findView<View?>(R.id.dialog_colored_circle)?.visibility = View.GONE
    }

    /**
     * Tints the circle behind the icon; SRC_IN keeps its round shape.
     */
    fun setColoredCircle(@ColorRes color: Int): T = self.apply {
        findView<View?>(R.id.dialog_colored_circle)?.apply {
            // A circle view without a background only has its visibility changed.
            background?.setColorFilter(Kite.color[color], PorterDuff.Mode.SRC_IN)
            visibility = View.VISIBLE
        }
    }

    /**
     * Returns the builder, which a caller keeps in order to call hide later.
     */
    fun show(): T = self.apply {
        dialog.show()
    }

    /**
     * Dismisses the dialog; a dialog that is not showing is left as it is.
     */
    fun hide() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
