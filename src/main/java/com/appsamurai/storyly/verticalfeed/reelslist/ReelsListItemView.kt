/*
 * Renders one story group as a tile in a reels-style list: a rounded card holding a Glide-loaded
 * icon, a preview video above it and a gradient overlay, plus a title, type indicator, icon
 * container and badge. The tile size is computed once at construction, from screen width and span
 * count in vertical orientation or from fixed styling otherwise, and the font size and every
 * margin derive from its height. The init block builds the view tree in a fixed order, and
 * populateView then fills it for each group, rebuilding layout only when groupSize differs from
 * the size used on the previous call. Video playback is driven from outside through bindPlayer,
 * onVideoSizeChanged and resetVideo.
 */
package com.appsamurai.storyly.verticalfeed.reelslist

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import com.appsamurai.storyly.R
import com.appsamurai.storyly.StoryGroup
import com.appsamurai.storyly.StoryGroupListOrientation
import com.appsamurai.storyly.databinding.ReelsListItemBinding
import com.appsamurai.storyly.exoplayer2.common.video.VideoSize
import com.appsamurai.storyly.exoplayer2.core.ExoPlayer
import com.appsamurai.storyly.storylylist.BaseStoryGroupView
import com.appsamurai.storyly.storylylist.StoryVideoView
import com.appsamurai.storyly.util.applySimpleBreakStrategy
import com.appsamurai.storyly.util.getScreenRect
import com.appsamurai.storyly.util.ui.STRCardView
import com.appsamurai.storyly.util.ui.ThumbnailCropTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import kotlin.math.max

