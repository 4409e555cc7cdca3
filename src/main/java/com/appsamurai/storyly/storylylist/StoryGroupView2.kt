/*
 * Builds and drives a story group cell: a large thumbnail (image or video) in a rounded card, a
 * smaller bordered group icon, a title, an optional pin and a badge. The constructor assembles the
 * view tree inside the inflated binding, using the sizes in GroupSetting. populateView then loads
 * images with Glide into the thumbnail and icon views and calls bindStatus, which applies the seen
 * or unseen border colors, pin visibility and title color. Lifecycle hooks from the base class
 * switch between a pulsing thumbnail, a video played through a supplied ExoPlayer and the reset
 * state. coverAnimator and pulseAnimator keep the running animations so that resetCover and
 * resetThumbnailScale can end them.
 */
package com.appsamurai.storyly.storylylist

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.DrawableCompat
import com.appsamurai.storyly.R
import com.appsamurai.storyly.StoryGroup
import com.appsamurai.storyly.StoryGroupAnimation
import com.appsamurai.storyly.data.PinIcon
import com.appsamurai.storyly.data.Position
import com.appsamurai.storyly.data.Story2
import com.appsamurai.storyly.data.TransformOptions
import com.appsamurai.storyly.data.VerticalPosition
import com.appsamurai.storyly.databinding.StoryGroupViewBinding
import com.appsamurai.storyly.exoplayer2.common.video.VideoSize
import com.appsamurai.storyly.exoplayer2.core.ExoPlayer
import com.appsamurai.storyly.util.applySimpleBreakStrategy
import com.appsamurai.storyly.util.ui.AvatarTransformation
import com.appsamurai.storyly.util.ui.STRCardView
import com.appsamurai.storyly.util.ui.StoryIconBorderView
import com.appsamurai.storyly.util.ui.ViewBackgrounds
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import kotlin.math.max

/**
 * Story group view that shows a story thumbnail together with the group icon.
 */
