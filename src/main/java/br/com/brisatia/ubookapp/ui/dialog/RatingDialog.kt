/*
 * Shows a star-rating dialog and moves it through a series of steps. Each step first calls hideAll
 * and then shows only the views that step needs. Pressing the right send button routes by rating:
 * exactly 5 stars sends the rating, while any lower positive rating first asks for a suggestion
 * chip and text, which btSendCentered then sends. Sending runs CustomerSystemService.rate on
 * Dispatchers.IO and returns to the main thread to show a success step. onCreate must bind the
 * views before any step method does visible work.
 */
package br.com.brisatia.ubookapp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.ChipCloudItem
import br.com.brisatia.ubookapp.ui.chipcloud.ChipCloud
import br.com.brisatia.ubookapp.ui.chipcloud.ChipListener
import br.com.brisatia.ubookapp.ui.chipcloud.FlowLayout
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil

import com.cioccarellia.kite.Kite
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.zhanghai.android.materialratingbar.MaterialRatingBar

/**
 * The dialog is its own CoroutineScope, so the step methods can launch work directly. Subclasses
 * can override the open and protected step methods and use the protected views to change
 * individual steps.
 */
open class RatingDialog(context: Context) : Dialog(context), CoroutineScope {

    /**
     * With Main as the scope's context, launch runs on the UI thread unless told otherwise, which
     * is why both send steps pass Dispatchers.IO explicitly.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Each view field stays null until onCreate binds it, and every use is null-safe. A step
     * method called before onCreate therefore changes nothing on screen.
     */
    protected var ratingBar: MaterialRatingBar? = null
    protected var mainContainer: LinearLayout? = null
    protected var loadingContainer: RelativeLayout? = null
    private var tvOtherSuggestionTitle: TextView? = null
    private var edSuggestionText: EditText? = null
    protected var btCloseDialog: ImageButton? = null
    private var tvAfterRatingText: TextView? = null
    protected var tvBeforeRatingText: TextView? = null
    protected var tvTitle: TextView? = null
    private var btRateContainer: LinearLayout? = null
    private var btRateCenteredContainer: LinearLayout? = null
    private var btSendCenteredContainer: LinearLayout? = null
    private var btSendRight: Button? = null
    private var btRateCentered: Button? = null
    private var btSendCentered: Button? = null
    private var btClose: Button? = null
    private var chipCloud: ChipCloud? = null
    /**
     * The order of this list matters: a chip index from the chip cloud is used directly as an
     * index into this list to recover the tag.
     */
    private val chipCloudLabels: ArrayList<ChipCloudItem> = ArrayList()
    private var chipSelected: String = ""
    private var pbLoadingView: ProgressBar? = null

