/*
 * Shows an action-button layer as one AppCompatButton inside this frame, styled from
 * ActionButtonContent and placed just above the feed footer. bindLayer must run before
 * layoutLayer, because it stores the content that layoutLayer later reads for the background
 * colour and border. layoutLayer then adds the button and sizes the layer against the safe frame,
 * leaving out any sidebar width. It also builds a rounded background. A click first reports
 * ButtonActionClicked through onUserReaction and then forwards the action, so that lateinit
 * callback must be assigned before the button can be tapped.
 */
package com.appsamurai.storyly.verticalfeed.layer

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import com.appsamurai.storyly.R
import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.config.STRConfig
import com.appsamurai.storyly.data.ActionButtonContent
import com.appsamurai.storyly.data.LayerItem
import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.storylypresenter.storylylayer.LayerContract
import com.appsamurai.storyly.storylypresenter.storylylayer.LayerItemView
import com.appsamurai.storyly.storylypresenter.storylylayer.SafeFrame
import com.appsamurai.storyly.util.applyTextStyle
import com.appsamurai.storyly.verticalfeed.config.StorylyVerticalFeedConfig
import kotlinx.serialization.json.JsonObject
import kotlin.math.roundToInt

internal class ActionButtonLayer(
    context: Context,
    private val config: STRConfig,
) : LayerItemView(context), LayerContract {
    override lateinit var onUserActionClicked:
        ((storylyLayerItem: LayerItem, url: String?, productData: List<STRProductItem>?) -> Unit)
    internal lateinit var onUserReaction:
        ((AnalyticsEvent, LayerItem, StoryComponent?, JsonObject?, ((Boolean) -> Unit)?) -> Unit)
    private lateinit var storylyLayer: ActionButtonContent

    /**
     * Indexed by gravityIndex: 0 is start, 1 is center and 2 is end. Any other index throws
     * IndexOutOfBoundsException in bindLayer.
     */
    private val gravities = listOf(
        Gravity.START,
        Gravity.CENTER,
        Gravity.END,
    )
    /**
     * Wrapped in a Lazy so the button is built once, on first access, and the same instance is
     * reused by every bindLayer and layoutLayer call.
     */
    private val actionButtonLazy = lazy {
        AppCompatButton(context).apply {
            isAllCaps = false
            setSingleLine(true)
            textAlignment = TEXT_ALIGNMENT_GRAVITY
            setOnClickListener { view ->
                onActionButtonClicked(view)
            }
        }
    }

    private val actionButton: AppCompatButton by actionButtonLazy

    override fun onUserAction(storylyLayerItem: LayerItem, url: String?, productData: List<STRProductItem>?) {
        super.onUserAction(storylyLayerItem, url, productData)
    }

    /**
     * Removing all children detaches the reused button, so a later layoutLayer can add it again.
     * Adding a view that still has a parent throws.
     */
    override fun clearLayer() {
        removeAllViews()
    }

    fun bindLayer(storylyLayerItem: LayerItem) {
        // Content of any other type returns here without touching the stored content or the
        // button.
        val actionLayer = storylyLayerItem.content as? ActionButtonContent ?: return

        storylyLayer = actionLayer
        this.storylyLayerItem = storylyLayerItem

        actionButton.typeface = config.story.interactiveTypeface
        actionButton.applyTextStyle(
            isBold = actionLayer.isBold,
            isItalic = actionLayer.isItalic,
        )
        actionButton.setTextColor(actionLayer.textColor.color)
        // The size always comes from one pixel dimension resource, whatever the content says.
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.reels_action_initial_text_size))
        actionButton.text = actionLayer.text
        rotation = storylyLayerItem.rotation
        // Combining with CENTER_VERTICAL keeps the text vertically centred while the horizontal
        // alignment follows the content.
        actionButton.gravity = gravities[actionLayer.gravityIndex] or Gravity.CENTER_VERTICAL
        actionButton.ellipsize = TextUtils.TruncateAt.END
        actionButton.elevation = 0F
        onLayerLoad()
    }

    override fun layoutLayer(safeFrame: SafeFrame) {
        val safeFrameWidth = safeFrame.width()
        val safeFrameHeight = safeFrame.height()
        addView(actionButton, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // This pass measures the wrap-content button, so the measuredHeight used for the corner
        // radius below comes from it and not from the final height, which is 6% of the safe frame.
        measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        // The sidebar is subtracted only for a vertical feed config that reports a sidebar; every
        // other config uses the full width.
        val sidebarWidth = if (config is StorylyVerticalFeedConfig && config.hasSidebar()) {
            resources.getDimensionPixelSize(R.dimen.reels_sidebar_view_width)
        } else {
            0
        }
        val footerHeight = resources.getDimensionPixelSize(
            if (config is StorylyVerticalFeedConfig && config.story?.isTitleVisible == false) {
                R.dimen.reels_footer_view_height_without_title
            } else {
                R.dimen.reels_footer_view_height
            },
        )

        // Width is 90% of the usable width and height is 6% of the safe-frame height. For example,
        // a 1080x1920 frame with a 120 px sidebar gives 864x115, and the start margin below is
        // (960 - 864) / 2 = 48, which centres the button.
        val layoutParams = FrameLayout.LayoutParams::class.java
            .getConstructor(Int::class.java, Int::class.java).newInstance(
                (safeFrameWidth - sidebarWidth).times(0.9).roundToInt(),
                safeFrameHeight.times(0.06).roundToInt(),
            ) as FrameLayout.LayoutParams

        // The bottom margin equals the footer height, so the bottom-aligned layer sits just above
        // the footer.
        layoutParams.bottomMargin = footerHeight
        layoutParams.marginStart = (((safeFrameWidth - sidebarWidth) - layoutParams.width) / 2F).toInt()
        layoutParams.gravity = Gravity.BOTTOM
        this.layoutParams = layoutParams

        actionButton.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The radius is 28% of the measured height; a measured height of 150 px gives 42 px.
        val cornerRadius = measuredHeight * 0.28F

        val background = AppCompatResources.getDrawable(context, R.drawable.st_button_action_bg) as GradientDrawable
        // Mutating gives this drawable its own state, so the colour and stroke set below don't
        // change other drawables loaded from the same resource.
        background.mutate()
        background.setColor(storylyLayer.backgroundColor.color)
        // Stroke width is the initial thickness plus one step per borderThicknessStep. For
        // example, 2 px initial, 1 px step and 3 steps give 5 px.
        background.setStroke(
            context.resources.getDimensionPixelSize(R.dimen.st_button_action_border_initial_thickness) +
                context.resources.getDimensionPixelSize(R.dimen.st_button_action_border_thickness_step) *
                storylyLayer.borderThicknessStep,
            storylyLayer.borderColor.color,
        )
        background.cornerRadius = cornerRadius
        actionButton.background = background
        actionButton.setPadding(0, 0, 0, 0)
    }

    private fun onActionButtonClicked(view: View) {
        // The analytics event is sent before the action is forwarded.
        onUserReaction(
            AnalyticsEvent.ButtonActionClicked,
            storylyLayerItem,
            null,
            null,
            null,
        )
        onUserAction(storylyLayerItem)
    }
}