internal class StoryGroupView2(context: Context, val settings: GroupSetting) :
    BaseStoryGroupView(context) {

    /**
     * @suppress
     */
    internal val binding: StoryGroupViewBinding = StoryGroupViewBinding.inflate(LayoutInflater.from(context))

    /**
     * Card that layoutThumbnail fills with the image, video and gradient layers; its radius is the
     * thumbnail corner radius and its background is transparent, so only those layers show.
     */
    private val thumbnailCardView: STRCardView by lazy {
        STRCardView(context).apply {
            cardElevation = 0f
            radius = settings.thumbnail.cornerRadius.toFloat()
            setCardBackgroundColor(Color.TRANSPARENT)
        }
    }
    
    /**
     * The pulse animation in startPulse works by changing scaleX and scaleY on this view, and
     * resetThumbnailScale sets both back to 1.
     */
    private val thumbnailIcon: AppCompatImageView by lazy {
        AppCompatImageView(context).apply {
            scaleType = ImageView.ScaleType.MATRIX
        }
    }

    /**
     * Starts GONE; this class only calls loadVideo, clearVideo and updateVideoData on it.
     */
    private val thumbnailVideoView: StoryVideoView by lazy {
        StoryVideoView(context).apply {
            visibility = GONE
        }
    }

    /**
     * Dark overlay strip placed on the thumbnail edge that faces the chosen thumbnail position;
     * layoutThumbnail sets its height and gravity.
     */
    private val thumbnailGradientView: FrameLayout by lazy {
        FrameLayout(context).apply {
            val startColor = 0x00000000 // Transparent black
            val endColor = 0xFF000000.toInt() // Black

            // For a Top thumbnail, BOTTOM_TOP runs from transparent at the bottom to black at the
            // top, so the dark edge lines up with the strip's TOP gravity. Any other position
            // darkens the bottom edge instead.
            val direction = if (settings.thumbnail.position == VerticalPosition.Top) GradientDrawable.Orientation.BOTTOM_TOP else GradientDrawable.Orientation.TOP_BOTTOM

            val gradientDrawable = GradientDrawable(
                direction,
                intArrayOf(startColor, endColor)
            ).apply {
                gradientType = GradientDrawable.LINEAR_GRADIENT
            }

            background = gradientDrawable
            // Caps the black end of the gradient at 40% opacity.
            alpha = 0.4f
        }
    }

    /**
     * Created lazily during init, which runs after avatarCornerRadius is set, so the radius is
     * already computed when this is read.
     */
    private val avatarCardView: STRCardView by lazy {
        STRCardView(context).apply {
            cardElevation = 0f
            radius = avatarCornerRadius.toFloat()
            setCardBackgroundColor(settings.cover.backgroundColor)
        }
    }

    private val storylyIcon: AppCompatImageView by lazy {
        AppCompatImageView(context).apply {
            scaleType = ImageView.ScaleType.MATRIX
        }
    }

    /**
     * Sized to the full cover in layoutAvatar, while the avatar card sits inset inside it by the
     * spacing plus half the stroke on each side.
     */
    private val storylyIconBorder: StoryIconBorderView by lazy {
        StoryIconBorderView(
            context,
            settings.cover.borderAnimation == StoryGroupAnimation.Disabled
        ).apply {
            // Receives the border geometry from settings.borderSetting, so the ring and the inset
            // avatar use the same numbers.
            _borderDistance = borderSpacing
            _borderThickness = borderThickness
            _borderRadius = settings.cover.borderRadius
        }
    }

    private val groupIconWrapper: FrameLayout by lazy {
        FrameLayout(context)
    }

    private val pinIcon: AppCompatImageView by lazy {
        AppCompatImageView(context)
    }

    private val badgeView: StoryGroupBadgeView by lazy {
        StoryGroupBadgeView(context, settings)
    }

    /**
     * These fields are initialized before the init block runs, and the lazy views above read them
     * on first access during init; if the init block were placed above these fields, it would read
     * default zeros.
     */
    private val borderSpacing = settings.borderSetting.borderSpace
    private val borderThickness = settings.borderSetting.borderWidth
    /**
     * The border stroke's centre line sits spacing plus half the width inside the outer edge, so
     * the avatar gets a radius reduced by that amount and clamped at 0. For example, borderRadius
     * 40, spacing 4 and width 6 give 40 - 7 = 33.
     */
    private val avatarCornerRadius = max(
        settings.borderSetting.borderRadius
            - (borderSpacing + borderThickness * 0.5f),
        0f
    ).toInt()

    /**
     * Holds the current fade of the thumbnail holder so resetCover can end it; pulseAnimator does
     * the same for the scale pulse.
     */
    private var coverAnimator: Animator? = null
    private var pulseAnimator: Animator? = null

    /**
     * Fills the binding's containers first, then attaches the binding root sized to
     * settings.viewSize.
     */
    init {
        layoutThumbnail()
        layoutThumbnailContainer()
        layoutTitle()
        layoutAvatar()
        layoutPinIcon()
        addBadgeView()
        addView(
            binding.root,
            FrameLayout.LayoutParams(
                settings.viewSize.width,
                settings.viewSize.height
            )
        )
    }

    /**
     * Returns true only when a video path exists and is handed to the video view; with no path it
     * starts the image pulse instead. In both cases the thumbnail holder fades to transparent.
     */
    override fun playThumbnailVideo(player: ExoPlayer): Boolean {
        val videoUrl = thumbnailVideoPath
        val videoLoaded = if (videoUrl == null) {
            startPulse()
            false
        } else {
            thumbnailVideoView.loadVideo(
                exoPlayer = player,
                videoUrl = videoUrl
            )
            true
        }

        // Fades over 300 ms and is stored in coverAnimator so that onPause or populateView can end
        // it through resetCover.
        coverAnimator = ObjectAnimator.ofFloat(
            binding.thumbnailHolder,
            "alpha",
            0.0f
        ).apply {
            addListener(ShowCoverAnimatorListener(this@StoryGroupView2))
            duration = 300
        }.also { it.start() }

        return videoLoaded
    }

    /**
     * Turns off the active flag before stopping any running border animation.
     */
    override fun resetBorder() {
        storylyIconBorder.borderActive = false
        storylyIconBorder.borderAnimation?.stop()
    }

    /**
     * Stops the thumbnail video and pulse, then restores the cover to fully visible.
     */
    override fun onPause() {
        thumbnailVideoView.clearVideo()
        resetThumbnailScale()
        resetCover()
    }

    /**
     * Clears video and scale like onPause, but fades the thumbnail holder back to alpha 1 over 300
     * ms instead of snapping it.
     */
    override fun onResume() {
        thumbnailVideoView.clearVideo()
        resetThumbnailScale()

        coverAnimator = ObjectAnimator.ofFloat(
            binding.thumbnailHolder,
            "alpha",
            1.0f
        ).apply {
            addListener(HideCoverAnimatorListener(this@StoryGroupView2))
            duration = 300
        }.also { it.start() }
    }

    override fun onStart() {
        startPulse()
    }

    override fun stopBorder() {
        storylyIconBorder.stopAnimation()
    }

    fun addBadgeView() {
        binding.badgeContainer.addView(
            badgeView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * The avatar card is shrunk on each side by spacing plus half the border width, so it sits
     * inside the ring. For example, a 64 px cover with spacing 4 and width 6 gives 64 - 14 = 50
     * px.
     */
    fun layoutAvatar() {
        avatarCardView.addView(storylyIcon)

        groupIconWrapper.addView(
            avatarCardView,
            FrameLayout.LayoutParams(
                (
                    settings.cover.width -
                        (2f * (borderSpacing + borderThickness * 0.5f))
                    ).toInt(),
                (
                    settings.cover.height -
                        (2f * (borderSpacing + borderThickness * 0.5f))
                    ).toInt()
            ).apply { gravity = Gravity.CENTER }
        )
        groupIconWrapper.addView(
            storylyIconBorder,
            FrameLayout.LayoutParams(
                settings.cover.width,
                settings.cover.height
            ).apply { gravity = Gravity.CENTER }
        )

        storylyIconBorder.setAvatarBackgroundColor(Color.TRANSPARENT)
        // Clearing the container first leaves the wrapper as its only child at index 0.
        binding.avatarContainer.removeAllViews()

        binding.avatarContainer.addView(
            groupIconWrapper,
            0,
            ViewGroup.LayoutParams(
                settings.cover.width,
                settings.cover.height
            )
        )
    }

    fun layoutPinIcon() {
        // Stays hidden until bindStatus decides whether this group shows a pin.
        binding.pinContainer.visibility = GONE

        val pinIconResId = when (settings.cover.pinIcon) {
            PinIcon.Pin -> R.drawable.st_pin_pin_icon
            PinIcon.Star -> R.drawable.st_pin_star_icon
        }

        // Tints a fresh drawable with the pin color; if the resource cannot be loaded, the image
        // is set to null.
        AppCompatResources.getDrawable(context, pinIconResId)?.apply {
            DrawableCompat.setTint(this, settings.cover.pinColor)
        }.also {
            pinIcon.setImageDrawable(it)
        }

        pinIcon.background = ViewBackgrounds.createBackground(
            this,
            settings.cover.pinBackgroundColor,
            settings.cover.pinRadius
        )
        // Inner padding is 15% of the pin size, so a 40 px pin gets 6 px on each side.
        val padding = (settings.cover.pinSize * .15f).toInt()
        pinIcon.setPadding(padding, padding, padding, padding)

        binding.pinContainer.removeAllViews()
        binding.pinContainer.addView(
            pinIcon,
            FrameLayout.LayoutParams(
                settings.cover.pinSize,
                settings.cover.pinSize
            ).apply {
                setMargins(0, 0, 0, 0)

                // Vertical position
                when (settings.cover.pinPosition) {
                    Position.TopLeft,
                    Position.TopCenter,
                    Position.TopRight -> {
                        gravity = Gravity.TOP
                        topMargin = settings.cover.pinOffset.y.toInt()
                    }

                    Position.Left,
                    Position.Center,
                    Position.Right -> {
                        gravity = Gravity.CENTER_VERTICAL
                    }

                    Position.BottomLeft,
                    Position.BottomCenter,
                    Position.BottomRight -> {
                        gravity = Gravity.BOTTOM
                        bottomMargin = settings.cover.pinOffset.y.toInt()
                    }
                }

                // Horizontal position
                when (settings.cover.pinPosition) {
                    Position.TopLeft,
                    Position.Left,
                    Position.BottomLeft -> {
                        gravity = gravity or Gravity.LEFT
                        leftMargin = settings.cover.pinOffset.x.toInt()
                    }

                    Position.TopCenter,
                    Position.Center,
                    Position.BottomCenter -> {
                        gravity = gravity or Gravity.CENTER_HORIZONTAL
                    }

                    Position.TopRight,
                    Position.Right,
                    Position.BottomRight -> {
                        gravity = gravity or Gravity.RIGHT
                        rightMargin = settings.cover.pinOffset.x.toInt()
                    }
                }
            }
        )
    }

    fun layoutThumbnail() {
        // Image and video layers share the full thumbnail size, and the video layer is added after
        // the image layer, so it draws on top of it.
        thumbnailCardView.addView(
            thumbnailIcon,
            FrameLayout.LayoutParams(
                settings.thumbnail.width,
                settings.thumbnail.height
            )
        )

        thumbnailCardView.addView(
            thumbnailVideoView,
            FrameLayout.LayoutParams(
                settings.thumbnail.width,
                settings.thumbnail.height
            )
        )

        // The gradient covers the top or bottom third of the thumbnail; a 300 px thumbnail gets a
        // 99 px strip.
        val gradientViewHeight = settings.thumbnail.height * 0.33f

        thumbnailCardView.addView(
            thumbnailGradientView,
            FrameLayout.LayoutParams(
                settings.thumbnail.width,
                gradientViewHeight.toInt()
            ).apply {
                gravity = if (settings.thumbnail.position == VerticalPosition.Top) {
                    Gravity.TOP
                } else {
                    Gravity.BOTTOM
                }
            }
        )

        binding.thumbnailContainer.addView(
            thumbnailCardView,
            FrameLayout.LayoutParams(
                settings.thumbnail.width,
                settings.thumbnail.height
            )
        )
    }

    /**
     * Applied once at construction; the color here comes from any item already set, or the default
     * unseen color. bindStatus updates visibility and color later.
     */
    fun layoutTitle() {
        with(binding.titleView) {
            visibility = if (settings.cover.text.visible) VISIBLE else GONE
            typeface = settings.cover.text.typeface
            gravity = settings.cover.text.gravity
            textAlignment = View.TEXT_ALIGNMENT_GRAVITY
            setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.cover.text.textSize)
            lineHeight = settings.cover.text.lineHeight.toInt()
            setTextColor(getTextColor(storylyGroupItem?.toStoryGroup()))
            setLines(settings.cover.text.lines)
            includeFontPadding = false
            minLines = settings.cover.text.minLines
            maxLines = settings.cover.text.maxLines
            applySimpleBreakStrategy()

            // Set top margin if the layout params are LinearLayout params
            (layoutParams as? LinearLayout.LayoutParams)?.apply {
                topMargin = settings.cover.titleTopMargin
            }.also {
                layoutParams = it
            }
        }
    }

    /**
     * Ends any cover fade still in progress and forces the cover holder visible and opaque,
     * whatever state the fade left it in.
     */
    fun resetCover() {
        coverAnimator?.end()
        coverAnimator = null
        binding.stCoverHolder.visibility = VISIBLE
        binding.stCoverHolder.alpha = 1.0f
    }

    fun resetThumbnailScale() {
        // Reset scale animation so thumbnail icon becomes normal again
        thumbnailIcon.scaleX = 1f
        thumbnailIcon.scaleY = 1f
        // Ending a ValueAnimator can push one last value through the update listener, which could
        // leave the icon scaled, so the scale is set to 1 again after the animator is cleared.
        pulseAnimator?.end()
        pulseAnimator = null
        thumbnailIcon.scaleX = 1f
        thumbnailIcon.scaleY = 1f
    }

    /**
     * Aligns the thumbnail holder vertically by position, always centred horizontally for Top and
     * Bottom. Its width matches the cover width, with equal top and bottom margins.
     */
    fun layoutThumbnailContainer() {
        (binding.thumbnailHolder.layoutParams as? FrameLayout.LayoutParams)?.apply {
            gravity = when (settings.thumbnail.position) {
                VerticalPosition.Top -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
                VerticalPosition.Center -> Gravity.CENTER
                VerticalPosition.Bottom -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }

            width = settings.cover.width

            topMargin = settings.thumbnail.verticalMargin
            bottomMargin = settings.thumbnail.verticalMargin
        }.also {
            binding.thumbnailHolder.layoutParams = it
        }
    }

    override fun stopThumbnailPulse() {
        resetThumbnailScale()
    }

    /**
     * Passes the new size to the video view with default transform options.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        thumbnailVideoView.updateVideoData(
            size = videoSize,
            transformOptions = TransformOptions()
        )
    }

    /**
     * Null when there is no item or no selected index; an index outside the story list also gives
     * null because of getOrNull.
     */
    private val currentStory: Story2?
        get() {
            val currentIndex = storylyGroupItem?.selectedIndex ?: return null
            return storylyGroupItem?.stories?.getOrNull(currentIndex)
        }

    private val iconPath: String?
        get() {
            return storylyGroupItem?.iconImage
        }

    /**
     * Falls back in order: the story's thumbnail image, then the story's icon image, then the
     * group's icon.
     */
    private val thumbnailIconPath: String?
        get() {
            return currentStory?.thumbnailIconImage ?: currentStory?.iconImage ?: iconPath
        }

    /**
     * Uses the story's own video only when that story has an icon image. Otherwise it falls back
     * to the group video, but only if the story has no thumbnail image. For example, a story with
     * iconImage set and no thumbnailIconVideo gets the group video, unless it has a
     * thumbnailIconImage, which gives null.
     */
    private val thumbnailVideoPath: String?
        get() = currentStory
            ?.takeIf { it.iconImage != null }
            ?.thumbnailIconVideo
            ?: storylyGroupItem
                ?.thumbnailIconVideo
                ?.takeIf { currentStory?.thumbnailIconImage == null }

    fun startPulse() {
        // Scales between 1.0 and 1.1 over 2.5 s and reverses forever, so it runs until
        // resetThumbnailScale ends it.
        pulseAnimator = ValueAnimator.ofFloat(1f, 1.1f).apply {
            duration = 2500L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            interpolator = AccelerateDecelerateInterpolator()

            addUpdateListener { valueAnimator ->
                val scale = valueAnimator.animatedValue as Float
                thumbnailIcon.scaleX = scale
                thumbnailIcon.scaleY = scale
            }
        }.also {
            it.start()
        }
    }

    /**
     * @suppress
     */
    override fun populateView(storyGroup: StoryGroup?) {
        // Pending Glide loads are cleared before anything else, so a reused cell does not receive
        // images from a group it showed before.
        storylyIconBorder.setTheme(settings.cover.borderAnimation)

        Glide.with(context.applicationContext)
            .clear(storylyIcon)

        Glide.with(context.applicationContext)
            .clear(thumbnailIcon)

        // Cover and pulse are reset and the icon is made visible on every bind, including the null
        // case below.
        resetCover()
        resetThumbnailScale()
        groupIconWrapper.visibility = VISIBLE
        // A null group leaves a blank cell: empty title, a transparent border, a hidden pin that
        // still keeps its space, and a reset badge.
        if (storyGroup == null) {
            binding.titleView.text = ""
            storylyIconBorder.setBorderColor(listOf(Color.TRANSPARENT, Color.TRANSPARENT))
            binding.pinContainer.visibility = INVISIBLE
            badgeView.reset()
            return
        } else {
            binding.titleView.text = storyGroup.title
        }

        val roundedCorners = settings.thumbnail.cornerRadius

        // The thumbnail uses default transform options and adds rounded corners only for a
        // positive radius.
        with(Glide.with(context.applicationContext).load(thumbnailIconPath)) {
            val options = if (roundedCorners > 0) {
                RequestOptions.bitmapTransform(
                    MultiTransformation<Bitmap>(
                        AvatarTransformation(TransformOptions()),
                        RoundedCorners(roundedCorners)
                    )
                )
            } else {
                RequestOptions.bitmapTransform(
                    MultiTransformation<Bitmap>(AvatarTransformation(TransformOptions()))
                )
            }

            apply(options)
            // Both callbacks return false, so Glide still delivers the result or error to the
            // target itself.
            listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })

            into(thumbnailIcon)
        }

        // Without a group icon, the wrapper is hidden but keeps its space, and status is bound at
        // once because no icon load follows.
        if (!settings.thumbnail.showGroupIcon) {
            groupIconWrapper.visibility = INVISIBLE
            bindStatus(storyGroup)

            return
        }

        // Uses the group's icon transform options, which may be null when the item or style is
        // missing.
        val transformOptions = storylyGroupItem?.groupStyle?.iconTransformOptions

        with(
            Glide.with(context.applicationContext)
                .load(iconPath)
        ) {
            val options = if (avatarCornerRadius > 0) {
                RequestOptions.bitmapTransform(
                    MultiTransformation<Bitmap>(
                        AvatarTransformation(transformOptions),
                        RoundedCorners(avatarCornerRadius)
                    )
                )
            } else {
                RequestOptions.bitmapTransform(
                    MultiTransformation<Bitmap>(AvatarTransformation(transformOptions))
                )
            }

            apply(options)
            listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // With a group icon shown, border colors, pin, title color and badge are bound
                    // only once the icon image is ready.
                    bindStatus(storyGroup)

                    return false
                }
            })

            into(storylyIcon)
        }
    }

    /**
     * Seen groups always use the configured seen colors. Unseen groups prefer the group's own
     * style and fall back to the default unseen colors.
     */
    fun bindStatus(group: StoryGroup) {
        val colorSet = if (group.seen) {
            settings.cover.borderSeenColors
        } else {
            group.style?.borderUnseenColors?.toList() ?: settings.cover.borderUnseenColors
        }

        // The first color is appended again so the ring gradient closes on itself: [A, B] becomes
        // [A, B, A]. An empty list gives [null], which filterNotNull turns back into an empty
        // list.
        storylyIconBorder.setBorderColor(
            colorSet.plus(listOf(colorSet.firstOrNull())).filterNotNull()
        )

        // The pin shows only when pins are enabled, the item is pinned, and its style has no
        // pinPositionInfo; every other case hides it.
        binding.pinContainer.visibility = if (settings.cover.pinIconVisible &&
            storylyGroupItem?.isPinned == true
        ) {
            if (storylyGroupItem?.groupStyle?.pinPositionInfo == null) {
                VISIBLE
            } else {
                GONE
            }
        } else {
            GONE
        }

        binding.titleView.visibility = if (settings.cover.text.visible) VISIBLE else GONE
        binding.titleView.setTextColor(getTextColor(group))

        badgeView.bindStyle(group.style?.badge)
    }

    /**
     * A null group, or one that is not seen, gets the group's unseen text color, or the configured
     * default when that is missing.
     */
    fun getTextColor(group: StoryGroup?): Int {
        // If story is seen, overwrite with enforced seen text color
        return if (group?.seen == true) {
            settings.cover.textSeenColor
        } else {
            group?.style?.textUnseenColor
                ?: settings.cover.textUnseenColor
        }
    }
}