    /**
     * This lets the back key cancel the dialog as well as the close buttons.
     */
    init {
        setCancelable(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before setContentView, because Android throws if a window feature is
        // requested after the content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the layout's own background shape define the
        // dialog's visible edges.
        window?.setBackgroundDrawable(ColorDrawable(Kite.color[R.color.transparent]))

        window?.attributes?.windowAnimations = R.style.RatingDialog_Animation

        setContentView(R.layout.dialog_rating)

        ratingBar = findViewById(R.id.ratingBar)
        mainContainer = findViewById(R.id.mainContainer)
        loadingContainer = findViewById(R.id.loadingContainer)
        edSuggestionText = findViewById(R.id.edSuggestionText)
        tvBeforeRatingText = findViewById(R.id.tvBeforeRatingText)
        tvTitle = findViewById(R.id.tvTitle)
        tvAfterRatingText = findViewById(R.id.tvAfterRatingText)
        tvOtherSuggestionTitle = findViewById(R.id.tvOtherSuggestionTitle)
        btSendCenteredContainer = findViewById(R.id.btSendCenteredContainer)
        btRateCenteredContainer = findViewById(R.id.btRateCenteredContainer)
        btRateContainer = findViewById(R.id.btRateContainer)
        pbLoadingView = findViewById(R.id.pbLoadingView)

        // The theme's loading colour is multiplied into the indeterminate spinner drawable so the
        // spinner matches the current theme.
        pbLoadingView?.indeterminateDrawable?.colorFilter = PorterDuffColorFilter(
                Kite.color[Application.instance.appData.currentTheme.loadingAnimationColor],
                PorterDuff.Mode.MULTIPLY)

        //region Send Right Button
        btSendRight = findViewById(R.id.btSendRight)

        // The send button's text and background tint both come from the current theme's button
        // colours.
        btSendRight?.setTextColor(Kite.color[
                Application.instance.appData.currentTheme.buttonTextColor])

        btSendRight?.background?.setTintList(
                ColorStateList.valueOf(Kite.color[
                        Application.instance.appData.currentTheme.buttonBackgroundColor]))

        // The rating is a float, so only exactly 5f takes the full-stars path. For example, 4.5
        // goes to goToStepLessStars, and 0 or an unbound bar does nothing, leaving the dialog open
        // on the initial step.
        btSendRight?.setOnClickListener {
            val ratingInFloat = ratingBar?.rating

            if (ratingInFloat == null || ratingInFloat <= 0) {
                return@setOnClickListener
            } else if (ratingInFloat == 5f) {
                goToStepSendFullStars()
            } else {
                goToStepLessStars()
            }
        }
        //endregion

        //region Rate Centered Button
        btRateCentered = findViewById(R.id.btRateCentered)

        btRateCentered?.setTextColor(Kite.color[
                Application.instance.appData.currentTheme.buttonTextColor])

        btRateCentered?.background?.setTintList(
                ColorStateList.valueOf(Kite.color[
                        Application.instance.appData.currentTheme.buttonBackgroundColor]))

        // This button calls AppUtil.rateAppOnStore and then closes the dialog.
        btRateCentered?.setOnClickListener {
            AppUtil.rateAppOnStore(context)
            dismiss()
        }
        //endregion

        //region Send Centered Button
        btSendCentered = findViewById(R.id.btSendCentered)

        btSendCentered?.setTextColor(Kite.color[
                Application.instance.appData.currentTheme.buttonTextColor])

        btSendCentered?.background?.setTintList(
                ColorStateList.valueOf(Kite.color[
                        Application.instance.appData.currentTheme.buttonBackgroundColor]))

        // This is the only caller of goToStepSendLessStars, so the chip and suggestion text are
        // sent only from the less-stars step.
        btSendCentered?.setOnClickListener {
            goToStepSendLessStars()
        }
        //endregion

        //region Close Button
        btClose = findViewById(R.id.btClose)

        // btClose and btCloseDialog both only dismiss the dialog; neither records a rating.
        btClose?.setOnClickListener { dismiss() }
        //endregion

        //region Close Button
        btCloseDialog = findViewById(R.id.btCloseDialog)

        // hideAll and the success steps toggle btCloseDialog's visibility, which is how the steps
        // control when the dialog can be closed from its header.
        btCloseDialog?.setOnClickListener { dismiss() }
        //endregion

        //region ChipCloud
        chipCloudLabels.add(ChipCloudItem(0, "price",
                Kite.string[R.string.rating_suggestion_price]))

        // The second argument is the tag sent to the service, and the third is the localised text
        // shown on the chip.
        chipCloudLabels.add(ChipCloudItem(0, "catalog",
                Kite.string[R.string.rating_suggestion_catalog]))

        chipCloudLabels.add(ChipCloudItem(0, "free-content",
                Kite.string[R.string.rating_suggestion_free_content]))

        chipCloudLabels.add(ChipCloudItem(0, "payment-method",
                Kite.string[R.string.rating_suggestion_payment_method]))

        chipCloudLabels.add(ChipCloudItem(0, "search",
                Kite.string[R.string.rating_suggestion_search]))

        chipCloud = findViewById(R.id.chipCloud)
        // The labels come from chipCloudItemsToArray in list order, so chip index i always
        // corresponds to chipCloudLabels[i].
        ChipCloud.Configure()
                .chipCloud(chipCloud)
                .selectedColor(Kite.color[R.color.deep_orange_400])
                .selectedFontColor(Kite.color[R.color.white])
                .deselectedColor(Kite.color[R.color.grey_200])
                .deselectedFontColor(Kite.color[R.color.grey_500])
                .selectTransitionMS(250)
                .deselectTransitionMS(250)
                .mode(ChipCloud.Mode.REQUIRED)
                .allCaps(false)
                .labels(chipCloudItemsToArray())
                .gravity(FlowLayout.Gravity.LEFT)
                .textSize(context.resources.getDimensionPixelSize(R.dimen.chip_cloud_item_text_size))
                .verticalSpacing(context.resources.getDimensionPixelSize(R.dimen.chip_cloud_item_vertical_spacing))
                .minHorizontalSpacing(context.resources.getDimensionPixelSize(R.dimen.chip_cloud_item_min_horizontal_spacing))
                .typeface(ResourcesCompat.getFont(context, R.font.roboto_regular))
                .chipListener(object : ChipListener {
                    // Selection is not tracked here; getSelectedChip reads the chip cloud's
                    // current selection when sending.
                    override fun chipSelected(index: Int) {}

                    // chipSelected is reset to empty whenever a chip is deselected.
                    override fun chipDeselected(index: Int) {
                        chipSelected = ""
                    }
                })
                .build()
        //endregion

        SharedDataHelper.setRatingDialogOpenedAt(DateTime.getCurrentDateTime())

        // The initial step runs only after every view and the chip cloud have been configured,
        // because it relies on the bound fields.
        goToStepInitial()

        AppEvents.onRatingDialogOpened()
    }

    /**
     * The initial step shows the question, the rating bar and the container holding the right send
     * button.
     */
    protected open fun goToStepInitial() {
        hideAll()

        tvBeforeRatingText?.setText(R.string.rating_dialog_question)

        ratingBar?.isActivated = true
        mainContainer?.visibility = View.VISIBLE
        tvBeforeRatingText?.visibility = View.VISIBLE
        ratingBar?.visibility = View.VISIBLE

        btRateContainer?.visibility = View.VISIBLE
    }

    /**
     * The loading container stays visible while the request runs. Rating, chip and text are read
     * inside the IO block, and the rating is truncated to an Int (on this path it is 5), with 0
     * and an empty string as fallbacks. The success step is switched back to Main because it
     * changes views.
     */
    protected open fun goToStepSendFullStars() {
        hideAll()

        loadingContainer?.visibility = View.VISIBLE

        launch(Dispatchers.IO) {
            val selectedChip = getSelectedChip()
            val rating = ratingBar?.rating?.toInt() ?: 0
            val suggestion = edSuggestionText?.text?.toString() ?: ""

            Logger.d("[RatingDialog : goToStepSendFullStars] Rating: $rating | Chip: $selectedChip | Suggestion: $suggestion")

            CustomerSystemService.rate(rating, suggestion, selectedChip)

            withContext(Dispatchers.Main) {
                goToStepFullStarsSuccess()
            }
        }
    }

    /**
     * This step matches goToStepSendFullStars but ends in goToStepLessStarsSuccess. For example, a
     * rating of 3.5 is sent as 3.
     */
    private fun goToStepSendLessStars() {
        hideAll()

        loadingContainer?.visibility = View.VISIBLE

        launch(Dispatchers.IO) {
            val selectedChip = getSelectedChip()
            val rating = ratingBar?.rating?.toInt() ?: 0
            val suggestion = edSuggestionText?.text?.toString() ?: ""

            Logger.d("[RatingDialog : goToStepSendLessStars] Rating: $rating | Chip: $selectedChip | Suggestion: $suggestion")

            CustomerSystemService.rate(rating, suggestion, selectedChip)

            withContext(Dispatchers.Main) {
                goToStepLessStarsSuccess()
            }
        }
    }

    /**
     * This step differs from the less-stars success step only by calling AppUtil.rateAppOnStore.
     * It marks the dialog finished in SharedDataHelper and reports the truncated rating to
     * AppEvents.
     */
    protected open fun goToStepFullStarsSuccess() {
        hideAll()

        tvTitle?.setText(R.string.rating_dialog_success_title)
        tvBeforeRatingText?.setText(R.string.rating_dialog_success_message)

        mainContainer?.visibility = View.VISIBLE
        tvBeforeRatingText?.visibility = View.VISIBLE
        tvTitle?.visibility = View.VISIBLE
        btCloseDialog?.visibility = View.VISIBLE

        AppUtil.rateAppOnStore(context)

        SharedDataHelper.setRatingDialogFinished(true)

        ratingBar?.let {
            AppEvents.onRatingDialogFinished(it.rating.toInt())
        }
    }

    /**
     * The rating bar stays visible here, but isActivated is false. The suggestion title, text
     * field, chip cloud and centered send button are added for the user's feedback.
     */
    protected open fun goToStepLessStars() {
        hideAll()

        tvTitle?.setText(R.string.rating_dialog_question_title)
        tvAfterRatingText?.setText(R.string.rating_dialog_tell_us_message)

        ratingBar?.isActivated = false

        mainContainer?.visibility = View.VISIBLE
        ratingBar?.visibility = View.VISIBLE
        btSendCenteredContainer?.visibility = View.VISIBLE
        tvAfterRatingText?.visibility = View.VISIBLE
        tvTitle?.visibility = View.VISIBLE
        tvOtherSuggestionTitle?.visibility = View.VISIBLE
        edSuggestionText?.visibility = View.VISIBLE
        btCloseDialog?.visibility = View.VISIBLE
        chipCloud?.visibility = View.VISIBLE
    }

    /**
     * This step shows the same success screen as the full-stars path and also records completion
     * and the rating event, but it never calls AppUtil.rateAppOnStore.
     */
    internal fun goToStepLessStarsSuccess() {
        hideAll()

        tvTitle?.setText(R.string.rating_dialog_success_title)
        tvBeforeRatingText?.setText(R.string.rating_dialog_success_message)

        mainContainer?.visibility = View.VISIBLE
        tvBeforeRatingText?.visibility = View.VISIBLE
        tvTitle?.visibility = View.VISIBLE
        btCloseDialog?.visibility = View.VISIBLE

        SharedDataHelper.setRatingDialogFinished(true)

        ratingBar?.let {
            AppEvents.onRatingDialogFinished(it.rating.toInt())
        }
    }

    /**
     * Every step starts here so that views from the previous step do not stay visible. A new view
     * that some steps show must also be added to this list, or it will persist across steps.
     */
    protected fun hideAll() {
        loadingContainer?.visibility = View.GONE
        mainContainer?.visibility = View.GONE
        tvTitle?.visibility = View.GONE
        tvBeforeRatingText?.visibility = View.GONE
        ratingBar?.visibility = View.GONE
        tvAfterRatingText?.visibility = View.GONE
        tvOtherSuggestionTitle?.visibility = View.GONE
        edSuggestionText?.visibility = View.GONE
        btRateContainer?.visibility = View.GONE
        btRateCenteredContainer?.visibility = View.GONE
        btSendCenteredContainer?.visibility = View.GONE
        btCloseDialog?.visibility = View.GONE
        chipCloud?.visibility = View.GONE
    }

    /**
     * Only the first selected index is used, mapped to its tag; for example, a selection of [2]
     * gives "free-content". The method returns an empty string when no chip is selected or the
     * chip cloud is unbound.
     */
    private fun getSelectedChip(): String {
        chipCloud?.let {
            val selected = it.selectedChips

            if (selected != null && selected.size > 0) {
                val chip = selected[0]
                return chipCloudLabels[chip].tag
            }
        }

        return ""
    }

    /**
     * The method copies only the display labels, keeping list order so that chip indexes line up
     * with chipCloudLabels.
     */
    private fun chipCloudItemsToArray(): Array<String> {
        val arrList = ArrayList<String>()
        chipCloudLabels.forEach { item ->
            arrList.add(item.label)
        }

        return arrList.toTypedArray()
    }
}
