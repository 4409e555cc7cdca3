/*
 * Stateless helpers shared by activities, fragments and views. They build and show the app's
 * BrisatiaDialog variants, control the status and navigation bars, convert between dp and pixels,
 * format durations and counts, and handle small drawable, keyboard and accessibility tasks. The
 * only shared state is in Application.instance.appData. showProgressDialog and the two
 * rating-dialog helpers store the dialog they opened there, so the next call can hide or dismiss
 * it first. Most dialog helpers are a single builder chain that ends in show(), with the optional
 * callbacks wired to the button clicks. Several feature toggles reduce to EnvironmentHelper
 * checks, so screens can branch per build environment.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Looper
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.dialog.BrisatiaDialog
import br.com.brisatia.ubookapp.ui.dialog.RatingDialog
import br.com.brisatia.ubookapp.ui.radio.details.adapters.RadioTabAdapter
import br.com.brisatia.ubookapp.ui.ratingproduct.views.ProductRatingFragment
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.ProductSystemServiceGetPodcastInfoByCatalogIdData
import com.brisatia.util.Logger
import java.text.DecimalFormat
import java.util.Locale
import java.util.Random

object UIUtil {

    /**
     * Width in physical pixels, read from the system Resources without any Context. It describes
     * the display as the system reports it rather than a particular window, so a 1080-pixel-wide
     * display gives 1080f.
     */
    fun  getScreenWidth(): Float {
        return    Resources.getSystem().getDisplayMetrics().widthPixels.toFloat()
    }

    /**
     * Divides the pixel width by the density scale, so 1080 px at density 2.625 gives about 411.4
     * dp. cellWidthThatFitScreen relies on this value being in dp, not pixels.
     */
    fun  getScreenWidthInDp(): Float {
        return    Resources.getSystem().getDisplayMetrics().widthPixels.toFloat() / Resources.getSystem().getDisplayMetrics().density
    }


    /**
     * Height in pixels from the same system display metrics as getScreenWidth.
     */
    fun getScreenHeight(): Float {
        return Resources.getSystem().getDisplayMetrics().heightPixels.toFloat()
    }

    /**
     * Returns whether it's the main thread or not
     *
     * @return if is main thread
     */
    private val isOnMainThread: Boolean
        get() = Looper.getMainLooper().thread == Thread.currentThread()

    /**
     * Shared body of the three public double-choice helpers. It builds a cancelable info dialog
     * with a positive and a negative button, hides the icon, and calls each optional callback from
     * its button click. A null callback means the click runs no caller code. The context is
     * force-unwrapped, so a null context throws NullPointerException before any dialog exists.
     */
    private fun showBrisatiaDoubleChoiceAlert(
        context: Context?,
        message: String?,
        title: String?,
        positiveButtonName: String?,
        negativeButtonName: String?,
        selectedOk: (() -> Unit)? = null,
        selectedNo: (() -> Unit)? = null
    ) {
        BrisatiaDialog.InfoDialog(context!!)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(true)
            .setPositiveButtonText(positiveButtonName)
            .setPositiveButtonBackgroundColor(R.color.dialogInfoPositiveButtonBackgroundColor)
            .setPositiveButtonTextColor(R.color.black)
            .setNegativeButtonText(negativeButtonName)
            .setNegativeButtonTextColor(R.color.white)
            .setPositiveButtonClick { selectedOk?.invoke() }
            .setNegativeButtonClick { selectedNo?.invoke() }
            .hideDialogIcon()
            .show()
    }

    /**
     * Delegates unchanged to showBrisatiaDoubleChoiceAlert. The two helpers below do the same, so
     * all three show an identical dialog for identical arguments.
     */
    fun showDoubleChoiceAlert(
        context: Context?,
        message: String?,
        title: String?,
        positiveButtonName: String?,
        negativeButtonName: String?,
        selectedOk: (() -> Unit)? = null,
        selectedNo: (() -> Unit)? = null
    ) = showBrisatiaDoubleChoiceAlert(
        context,
        message,
        title,
        positiveButtonName,
        negativeButtonName,
        selectedOk,
        selectedNo,
    )

    fun showDoubleChoiceAlertMessage(
        context: Context?,
        message: String?,
        title: String?,
        positiveButtonName: String?,
        negativeButtonName: String?,
        selectedOk: (() -> Unit)? = null,
        selectedNo: (() -> Unit)? = null
    ) = showBrisatiaDoubleChoiceAlert(
        context,
        message,
        title,
        positiveButtonName,
        negativeButtonName,
        selectedOk,
        selectedNo
    )

    /**
     * The message argument is still passed through and set on the dialog, exactly as in the other
     * two helpers.
     */
    fun showDoubleChoiceAlertSimpleWithoutMessage(
        context: Context?,
        message: String?,
        title: String?,
        positiveButtonName: String?,
        negativeButtonName: String?,
        selectedOk: (() -> Unit)? = null,
        selectedNo: (() -> Unit)? = null
    ) = showBrisatiaDoubleChoiceAlert(
        context,
        message,
        title,
        positiveButtonName,
        negativeButtonName,
        selectedOk,
        selectedNo,
    )

    fun showMoreInfoMessage(
        context: Context,
        data: ProductSystemServiceGetPodcastInfoByCatalogIdData
    ) {
        // Builds an HTML body of three label and value rows. Labels come in bold from string
        // resources and values come from data.podcastInfo. The br tags add a blank line between
        // rows and spacing above and below. The title is a fixed literal rather than a string
        // resource.
        BrisatiaDialog.MoreInfoDialog(context)
            .setTitle("Informações")
            .setMessageFromHtml(
                "<br><b>" + Kite.string.get(R.string.product_details_activity_copyright) + "</b> " + data.podcastInfo.copyright +
                        "<br><br><b>" + Kite.string.get(R.string.product_details_activity_author) + "</b> " + data.podcastInfo.author +
                        "<br><br><b>" + Kite.string.get(R.string.product_details_activity_link) + "</b> " + data.podcastInfo.link + "<br><br>"
            )
            .setCancelable(true)
            .show()
    }

    /**
     * Single positive button and cancelable. An info icon with its accessibility string is
     * configured, and hideDialogIcon runs later in the same chain. The context is force-unwrapped
     * like the other alert helpers.
     */
    fun showSingleChoiceAlert(
        context: Context?,
        message: String?,
        title: String?,
        positiveButtonName: String?,
        selectedOk: (() -> Unit)? = null,
    ) = BrisatiaDialog.InfoDialog(context!!)
        .setTitle(title)
        .setMessage(message)
        .setDialogIconAndColor(
            R.drawable.ic_dialog_info,
            R.color.white,
            R.string.accessibility_uiutil_alert
        )
        .setCancelable(true)
        .setPositiveButtonText(positiveButtonName)
        .setPositiveButtonBackgroundColor(R.color.dialogInfoPositiveButtonBackgroundColor)
        .setPositiveButtonTextColor(R.color.black)
        .setPositiveButtonClick {
            selectedOk?.invoke()
        }
        .hideDialogIcon()
        .show()

    /**
     * Like showSingleChoiceAlert, but it is not cancelable and its icon is not hidden. The user
     * can leave only through the positive button, so selectedOk is the caller's one hook for the
     * user's answer.
     */
    fun showUpgradeRequiredAlert(
        context: Context?,
        message: String?,
        title: String?,
        positiveButtonName: String?,
        selectedOk: (() -> Unit)? = null,
    ) {
        BrisatiaDialog.InfoDialog(context!!)
            .setTitle(title)
            .setMessage(message)
            .setDialogIconAndColor(
                R.drawable.ic_dialog_info,
                R.color.white,
                R.string.accessibility_uiutil_alert
            )
            .setCancelable(false)
            .setPositiveButtonText(positiveButtonName)
            .setPositiveButtonBackgroundColor(R.color.dialogInfoPositiveButtonBackgroundColor)
            .setPositiveButtonTextColor(R.color.black)
            .setPositiveButtonClick {
                selectedOk?.invoke()
            }
            .show()
    }

    /**
     * The button label is always the shared OK string and no icon is configured. The context is
     * force-unwrapped.
     */
    fun showWrongClusterInstanceAlert(
        context: Context?,
        title: String?,
        message: String?,
        selectedOk: (() -> Unit)? = null,
    ) = BrisatiaDialog.InfoDialog(context!!)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(true)
        .setPositiveButtonText(Kite.string.get(R.string.dialog_ok_button))
        .setPositiveButtonBackgroundColor(R.color.dialogInfoPositiveButtonBackgroundColor)
        .setPositiveButtonTextColor(R.color.black)
        .setPositiveButtonClick {
            selectedOk?.invoke()
        }
        .show()

    @JvmStatic
    fun showErrorDialog(
        context: Context,
        title: String?,
        message: String?,
        selectedOk: (() -> Unit)? = null,
    ) = BrisatiaDialog.InfoDialog(context)
        .setTitle(title)
        .setMessage(message)
        .setDialogIconAndColor(
            R.drawable.ic_dialog_error,
            R.color.white,
            R.string.accessibility_uiutil_error
        )
        .setCancelable(true)
        .setPositiveButtonBackgroundColor(R.color.dialogErrorButtonBackgroundColor)
        .setPositiveButtonText(Kite.string.get(R.string.dialog_ok_button))
        .setPositiveButtonClick {
            selectedOk?.invoke()
        }
        .show()

    /**
     * Same shape as showErrorDialog, with the same button background, but with the upgrade icon,
     * the info accessibility string and the upgrade-subscription button label.
     */
    @JvmStatic
    fun showUpgradePlanDialog(
        context: Context,
        title: String?,
        message: String?,
        selectedOk: (() -> Unit)? = null,
    ) = BrisatiaDialog.InfoDialog(context)
        .setTitle(title)
        .setMessage(message)
        .setDialogIconAndColor(
            R.drawable.ic_upgrade_plan,
            R.color.white,
            R.string.accessibility_uiutil_info
        )
        .setCancelable(true)
        .setPositiveButtonBackgroundColor(R.color.dialogErrorButtonBackgroundColor)
        .setPositiveButtonText(Kite.string.get(R.string.button_upgrade_subscription))
        .setPositiveButtonClick { selectedOk?.invoke() }
        .show()

    /**
     * isCancelable defaults to true. Pass false to force the user through the OK button, which is
     * the only path that runs selectedOK.
     */
    fun showSuccessDialog(
        context: Context,
        title: String?,
        message: String?,
        isCancelable: Boolean = true,
        selectedOK: (() -> Unit)? = null,
    ) = BrisatiaDialog.InfoDialog(context)
        .setTitle(title)
        .setMessage(message)
        .setDialogIconAndColor(
            R.drawable.ic_dialog_success,
            R.color.white,
            R.string.accessibility_uiutil_success
        )
        .setCancelable(isCancelable)
        .setPositiveButtonBackgroundColor(R.color.dialogSuccessButtonBackgroundColor)
        .setPositiveButtonTextColor(R.color.black)
        .setPositiveButtonText(Kite.string.get(R.string.dialog_ok_button))
        .setPositiveButtonClick { selectedOK?.invoke() }
        .show()

    fun showInputTextDialog(
        context: Context?,
        title: String?,
        positiveButtonName: String?,
        negativeButtonName: String?,
        selectedOk: ((input: String) -> Unit)? = null,
        selectedNo: (() -> Unit)? = null
    ) {
        // The dialog is kept in a local before chaining, so the positive click lambda can call
        // getDialogUserInput() at click time and deliver the text typed by then.
        val dialog = BrisatiaDialog.InputTextDialog(context!!)
        dialog.setTitle(title)
            .setPositiveButtonText(positiveButtonName)
            .setPositiveButtonBackgroundColor(R.color.dialogInputTextPositiveButtonBackgroundColor)
            .setPositiveButtonTextColor(R.color.black)
            .setNegativeButtonText(negativeButtonName)
            .setNegativeButtonTextColor(R.color.white)
            .setPositiveButtonClick { selectedOk?.invoke(dialog.getDialogUserInput()) }
            .setNegativeButtonClick { selectedNo?.invoke() }
            .show()
    }

    /**
     * Hide the current progress dialog
     */
    @JvmStatic
    fun hideProgressDialog() {
        // The stored dialog is only hidden, not dismissed or cleared. Its reference stays in
        // appData until the next showProgressDialog replaces it.
        if (Application.instance.appData.progressDialog != null)
            Application.instance.appData.progressDialog!!.hide()
    }

    /**
     * Whether is to hide or show player bar
     */
    fun hasPlayerBar(): Boolean {
        // Same result as returning EnvironmentHelper.isBrisatia() directly.
        return if (EnvironmentHelper.isBrisatia()) {
            true
        } else {
            false
        }
    }

    /**
     * Whether it's to show or hide rating and review info
     */
    fun showRatingView(): Boolean {
        // This and the other show*View toggles, except showMoreEditionsView, return exactly what
        // EnvironmentHelper.isBrisatia() returns, so they all switch together with the
        // environment.
        return if (EnvironmentHelper.isBrisatia()) {
            true
        } else {
            false
        }
    }

    /**
     * Whether it's to show or hide mini series view
     */
    fun showMiniSeriesView(): Boolean {
        return if (EnvironmentHelper.isBrisatia()) {
            true
        } else {
            false
        }
    }

    /**
     * Whether it's to show or hide seasons view
     */
    fun showSeasonsView(): Boolean {
        return if (EnvironmentHelper.isBrisatia()) {
            true
        } else {
            false
        }
    }

    /**
     * Whether it's to show or hide the button that leads to the AI chat view
     */
    fun showAiChatButtonView(): Boolean {
            return EnvironmentHelper.isBrisatia()
    }
    /**
     * The member button follows the same environment check as the AI chat button.
     */
    fun showMemberButtonView(): Boolean {
        return EnvironmentHelper.isBrisatia()
    }

    /**
     * Whether it's to show or hide bookmark tab view
     */
    fun showBookMarkTabView(): Boolean {
        return if (EnvironmentHelper.isBrisatia()) {
            true
        } else {
            false
        }
    }

    /**
     * Show a progress dialog
     */
    fun showProgressDialog(
        context: Context?,
        message: String? = null,
        update: Boolean = false
    ) {

        // A null context makes the call a no-op. With update=true the call only rewrites the
        // message of the stored dialog. If nothing is stored, or the stored dialog is not a
        // ProgressDialog, it does nothing, so the first call must use update=false.
        if (context != null) {
            if (!update) {
                // The stored dialog is hidden first, so only the new one stays on screen.
                hideProgressDialog()
                val dialog = BrisatiaDialog.ProgressDialog(context)
                dialog.setProgressBarColor(R.color.grey_500)
                dialog.setProgressMessage(message)
                dialog.setCancelable(false)
                // The dialog is not cancelable, so it stays on screen until hideProgressDialog is
                // called.
                dialog.show()

                // The new dialog replaces the stored one; hideProgressDialog acts only on the
                // stored dialog.
                Application.instance.appData.progressDialog = dialog
            } else {
                (Application.instance.appData.progressDialog as? BrisatiaDialog.ProgressDialog)?.setProgressMessage(
                    message
                )
            }
        }
    }

    /**
     * Safely convert DP to pixel
     */
    fun convertDpToPixel(context: Context?, dp: Float): Float {
        return if (context != null) {
            val resources = context.resources
            val metrics = resources.displayMetrics
            // densityDpi / 160 is the scale relative to mdpi. At 420 dpi, 10 dp gives 10 × 2.625 =
            // 26.25 px. The result is not rounded, and a null context yields 0f.
            dp * (metrics.densityDpi / 160f)
        } else {
            0f
        }
    }

    fun applyProductCarouselTitleTextSize(textView: TextView?){
        // Carousel title size in scaled pixels: 22sp in the Brisatia or Brisatia Plus
        // environments, 16sp otherwise. A null view is ignored.
        textView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (EnvironmentHelper.isBrisatia() || EnvironmentHelper.isBrisatiaPlus()) 22f else 16f)
    }

    fun applyBannerGridCarouselTitleTextSize(textView: TextView?){
        // Banner grid variant of the same rule: 20sp in those two environments, 16sp otherwise.
        textView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (EnvironmentHelper.isBrisatia() || EnvironmentHelper.isBrisatiaPlus()) 20f else 16f)
    }

    /**
     * Safely convert pixel to DP
     */
    fun convertPixelsToDp(context: Context?, px: Float): Float {
        return if (context != null) {
            val resources = context.resources
            val metrics = resources.displayMetrics
            // Inverse of convertDpToPixel, so 26.25 px at 420 dpi gives 10 dp. A null context
            // again yields 0f.
            px / (metrics.densityDpi / 160f)
        } else {
            0f
        }
    }

    /**
     * Change the status bar color and visibility properties
     */
    fun setStatusBarConfiguration(activity: Activity?, view: View?, hideToolbar: Boolean) {

        // Both activity and view are required. The view is handed to WindowInsetsControllerCompat,
        // which controls the bars of its window.
        if(activity != null && view != null) {
            val window: Window? = activity.window

            if (window != null) {

                if (hideToolbar) {
                    // When hiding, layout stays inside the system bars and the status bar is
                    // hidden. A swipe from the edge brings it back only temporarily.
                    WindowCompat.setDecorFitsSystemWindows(window, true)
                    WindowInsetsControllerCompat(window, view).let { controller ->
                        controller.hide(WindowInsetsCompat.Type.statusBars())
                        controller.systemBarsBehavior =
                            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    }
                } else {
                    // Otherwise content is laid out edge to edge, behind the status bar.
                    WindowCompat.setDecorFitsSystemWindows(window, false)
                }

                // The window must have this flag to paint statusBarColor, and it is added in both
                // branches.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                window.statusBarColor =
                    Color.TRANSPARENT // change color of status bar to TRANSPARENT
            }
        }
    }


    fun makeActivityFitSystemWindows(
        activity: Activity?,
        statusBarTransparent: Boolean = false,
        statusBarColor: Int? = null,
        navBarTransparent: Boolean = false,
        navBarColor: Int? = null
    ) {
        if (activity != null) {
            val window: Window = activity.window
            // The window always goes edge to edge, whatever the other arguments are. For each bar,
            // the transparent flag wins over an explicit color, and with neither the bar keeps its
            // current color. Colors here are ARGB ints, not resource ids.
            WindowCompat.setDecorFitsSystemWindows(window, false)

            if (statusBarTransparent)
                window.statusBarColor = Color.TRANSPARENT
            else if (statusBarColor != null)
                window.statusBarColor = statusBarColor

            if (navBarTransparent)
                window.navigationBarColor = Color.TRANSPARENT
            else if (navBarColor != null)
                window.navigationBarColor = navBarColor
        }
    }

    fun getFormattedHTMLTextForCompose(text: String): AnnotatedString {

        // FROM_HTML_MODE_LEGACY separates block elements with blank lines. The resulting spans are
        // converted by toAnnotatedString below.
        val spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        return spanned.toAnnotatedString()
    }

    /**
     * The plain text is copied unchanged, so each span's start and end in the Spanned is also a
     * valid range in the builder. Only StyleSpan (bold, italic, bold-italic) and UnderlineSpan are
     * mapped. Other spans, such as colors or links, are dropped and only their text remains.
     */
    fun Spanned.toAnnotatedString(): AnnotatedString {
        val builder = AnnotatedString.Builder()
        builder.append(this@toAnnotatedString.toString())

        // Querying with Any::class.java returns spans of every type; the when below keeps only the
        // two handled kinds.
        val spans = this.getSpans(0, this.length, Any::class.java)
        spans.forEach { span ->
            val start = this.getSpanStart(span)
            val end = this.getSpanEnd(span)

            when (span) {
                is StyleSpan -> {
                    // A StyleSpan with any other style, such as Typeface.NORMAL, adds no style.
                    when (span.style) {
                        Typeface.BOLD -> builder.addStyle(
                            SpanStyle(fontWeight = FontWeight.Bold),
                            start,
                            end
                        )

                        Typeface.ITALIC -> builder.addStyle(
                            SpanStyle(fontStyle = FontStyle.Italic),
                            start,
                            end
                        )

                        Typeface.BOLD_ITALIC -> builder.addStyle(
                            SpanStyle(
                                fontWeight = FontWeight.Bold,
                                fontStyle = FontStyle.Italic
                            ), start, end
                        )
                    }
                }

                is UnderlineSpan -> {
                    builder.addStyle(
                        SpanStyle(textDecoration = TextDecoration.Underline),
                        start,
                        end
                    )
                }
            }
        }

        return builder.toAnnotatedString()
    }

    /**
     * colorRes is a color resource id resolved through Kite, unlike makeActivityFitSystemWindows,
     * which takes ARGB ints. A null activity returns immediately.
     */
    fun setActivityStatusBarColor(activity: Activity?, colorRes: Int){
        if(activity == null)
            return
        val window: Window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Kite.color.get(colorRes)
    }


    /**
     * Paints the status bar with the kids background color and the navigation bar with the kids
     * footer color. This method does not add the draws-system-bar-backgrounds flag itself.
     */
    fun setStatusBarColorForKids(activity: Activity?) {
        if(activity == null)
            return

        val window = activity.window
        window.statusBarColor = Kite.color[R.color.kidsBackground]
        window.navigationBarColor = Kite.color[R.color.kidsBackgroundFooter]
    }

    /**
     * Returns early if view is null. Otherwise the padding goes on the activity's R.id.toolbar,
     * which must exist because the lookup is force-unwrapped.
     */
    fun adjustToolbarPadding(activity: Activity, view: View?) {
        if(view == null)
            return

        val statusBarHeight = getStatusBarHeight(activity)

        val typedValue = TypedValue()
        activity.theme.resolveAttribute(
            androidx.appcompat.R.attr.drawableSize,
            typedValue,
            true
        )

        // complexToDimensionPixelOffset turns the dimension resolved from the theme attribute into
        // whole pixels, using the activity's display metrics.
        val navigationBarHeight =
            TypedValue.complexToDimensionPixelOffset(
                typedValue.data,
                activity.resources.displayMetrics
            )

        val topPadding = statusBarHeight + navigationBarHeight

        val toolbar = activity.findViewById<View>(R.id.toolbar)
        toolbar!!.setPadding(0, topPadding, 0, 0)
    }

    /**
     * Switches between VISIBLE and GONE, so a hidden toolbar also gives up its layout space. The
     * activity must contain R.id.toolbar, or the force-unwrap throws.
     */
    fun setToolbarVisibility(activity: Activity?, visible: Boolean){
        if(activity != null) {
            if(visible) {
                activity.findViewById<View>(R.id.toolbar)!!.visibility = View.VISIBLE
            }
            else {
                activity.findViewById<View>(R.id.toolbar)!!.visibility = View.GONE
            }
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
     * the name is not found, and the method then returns 0.
     */
    fun getStatusBarHeight(activity: Activity): Int {

        var result = 0
        val resourceId: Int =
            activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = activity.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Same lookup for navigation_bar_height, also returning 0 when the resource is missing.
     */
    fun getNavigationBarHeight(activity: Activity): Int {

        var result = 0
        val resourceId: Int =
            activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = activity.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Both arguments are resource ids. SRC_IN keeps the icon's shape and alpha and replaces every
     * visible pixel's color with the given color. The drawable obtained from Kite is returned with
     * the filter applied.
     */
    fun drawableColorChange(icon: Int, color:Int): Drawable {
        val drawable = Kite.drawable.get(icon)

        drawable.colorFilter = PorterDuffColorFilter(
            Kite.color.get(color),
            PorterDuff.Mode.SRC_IN
        )

        return drawable
    }

    fun changeVisibility(view: View?, visibility: Int, animate: Boolean) {

        // Returns early when the view already has the target visibility, so no fade plays for a
        // no-op change.
        if (view == null || visibility == view.visibility) {
            return
        }

        // Stops any fade still running from an earlier call before a new one starts.
        view.clearAnimation()

        if (animate) {
            val anim = AnimationUtils.loadAnimation(
                view.context, if (visibility == View.VISIBLE)
                    android.R.anim.fade_in else android.R.anim.fade_out
            )
            // The animation is set just before visibility changes, so it plays as the view appears
            // or disappears. VISIBLE uses fade_in; INVISIBLE and GONE both use fade_out.
            view.animation = anim
        }

        view.visibility = visibility
    }

    fun drawableToBitmap(drawable: Drawable): Bitmap {

        // A BitmapDrawable that already holds a bitmap returns that bitmap directly, with no new
        // bitmap created.
        if (drawable is BitmapDrawable) {
            val bitmapDrawable: BitmapDrawable = drawable as BitmapDrawable
            if (bitmapDrawable.bitmap != null) {
                return bitmapDrawable.bitmap
            }
        }

        // Some drawables report no intrinsic size (a width or height of -1 or 0), so a 1×1 bitmap
        // is used for them, and the drawable is stretched over it.
        val bitmap: Bitmap =
            if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                Bitmap.createBitmap(
                    1,
                    1,
                    Bitmap.Config.ARGB_8888
                )
            } else {
                Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
                )
            }
        val canvas = Canvas(bitmap)
        // setBounds sets the drawable's own bounds to the bitmap size, and those bounds remain
        // after the method returns.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight())
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Safely check if an AlertDialog is showing
     */
    fun checkIfAlertDialogIsShowing(alertDialog: AlertDialog?): Boolean {
        return if (alertDialog == null) {
            false
        } else {
            alertDialog.isShowing
        }
    }

    /**
     * Safely dismiss a Dialog
     */
    fun dismissDialog(dialog: Dialog?) {
        // Any exception from dismiss is printed and swallowed, so callers can use this on dialogs
        // whose window may already be gone. A null dialog does nothing.
        try {
            dialog?.dismiss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun dismissDialogInterface(dialog: DialogInterface?) {
        try {
            dialog?.dismiss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Starts at the fragment's direct parent, not the fragment itself, and dismisses the nearest
     * ancestor DialogFragment. With none, it finishes the host activity. It returns true when one
     * of these happened, and false for a null fragment, a fragment without an activity, or a
     * caught exception.
     */
    fun dismissCheckingParent(fragment: Fragment?): Boolean {
        try {
            if (fragment == null)
                return false

            var parentFragment = fragment.parentFragment

            while (parentFragment != null) {

                if (parentFragment is DialogFragment) {
                    parentFragment.dismiss()
                    return true
                }

                parentFragment = parentFragment.parentFragment
            }

            fragment.activity?.let {
                it.finish()
                return true
            }

            return false

        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            return false
        }
    }

    /**
     * Safely show an AlertDialog
     *
     * @param alertDialog - alert dialog reference
     */
    fun showPlayerNoConnectionAlertDialog(alertDialog: AlertDialog?) {
        // Exceptions thrown by show(), for example when the window can no longer be shown, are
        // printed and swallowed. A null dialog does nothing.
        try {
            alertDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Apply a fade animation on an activity
     *
     * @param context - context
     */
    @JvmStatic
    fun applyFadeAnimation(context: Context?) {
        if (context is AppCompatActivity) {
            // Enter animation 0 means none, and the leaving activity fades out. Only
            // AppCompatActivity contexts are handled; any other context is ignored. As with any
            // overridePendingTransition call, it affects the transition that was just started or
            // finished.
            context.overridePendingTransition(0, R.anim.activity_fade_out)
        }
    }

    /**
     * Set an activity as transparent: content is drawn edge to edge under a transparent status
     * bar, so the screen pads its own toolbar (adjustToolbarPadding).
     */
    fun setActivityAsTransparent(activity: Activity?) {
        makeActivityFitSystemWindows(activity, statusBarTransparent = true)
    }

    /**
     * Set an activity as full screen
     */
    fun setActivityAsFullScreen(activity: Activity?) {
        if (activity == null)
            return

        // FLAG_FULLSCREEN is passed as both value and mask, so only that bit of the window flags
        // changes. A null activity returns immediately.
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    fun insertInsets(view: View)  {
        // The view's layout params must be MarginLayoutParams, or the cast throws when insets
        // arrive. Each dispatch overwrites all four margins with the current system bar insets and
        // returns CONSUMED, so child views receive no insets.
        view.setOnApplyWindowInsetsListener { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.layoutParams = (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = systemBars.top
                leftMargin = systemBars.left
                bottomMargin = systemBars.bottom
                rightMargin = systemBars.right
            }
            WindowInsets.CONSUMED
        }
    }


    fun hideKeyboard(activity: Activity?) {
        var view: View? = null

        activity?.currentFocus?.let {
            view = it
        }

        if (view == null) {
            return
        }

        // A focused view that is not attached to a window has no token. In that case the method
        // returns without touching the input method manager.
        val token = view!!.windowToken ?: return

        try {

            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Flags 0 hides the keyboard however it was opened. Any exception is printed and
            // swallowed.
            imm.hideSoftInputFromWindow(token, 0)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun setCursorDrawableColor(editText: EditText?, color: Int) {
        if(editText != null) {
            try {
                // Reads two private TextView fields by reflection: the cursor drawable resource id
                // and the editor. It loads that drawable, tints it with color (an ARGB int, not a
                // resource), and writes a two-element array into the editor's mCursorDrawable. Any
                // exception, such as a field absent on the running platform, is ignored and leaves
                // the cursor as it was.
                val mCursorDrawableRes =
                    TextView::class.java.getDeclaredField("mCursorDrawableRes")
                mCursorDrawableRes.isAccessible = true
                val mCursorDrawableResValue = mCursorDrawableRes.getInt(editText)
                val mEditor = TextView::class.java.getDeclaredField("mEditor")
                mEditor.isAccessible = true
                val editor = mEditor[editText]
                val drawables = arrayOfNulls<Drawable>(2)
                val cursorDrawable = Kite.drawable.get(mCursorDrawableResValue)
                drawables[0] = cursorDrawable
                drawables[1] = cursorDrawable
                cursorDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
                val mCursorDrawable = editor.javaClass.getDeclaredField("mCursorDrawable")
                mCursorDrawable.isAccessible = true
                mCursorDrawable[editor] = drawables
            } catch (ignored: Exception) {

            }
        }
    }

    fun randomString(len: Int): String {
        val random = Random()
        val generatedString = StringBuilder()

        // characters from ' ' (32) up to code 127
        for (i in 0 until len) {
            // A len of 0 or less returns an empty string, since the loop range is empty. Random is
            // created unseeded on every call.
            generatedString.append((random.nextInt(96) + 32).toChar())
        }

        return generatedString.toString()
    }

    /**
     * Dynamically build a color state list item
     *
     * @param pressedColor - first color
     * @param defaultColor - second color
     */
    fun buildColorStateList(pressedColor: Int, defaultColor: Int): ColorStateList {

        // Both arguments are color resource ids resolved through Kite.
        val usedColors = intArrayOf(
            Kite.color.get(pressedColor),
            Kite.color.get(defaultColor))

        // The first entry matches only when the view is both selected and checked at once.
        // ColorStateList uses the first matching entry, and the empty array matches any state, so
        // the empty array must stay last as the fallback.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_selected, android.R.attr.state_checked),
            intArrayOf()
        )

        return ColorStateList(states, usedColors)
    }

    /**
     * Check if the code is running on main/background thread
     *
     * @param prefixArg - prefix message
     */
    fun checkThread(prefixArg: String) {

        // A space is appended only to a non-empty prefix. "Player" logs "Player Main thread", and
        // an empty prefix logs "Main thread".
        val prefix = if (TextUtils.isEmpty(prefixArg)) "" else "$prefixArg "

        if (isOnMainThread) {
            Logger.i(prefix + "Main thread")
        } else {
            Logger.i("${prefix}Background thread")

        }
    }

    /**
     * Paints startColor at the top and endCollor at the bottom. Both are ARGB ints, and the new
     * drawable replaces any existing background. A null view is ignored.
     */
    fun setGradientBackground(view: View?, startColor: Int, endCollor: Int){
        if(view == null) return
        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                startColor,
                endCollor
            )
        )
        view.background = gradientDrawable
    }

    /**
     * Set menu item text color
     *
     * @param toolbar - toolbar
     * @param menuItemId - menu item id
     * @param color - color id
     */
    fun setMenuTextColor(context: Context?, toolbar: Toolbar?, menuItemId: Int, color: Int) {

        if (context == null || toolbar == null) {
            return
        }

        // The lookup is posted to the toolbar's queue, so it runs after any pending work there
        // instead of during the caller's current step. The color argument is a resource id
        // resolved through Kite.
        toolbar.post {

            val view = toolbar.findViewById<View>(menuItemId)

            // If the item is shown as a TextView, its text color is set directly. Otherwise the
            // item's title is recolored with a foreground span covering the whole title, and an
            // item without a title is left unchanged.
            if (view is TextView) {
                view.setTextColor(Kite.color.get(color))
            } else {

                toolbar.menu?.let { menu ->

                    menu.findItem(menuItemId)?.let { menuItem ->

                        menuItem.title?.let { menuItemTitle ->

                            val spannableTitle = SpannableString(menuItemTitle)
                            spannableTitle.setSpan(
                                ForegroundColorSpan(
                                    Kite.color.get(color)
                                ), 0, spannableTitle.length, 0
                            )
                            menuItem.title = spannableTitle
                        }
                    }
                }
            }
        }
    }

    fun getFormattedDuration(durationSeconds: Int): String {

        val locale = Locale.getDefault()

        // The duration is split as seconds: 3725 gives 1h02m05s.
        // Zero yields an empty string rather than "00s".
        val hours = durationSeconds / 3600
        val minutes = (durationSeconds % 3600) / 60
        val seconds = (durationSeconds % 60)

        // For example, 65 gives "01m05s" and 5 gives "05s". Hours are not zero-padded, so 36000
        // gives "10h00m00s".
        return if (seconds == 0 && minutes == 0 && hours == 0) {
            ""
        } else if (minutes == 0 && hours == 0) {
            String.format(locale, "%02ds", seconds)
        } else if (hours == 0) {
            String.format(locale, "%02dm%02ds", minutes, seconds)
        } else {
            String.format(locale, "%dh%02dm%02ds", hours, minutes, seconds)
        }
    }

    /**
     * Coarser text for ratings: 45 gives "45 seg", 125 gives "02 min" (seconds are not printed),
     * and 3725 gives "1h 02m". Zero gives an empty string.
     */
    fun getFormattedDurationForProductRating(durationSeconds: Int): String {

        val locale = Locale.getDefault()

        val hours = durationSeconds / 3600
        val minutes = (durationSeconds % 3600) / 60
        val seconds = (durationSeconds % 60)

        return if (seconds == 0 && minutes == 0 && hours == 0) {
            ""
        } else if (minutes == 0 && hours == 0) {
            String.format(locale, "%02d seg", seconds)
        } else if (hours == 0) {
            String.format(locale, "%02d min", minutes, seconds)

        } else {
            String.format(locale, "%dh %02dm", hours, minutes)
        }
    }

    fun getFormattedAudienceForProductRating(value: Long): String {

        // "#.#" keeps at most one decimal and drops a trailing ".0". It uses the default locale's
        // decimal separator and HALF_EVEN rounding. So 1500 gives "1.5k", 1000 gives "1k",
        // 1_250_000 gives "1.2M" and 999 gives "999". 999_999 formats 999.999 as "1000", giving
        // "1000k".
        val df = DecimalFormat("#.#")

        return if (value >= 1000000) {
            val formattedValue = value / 1_000_000.0
            "${df.format(formattedValue)}M"
        } else if (value >= 1000) {
            val formattedValue = value / 1_000.0
            "${df.format(formattedValue)}k"
        } else {
            value.toString()
        }
    }

    fun getFormattedDurationForBookmark(durationSeconds: Int): String {
        val hour = durationSeconds / 3600
        val minute = durationSeconds % 3600 / 60
        val second = durationSeconds % 60

        // Always three zero-padded fields: 3725 gives "01:02:05" and 59 gives "00:00:59". Hours
        // above 99 widen the first field.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second)
    }


    fun isTalkbackEnable(context: Context?): Boolean{
        if(context == null) return false
        val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Both the accessibility manager and touch exploration must be enabled. A null context
        // gives false.
        return (am.isEnabled && am.isTouchExplorationEnabled)
    }

    fun sendMessageToTalkback(context: Context?, message: String?){
        if(context == null) return

        val a11yMgr = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

        if (a11yMgr.isEnabled) {
            var e: AccessibilityEvent
            // API 30 and later use the public constructor; older versions take an event from
            // AccessibilityEvent.obtain(). Nothing is sent when accessibility is disabled or the
            // context is null.
            if (Build.VERSION.SDK_INT >= 30) {
                e = AccessibilityEvent()
            } else {
                e = AccessibilityEvent.obtain()
            }
            // TYPE_ANNOUNCEMENT asks an active screen reader to speak the added text.
            e.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
            e.text.add(message)
            a11yMgr.sendAccessibilityEvent(e)
        }
    }

    fun setTintedRightCompoundDrawable(bt: AppCompatButton, icon: Int, color: Int){
        bt.setCompoundDrawablesWithIntrinsicBounds(null, null, tintDrawable(Kite.drawable.get(icon), Kite.color.get(color)), null)
        // setCompoundDrawablePadding takes pixels, so 12 here is not scaled by density.
        bt.compoundDrawablePadding = 12
    }

    /**
     * drawableArg is force-unwrapped. DrawableCompat.wrap lets the tint apply through the compat
     * path on every supported API level, and SRC_ATOP paints the tint over the drawable's
     * non-transparent pixels.
     */
    private fun tintDrawable(drawableArg: Drawable?, color: Int): Drawable {
        var drawable = drawableArg!!
        drawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(drawable, color)
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP)
        return drawable
    }

    fun setCompoundButtonStateColor(compoundButton: CompoundButton, colorId: Int){
        // colorId is resolved as a color state list resource, so the button tint can differ
        // between states such as checked and unchecked.
        CompoundButtonCompat.setButtonTintList(compoundButton, Kite.colorStateList.get(colorId))
    }

    fun getScreenPercentageOfWidth(percentage: Float): Float{
        // The result is in pixels, not dp: a 1080-pixel width with percentage 25 gives 270f.
        return Resources.getSystem().getDisplayMetrics().widthPixels * percentage/100
    }

    fun getDeviceDensity(context: Context): String {
        // Only the listed densityDpi constants get a label, and some intermediate densities share
        // one: 420 gives "3.0 xxhdpi" and 300 gives "2.0 xhdpi". Any unlisted value gives
        // "unknown".
        return when (context.resources.displayMetrics.densityDpi) {
            DisplayMetrics.DENSITY_LOW -> "0.75 ldpi"
            DisplayMetrics.DENSITY_MEDIUM -> "1.0 mdpi"
            DisplayMetrics.DENSITY_TV,
            DisplayMetrics.DENSITY_HIGH -> "1.5 hdpi"
            DisplayMetrics.DENSITY_260,
            DisplayMetrics.DENSITY_280,
            DisplayMetrics.DENSITY_300,
            DisplayMetrics.DENSITY_XHIGH -> "2.0 xhdpi"
            DisplayMetrics.DENSITY_340,
            DisplayMetrics.DENSITY_360,
            DisplayMetrics.DENSITY_400,
            DisplayMetrics.DENSITY_420,
            DisplayMetrics.DENSITY_440,
            DisplayMetrics.DENSITY_XXHIGH -> "3.0 xxhdpi"
            DisplayMetrics.DENSITY_560,
            DisplayMetrics.DENSITY_XXXHIGH -> "4.0 xxxhdpi"
            else ->  "unknown"
        }
    }

    fun useChapterColor(chapter: ProductChapter?): Boolean{
        if(chapter!=null )
            // Both the cover image and the most common color must be non-empty. A null chapter
            // gives false.
            if (chapter.coverImage.isNotEmpty() && chapter.mostCommonColor.isNotEmpty())
                return true
        return false
    }

    /**
     * Expects "#RRGGBB": the first character is dropped, and each hex pair is shifted by 255 ×
     * lum, clamped to 0..255 and emitted as two lowercase hex digits. For "#102030" with lum 0.1:
     * 16+25.5=41.5→42 "2a", 32→58 "3a", 48→74 "4a", giving "#2a3a4a". Negative lum darkens. Fewer
     * than six characters after the first throws StringIndexOutOfBoundsException, and non-hex
     * pairs throw NumberFormatException.
     */
    fun setSeekBarThumbColor(hex: String, lum: Double): String{
        var hex = hex
        hex = hex.substring(1)
        var rgb = "#"
        var c: Double
        var i = 0
        while (i < 3) {
            c = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16).toDouble()
            c = Math.min(Math.max(0.0, c + 255.0 * lum), 255.0)
            var x = c.toInt()
            // Any fractional part rounds up: 41.5 truncates to 41 and then becomes 42. Whole
            // values stay unchanged.
            if (c - x > 0) x += 1
            c = x.toDouble()
            x = c.toInt()
            var y = Integer.toHexString(x)
            if (y.length < 2) {
                y = "0$y"
            }
            rgb += y
            i++
        }
        return rgb
    }

    fun showMoreEditionsView(): Boolean {
        // Always true, independent of the environment, unlike the other toggles.
        return true
    }

    fun showRatingDialog(context: Context?){
        if (context == null)
            return

        // appData tracks one rating dialog at a time. Any earlier one, from this method or from
        // showProductRatingDialog, is dismissed and cleared before the new one is stored and
        // shown. A null context does nothing.
        if (Application.instance.appData.ratingDialog != null){
            dismissDialog(Application.instance.appData.ratingDialog)
            Application.instance.appData.ratingDialog = null
        }

        Application.instance.appData.ratingDialog = RatingDialog(context)
        Application.instance.appData.ratingDialog?.show()
    }

    fun showProductRatingDialog(
        context: Context?,
        product: Product,
        onProductRated: (() -> Unit)? = null
    ) {
        if (context == null)
            return

        if (Application.instance.appData.ratingDialog != null){
            dismissDialog(Application.instance.appData.ratingDialog)
            Application.instance.appData.ratingDialog = null
        }

        // The ProductRatingFragment goes into the same ratingDialog slot, so it replaces, and is
        // replaced by, a RatingDialog.
        Application.instance.appData.ratingDialog = ProductRatingFragment(context, product, onProductRated)
        Application.instance.appData.ratingDialog?.show()
    }

    fun getAdapterSafeItemCount(adapter: FragmentStateAdapter?, isLowRamDevice: Boolean): Int {
        // A null adapter or an item count of 0 or less gives 1. On a low-RAM device the result is
        // -1 whatever the adapter holds, overriding the previous step.
        var itemCount = adapter?.itemCount ?: 1
        if (itemCount <= 0) {
            Logger.d("[UIUtil : getAdapterSafeItemCount] Item count is one because of adapter item count")
            itemCount = 1
        }
        if (isLowRamDevice) {
            Logger.d("[UIUtil : getAdapterSafeItemCount] Item count is one because is low ram device")
            itemCount = -1
        }
        return itemCount
    }

    fun getAdapterSafeItemCount(adapter: RadioTabAdapter?, isLowRamDevice: Boolean): Int {
        // Same rules as the FragmentStateAdapter overload, applied to a RadioTabAdapter.
        var itemCount = adapter?.itemCount ?: 1
        if (itemCount <= 0) {
            Logger.d("[UIUtil : getAdapterSafeItemCount] Item count is one because of adapter item count")
            itemCount = 1
        }
        if (isLowRamDevice) {
            Logger.d("[UIUtil : getAdapterSafeItemCount] Item count is one because is low ram device")
            itemCount = -1
        }
        return itemCount
    }

    fun getVideoPlaceholder(width: Int, height: Int): Int {
        // Equal width and height, including 0 × 0, picks the square placeholder; any other ratio
        // picks the regular one.
        return if (width == height) {
            R.drawable.ic_video_placeholder_square
        } else {
            R.drawable.ic_video_placeholder
        }
    }

    fun getScreenDensityDpi(context: Context?): Float {
        // Returns the density scale factor rather than the dpi: 480 dpi gives 3.0f, and a null
        // context gives 0f.
        return context?.let {
            context.resources.displayMetrics.densityDpi / 160f
        } ?: kotlin.run {
            0f
        }
    }

    fun cellWidthThatFitScreen(minCellWidth: Float, amount: Int, offset: Float, itemSpace: Float?): Float {
        var screen = getScreenWidthInDp()
        // Available width in dp is screen width minus offset minus the gaps between cells. With a
        // 400 dp screen, offset 32, itemSpace 8 and amount 3: 400 − 32 − 16 = 352, and 352 / 3 ≈
        // 117.3, so a minCellWidth of 120 returns 120. A null itemSpace counts as no gap.
        return cellWidthThatFitContainer(screen - offset - (itemSpace ?: 0f) * (amount-1), minCellWidth, amount)
    }
    fun cellWidthThatFitContainer(containerSize: Float, minCellWidth: Float, amount: Int): Float{
        // Splits the container evenly but never returns less than minCellWidth. With amount 0, a
        // positive container divides to Infinity, which is returned. A zero container gives NaN,
        // whose comparison is false, so minCellWidth is returned.
        val cellWidth = containerSize/amount
        return if(cellWidth > minCellWidth) cellWidth else minCellWidth
    }
}