internal class ReelsListItemView(
    context: Context,
    val settings: ReelsListSettings
) : BaseStoryGroupView(context) {

    /**
     * Size used by the last populateView call; it stays null until the first call, so that call
     * never triggers a layout rebuild.
     */
    private var previousGroupSize: Pair<Int, Int>? = null
    /**
     * Width to height in pixels; populateView compares it with previousGroupSize to decide whether
     * to rebuild.
     */
    internal lateinit var groupSize: Pair<Int, Int>
    /**
     * Replaced in init by 4.9% of the tile height, so a 750 px tile gets 36.75 px text.
     */
    internal var fontSize = 12f

    private val storyGroupViewBinding = ReelsListItemBinding.inflate(LayoutInflater.from(context))
    /**
     * A negative corner radius is clamped to 0 and the result truncated to Int; 0 also makes
     * populateView skip the RoundedCorners transformation.
     */
    private val avatarCornerRadius = max(settings.iconStyling().cornerRadius(), 0f).toInt()

    /**
     * Parent of the icon, the video and the gradient, clipped to the same corner radius.
     */
    private val avatarCardView: STRCardView by lazy {
        STRCardView(context).apply {
            cardElevation = 0f
            radius = avatarCornerRadius.toFloat()
            setCardBackgroundColor(settings.groupStyling.avatarBackgroundColor)
        }
    }

    /**
     * Drawn with matrix scaling rather than fitted; cropping comes from the Glide transformation
     * applied in populateView.
     */
    private val storylyIcon: AppCompatImageView by lazy {
        AppCompatImageView(context).apply {
            scaleType = ImageView.ScaleType.MATRIX
        }
    }

    /**
     * Starts hidden; it is stacked above the icon in buildGroupIcon.
     */
    private val storyGroupVideoView: StoryVideoView by lazy {
        StoryVideoView(context).apply {
            visibility = View.GONE
        }
    }

    private val reelsTypeIndicatorView: ReelsTypeIndicatorView by lazy {
        ReelsTypeIndicatorView(storyGroupViewBinding.reelsTypeIndicatorHolder, settings)
    }

    private val reelsIconContainerView: ReelsIconContainerView by lazy {
        ReelsIconContainerView(storyGroupViewBinding.reelsIconContainerHolder, settings)
    }

    private val reelsGradientView: FrameLayout by lazy {
        FrameLayout(context)
    }

    private val groupIconWrapper: FrameLayout by lazy {
        FrameLayout(context)
    }

    private val badgeView: BadgeView by lazy {
        BadgeView(context, settings)
    }

    /**
     * groupSize must be set first, because every setup call below reads it or fontSize.
     */
    init {
        groupSize = getGroupSize()
        reelsIconContainerView.updateGroupSize(groupSize)
        fontSize = (0.049 * groupSize.second).toFloat()

        addView(
            storyGroupViewBinding.root,
            FrameLayout.LayoutParams(
                groupSize.first,
                groupSize.second
            )
        )

        // buildGroupIcon runs before setupReelsGradient so the gradient joins the card after the
        // icon and video and sits above them.
        buildGroupIcon()
        setupReelsGradient()
        setupTitle()
        setupTypeIndicatorLayout()
        setupIconContainerMargins()
        setupBadge()
    }

    /**
     * Vertical example: screen 1080, spanCount 2, itemSpacing 20, edgePadding 30 gives (1080 - (20
     * + 60)) / 2 = 500 wide and (500 / 0.666).toInt() = 750 high. All steps but the height use
     * integer division.
     */
    private fun getGroupSize(): Pair<Int, Int> {
        return if (settings.listStyling.orientation == StoryGroupListOrientation.Vertical) {
            val groupWidth = (
                    (
                            (
                                    getScreenRect().width() - (
                                            (settings.listStyling.spanCount - 1
                                                    ) * settings.listStyling.itemSpacing + settings.listStyling.edgePadding * 2
                                            )
                                    ) / settings.listStyling.spanCount
                            )
                    )
            val groupHeight = (groupWidth / 0.666).toInt()
            groupWidth to groupHeight
        } else {
            val groupWidth = settings.groupStyling.width
            val groupHeight = settings.groupStyling.height
            groupWidth to groupHeight
        }
    }

    /**
     * Returns true only when the group has a video URL, after handing the player to the video
     * view; false means nothing was loaded.
     */
    override fun bindPlayer(player: ExoPlayer): Boolean {
        val previewUrl = storylyGroupItem?.videoUrl
        return if (previewUrl != null) {
            storyGroupVideoView.loadVideo(
                player = player,
                videoUrl = previewUrl
            )
            true
        } else {
            false
        }
    }

    /**
     * Passes the group's thumbnailCrop so the video is framed like the thumbnail.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        storyGroupVideoView.updateVideoData(
            videoSize,
            storylyGroupItem?.style?.thumbnailCrop
        )
    }

    override fun resetVideo() {
        storyGroupVideoView.clearVideo()
    }

    /**
     * Each view is detached before being re-added, since a view that already has a parent cannot
     * be added again, so populateView can call this a second time. Indexes 0 and 1 put the icon
     * under the video and leave the gradient, added later, on top.
     */
    private fun buildGroupIcon() {
        avatarCardView.removeView(storylyIcon)
        avatarCardView.removeView(storyGroupVideoView)
        groupIconWrapper.removeView(avatarCardView)
        avatarCardView.addView(storylyIcon, 0, FrameLayout.LayoutParams(-1, -1))
        avatarCardView.addView(storyGroupVideoView, 1, FrameLayout.LayoutParams(-1, -1))
        groupIconWrapper.addView(avatarCardView, FrameLayout.LayoutParams(-1, -1))
        // The holder is emptied and the wrapper re-added at the current groupSize, so a size
        // change takes effect here.
        storyGroupViewBinding.iconHolder.removeAllViews()
        storyGroupViewBinding.iconHolder.addView(
            groupIconWrapper,
            0,
            ViewGroup.LayoutParams(groupSize.first, groupSize.second)
        )
    }

    /**
     * The badge shares the tile's font size; it is added only once, from init.
     */
    private fun setupBadge() {
        this.badgeView.fontSize = fontSize
        storyGroupViewBinding.badgeHolder.addView(
            this.badgeView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * Added to the card after the icon and video; bringToFront keeps it on top even if those are
     * re-added.
     */
    private fun setupReelsGradient() {
        reelsGradientView.background =
            ContextCompat.getDrawable(context, R.drawable.reels_list_view_gradient)
        avatarCardView.addView(
            reelsGradientView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        reelsGradientView.bringToFront()
    }

    /**
     * Margins are 3.45% of the tile height, so a 750 px tile gets 25 px.
     */
    private fun setupIconContainerMargins() {
        val margin = (groupSize.second * 0.0345).toInt()
        val marginSides = (groupSize.second * 0.0345).toInt()
        storyGroupViewBinding.reelsIconContainerHolder
            .updateLayoutParams<RelativeLayout.LayoutParams> {
                bottomMargin = margin
                leftMargin = marginSides
                rightMargin = marginSides
            }
    }

    private fun setupTypeIndicatorLayout() {
        // The top margin is half the side margin: 750 * 0.0345 / 2 = 12.9375, truncated to 12 px.
        val margin = (groupSize.second * 0.0345 / 2.0).toInt()
        val marginSides = (groupSize.second * 0.0345).toInt()
        storyGroupViewBinding.reelsTypeIndicatorHolder.run {
            visibility = if (settings.groupStyling.typeIndicatorVisible) View.VISIBLE else View.GONE
            updateLayoutParams<RelativeLayout.LayoutParams> {
                topMargin = margin
                leftMargin = marginSides
                rightMargin = marginSides
            }
        }
    }

    /**
     * Text size is set in pixels so it scales with the tile, and the title always reserves two
     * lines.
     */
    private fun setupTitle() {
        val margin = (groupSize.second * 0.0345 / 2.0).toInt()
        val marginSides = (groupSize.second * 0.0345).toInt()
        storyGroupViewBinding.stStorylyTitle
            .updateLayoutParams<RelativeLayout.LayoutParams> {
                bottomMargin = margin
                leftMargin = marginSides
                rightMargin = marginSides
            }
        storyGroupViewBinding.stStorylyTitle.run {
            visibility = if (settings.groupStyling.titleStyling.isVisible) View.VISIBLE else View.GONE
            typeface = settings.groupStyling.titleStyling.typeface
            setTextColor(settings.groupStyling.textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)

            setLines(2)

            applySimpleBreakStrategy()
        }
    }

    /**
     * Also called with null to blank the tile; the icon request is cleared first in both cases.
     */
    override fun populateView(storyGroup: StoryGroup?) {
        val prevGroupSize = previousGroupSize
        // A groupSize change since the previous call re-runs the size-dependent setup and
        // reattaches the root layout at the new size.
        if (prevGroupSize != null &&
            (prevGroupSize.first != groupSize.first || prevGroupSize.second != groupSize.second)
        ) {
            setupTitle()
            buildGroupIcon()
            removeAllViews()
            addView(
                storyGroupViewBinding.rootLayout,
                FrameLayout.LayoutParams(groupSize.first, groupSize.second)
            )
        }
        previousGroupSize = groupSize.first to groupSize.second

        // Cancels any pending or shown icon so a reused tile never displays a previous group's
        // image or receives its late result.
        Glide.with(context.applicationContext)
            .clear(storylyIcon)

        // For null only the title and badge are cleared; the type indicator and icon container
        // keep their last binding.
        if (storyGroup == null) {
            storyGroupViewBinding.stStorylyTitle.text = ""
            badgeView.reset()
        } else {
            storyGroupViewBinding.stStorylyTitle.text = storyGroup.title

            // The crop runs first and rounding second, and rounding is added only for a positive
            // radius.
            val requestOptions =
                if (avatarCornerRadius > 0) {
                    RequestOptions.bitmapTransform(
                        MultiTransformation(
                            ThumbnailCropTransformation(storylyGroupItem?.style?.thumbnailCrop),
                            RoundedCorners(avatarCornerRadius)
                        )
                    )
                } else {
                    RequestOptions.bitmapTransform(
                        MultiTransformation(
                            ThumbnailCropTransformation(storylyGroupItem?.style?.thumbnailCrop)
                        )
                    )
                }
            Glide.with(context.applicationContext)
                .load(getIconPath())
                .apply(requestOptions)
                .listener(object : RequestListener<Drawable> {
                    // Title visibility, colour and badge are refreshed only once the icon has
                    // loaded; returning false lets Glide set the drawable into storylyIcon.
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {

                        storyGroupViewBinding.stStorylyTitle.run {
                            this.visibility = if (settings.groupStyling.titleStyling.isVisible) View.VISIBLE else View.GONE
                            setTextColor(settings.groupStyling.textColor)
                        }

                        badgeView.updateBadge(
                            storyGroup.style?.badge
                        )

                        return false
                    }

                    // Returning false leaves failure handling to Glide, and the badge is not
                    // updated when the icon fails.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean = false
                })
                .into(storylyIcon)

            // Type Indicator
            reelsTypeIndicatorView.bind(
                storyModel = storylyGroupItem,
                groupHeight = groupSize.second,
                fontSize = fontSize
            )

            // Icon Container View
            reelsIconContainerView.bind(
                storyModel = storylyGroupItem,
                fontSize = fontSize
            )
        }
    }

    /**
     * Reads the item held by the base class, not the StoryGroup passed to populateView, and is
     * null when no item is set.
     */
    private fun getIconPath(): String? = storylyGroupItem?.iconUrl
}
