/*
 * Turns the list of home sections into RecyclerView rows. getItemViewType maps each section's type
 * string, and whether its content list is empty, to a view type; onCreateViewHolder inflates the
 * matching holder; onBindViewHolder hands the section to one bind method per kind. Each bind
 * builds a fresh inner adapter whose callbacks capture the section and row position, and forward
 * to whichever listener field is set at click time. The video rows share one player, so
 * setMediaAndPreparePlayer, detachPlayerAndSaveProgress, the Player.Listener and the control
 * helpers all work through playingVideoHolder and the AppData flags, and a row must give the
 * player up before another takes it.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.FeaturedDataItem
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.domain.FeaturedData
import com.brisatia.domain.FeaturedDataBanner
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.util.Logger

import com.cioccarellia.kite.Kite

/**
 * Rows of a featured (home) screen, one per FeaturedData section of the layout the API sends: a
 * banner pager ("banner", "banner_large"), a banner grid ("banner_small_model_1" and "_2"), a
 * product carousel ("product"), an inline video ("video") and the exchangeable books of the
 * customer's bundle licenses ("bundle_digital_licenses_display"). Sections of any other type get
 * an empty row. Clicks go to the screen through the four list listeners, with the section and the
 * row position the analytics events report. The inline video plays on the app-wide player kept in
 * AppData, so only one row plays at a time; the kids screens override the factory methods below.
 */
open class FeaturedDataAdapter(
    protected val context: Context,
    protected val listData: ArrayList<FeaturedDataItem>?,
    protected val canShowSticker: Boolean,
    protected val refScreen: ReferenceScreen?,
    protected val refScreenForSubscription: ReferenceScreen?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The view type numbers are only compared inside this adapter. banner and banner_large share
     * one holder and are told apart again at bind time by the section type.
     */
    companion object {
        private const val VIEW_TYPE_EMPTY = 0
        private const val VIEW_TYPE_BANNER = 1
        private const val VIEW_TYPE_BANNER_LARGE = 2
        private const val VIEW_TYPE_BANNER_GRID = 3
        private const val VIEW_TYPE_PRODUCT = 4
        private const val VIEW_TYPE_VIDEO = 5
        private const val VIEW_TYPE_EXCHANGE_PRODUCT = 6

        // Tempo até os controles do vídeo sumirem depois que a reprodução começa
        private const val VIDEO_CONTROLS_HIDE_DELAY = 3000L
    }

    /**
     * currentItem is the banner's index within its section, as found by indexOf; position is the
     * adapter row of the section.
     */
    interface BannerListListener {
        fun onBannerItemClick(featuredData: FeaturedData, banner: FeaturedDataBanner, currentItem: Int, position: Int)
    }

    interface VideoListListener {
        fun onVideoItemClick(featuredData: FeaturedData, currentItem: Int, position: Int)
    }

    /**
     * Every product callback comes from the carousel adapter built in bindProductCarousel, and the
     * reference action and screen arguments are filled in there, not by the carousel.
     */
    interface ProductListListener {
        fun onProductItemClick(
            view: View,
            product: Product,
            featuredData: FeaturedData,
            currentItem: Int,
            position: Int,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?
        )

        fun onProductItemDeleteClick(view: View, product: Product)

        fun onProductItemDownloadClick(
            view: View,
            product: Product,
            listId: Long,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?,
            refActionForSubscription: ReferenceAction?,
            refScreenForSubscription: ReferenceScreen?
        )

        fun onProductItemCancelClick(view: View, product: Product, listId: Long)

        fun onProductItemAddToMyProductListClick(view: View, product: Product, listId: Long)
    }

    interface ExchangeProductListListener {
        fun onProductItemClick(
            view: View,
            product: Product,
            featuredData: FeaturedData,
            currentItem: Int,
            position: Int,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?
        )

        /**
         * Receives the same section action and screen that an item click of the same section
         * carries.
         */
        fun onProductExchangeButtonClick(view: View, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?)
    }

    /**
     * These are null until the screen sets them. The row callbacks read these fields when tapped,
     * so a listener set after binding still gets the clicks, and a null one makes the tap do
     * nothing.
     */
    private var bannerListListener: BannerListListener? = null
    private var videoListListener: VideoListListener? = null
    private var productListListener: ProductListListener? = null
    private var exchangeProductListListener: ExchangeProductListListener? = null

    /**
     * Set once all the video controls were hidden after playback started; a tap on the video
     * brings them back and clears it.
     */
    var isChangeVisibleAllControls = false

    /**
     * Set when playback paused with the controls hidden.
     */
    var isChangeVisiblePause = false

    /**
     * The row the app-wide video player is attached to, if any.
     */
    private var playingVideoHolder: VideoViewHolder? = null

    /**
     * Runs the delayed control hiding on the main thread. It holds at most one pending hide, since
     * every play state change and every detach clears it first.
     */
    private val videoControlsHandler = Handler(Looper.getMainLooper())

    /**
     * Follows the shared player for the attached row: icons follow the state, the controls hide a
     * while after playback starts, and the replay button appears at the end.
     */
    private val videoPlayerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Events arriving while no row holds the player are ignored.
            val view = playingVideoHolder?.itemView ?: return
            changeVideoPlayerIconByState(view)
            // Clearing first means a pause within the delay cancels the hide, and playing again
            // schedules a fresh hide instead of stacking two.
            videoControlsHandler.removeCallbacksAndMessages(null)
            if (isPlaying) {
                // Uses the view captured now, so the hide lands on the row that was playing when
                // it was scheduled.
                videoControlsHandler.postDelayed({ changeVisibleAllControlsState(this@FeaturedDataAdapter, view) }, VIDEO_CONTROLS_HIDE_DELAY)
            } else {
                startAutoChangeVideoPlayerMuteButtonVisibilityState(this@FeaturedDataAdapter, view)
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            val view = playingVideoHolder?.itemView ?: return
            // At the end the play button is swapped for the replay button, whose handler rewinds
            // the item to zero.
            if (playbackState == Player.STATE_ENDED) {
                changeVideoPlayerPlayButtonVisibility(false, view)
                changeVideoPlayerButtonPlayBackVisibility(true, view)
            }
        }
    }

    fun setBannerListListener(listener: BannerListListener?) {
        bannerListListener = listener
    }

    fun setVideoListListener(listener: VideoListListener?) {
        videoListListener = listener
    }

    fun setProductListListener(listener: ProductListListener?) {
        productListListener = listener
    }

    fun setExchangeProductListListener(listener: ExchangeProductListListener?) {
        exchangeProductListListener = listener
    }

    // region Factory methods the kids screens override
    protected open fun getLayoutForCarousel(): Int {
        // A layout from an override must still contain an rvProducts view, because the carousel
        // holder looks it up with a non-null assertion.
        return R.layout.list_item_featured_product_carousel
    }

    protected open fun createProductCarouselAdapter(
        context: Context,
        productList: ArrayList<Product>,
        productListAppTemplate: String,
        canShowSticker: Boolean
    ): ProductCarouselAdapter {
        // Overrides can return a subclass; bindProductCarousel sets its listener and attaches it
        // to the row's RecyclerView either way.
        return ProductCarouselAdapter(context, productList, productListAppTemplate, canShowSticker)
    }

    protected open fun createBannerPagerAdapter(
        context: Context,
        featuredDataBannerList: ArrayList<FeaturedDataBanner>
    ): BannerPagerAdapter {
        // Used for every banner section except banner_large, which always builds a
        // BannerLargePagerAdapter directly.
        return BannerPagerAdapter(featuredDataBannerList)
    }

    protected open fun createProductCarouselViewHolder(productCarouselView: View): RecyclerView.ViewHolder {
        // Whatever an override returns is bound only if it is a ProductCarouselViewHolder, since
        // onBindViewHolder dispatches on that class.
        return ProductCarouselViewHolder(productCarouselView)
    }
    // endregion

    override fun getItemCount(): Int {
        // A null list gives no rows, so the bind never runs against a null list.
        return listData?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // A missing section yields an empty row. So does a known type whose banner, product or
        // video list is empty, which is what lets the bind methods read these lists unchecked,
        // such as videos[0] in bindVideo.
        val featuredData = listData?.get(position)?.featuredData ?: return VIEW_TYPE_EMPTY
        return when (featuredData.type) {
            "banner" -> if (featuredData.banners.isEmpty()) VIEW_TYPE_EMPTY else VIEW_TYPE_BANNER
            "banner_large" -> if (featuredData.banners.isEmpty()) VIEW_TYPE_EMPTY else VIEW_TYPE_BANNER_LARGE
            "banner_small_model_1", "banner_small_model_2" -> if (featuredData.banners.isEmpty()) VIEW_TYPE_EMPTY else VIEW_TYPE_BANNER_GRID
            "product" -> if (featuredData.products.isEmpty()) VIEW_TYPE_EMPTY else VIEW_TYPE_PRODUCT
            "video" -> if (featuredData.videos.isEmpty()) VIEW_TYPE_EMPTY else VIEW_TYPE_VIDEO
            "bundle_digital_licenses_display" -> if (featuredData.products.isEmpty()) VIEW_TYPE_EMPTY else VIEW_TYPE_EXCHANGE_PRODUCT
            else -> VIEW_TYPE_EMPTY
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates with attachToRoot false, since RecyclerView adds the row view itself.
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_BANNER, VIEW_TYPE_BANNER_LARGE ->
                BannerViewHolder(inflater.inflate(R.layout.list_item_featured_banner, parent, false))
            VIEW_TYPE_BANNER_GRID ->
                BannerGridViewHolder(inflater.inflate(R.layout.list_item_featured_banner_grid, parent, false))
            VIEW_TYPE_PRODUCT ->
                createProductCarouselViewHolder(inflater.inflate(getLayoutForCarousel(), parent, false))
            VIEW_TYPE_VIDEO ->
                VideoViewHolder(inflater.inflate(R.layout.list_item_featured_video, parent, false))
            VIEW_TYPE_EXCHANGE_PRODUCT ->
                ExchangeProductViewHolder(inflater.inflate(R.layout.list_item_featured_exchangeable_products, parent, false))
            else ->
                EmptyViewHolder(inflater.inflate(R.layout.empty_view_holder, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = listData?.get(position) ?: return
        // EmptyViewHolder matches no branch, so empty rows stay as inflated.
        when (holder) {
            is BannerViewHolder -> bindBanner(holder, item.featuredData, position)
            is BannerGridViewHolder -> bindBannerGrid(holder, item.featuredData, position)
            is ProductCarouselViewHolder -> bindProductCarousel(holder, item.featuredData, position)
            is VideoViewHolder -> bindVideo(holder, item, position)
            is ExchangeProductViewHolder -> bindExchangeProducts(holder, item.featuredData, position)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // A recycled row may be rebound to another section, so it gives the player back first.
        if (holder is VideoViewHolder && holder === playingVideoHolder) {
            detachPlayerAndSaveProgress(holder)
        }
        super.onViewRecycled(holder)
    }

    /**
     * The section title is shown only when the API sends one.
     */
    private fun bindTitle(tvTitle: TextView?, featuredData: FeaturedData) {
        // Holders whose layout has no tvTitle skip the title.
        tvTitle ?: return
        val title = featuredData.title
        if (title.isNullOrEmpty()) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.text = title
            // The theme's text color is resolved through Kite on each bind, so a theme change
            // shows at the next bind.
            tvTitle.setTextColor(Kite.color[Application.instance.appData.currentTheme.textColor])
            tvTitle.visibility = View.VISIBLE
        }
    }

    /**
     * The pager takes the full row width and the height the section's width and height give; for
     * example a 600x200 section on a 1080 px screen is 360 px high.
     */
    private fun bindBanner(holder: BannerViewHolder, featuredData: FeaturedData, position: Int) {
        bindTitle(holder.tvTitle, featuredData)

        // With a missing width or height the pager keeps its current height, which on a reused
        // holder is the one an earlier section set.
        if (featuredData.width > 0 && featuredData.height > 0) {
            val height = UIUtil.getScreenWidth() * featuredData.height / featuredData.width
            holder.vpBanners.layoutParams = holder.vpBanners.layoutParams.apply { this.height = height.toInt() }
        }

        val banners = featuredData.banners
        // banner and banner_large share this holder, so the type picks the pager adapter.
        if (featuredData.type == "banner_large") {
            val adapter = BannerLargePagerAdapter(banners)
            adapter.listener = object : BannerLargePagerAdapter.BannerPagerAdapterListener {
                override fun onBannerPagerItemClick(featuredDataObject: FeaturedDataBanner?) {
                    featuredDataObject ?: return
                    // indexOf finds the first equal banner. A repeated banner therefore reports
                    // its first index, and a banner not in the list reports -1.
                    bannerListListener?.onBannerItemClick(featuredData, featuredDataObject, banners.indexOf(featuredDataObject), position)
                }
            }
            // A new adapter is set on every bind, replacing the one a recycled holder had.
            holder.vpBanners.adapter = adapter
        } else {
            val adapter = createBannerPagerAdapter(context, banners)
            adapter.listener = object : BannerPagerAdapter.BannerPagerAdapterListener {
                override fun onBannerPagerItemClick(featuredDataObject: FeaturedDataBanner?) {
                    featuredDataObject ?: return
                    bannerListListener?.onBannerItemClick(featuredData, featuredDataObject, banners.indexOf(featuredDataObject), position)
                }
            }
            holder.vpBanners.adapter = adapter
        }
    }

    private fun bindBannerGrid(holder: BannerGridViewHolder, featuredData: FeaturedData, position: Int) {
        bindTitle(holder.tvTitle, featuredData)

        val banners = featuredData.banners
        // Receives the section type, which is one of the two small banner models.
        val adapter = BannerGridCarouselAdapter(context, banners, featuredData.type)
        // Set before the grid is bound, since the grid attaches its click handlers at bind time.
        adapter.listener = object : BannerGridCarouselAdapter.BannerGridCarouselListener {
            override fun onItemClick(view: View?, banner: FeaturedDataBanner?) {
                banner ?: return
                bannerListListener?.onBannerItemClick(featuredData, banner, banners.indexOf(banner), position)
            }
        }
        holder.rvBanners.adapter = adapter
    }

    /**
     * The action reported with a click names the section the product was in.
     */
    private fun createRefAction(featuredData: FeaturedData): ReferenceAction {
        // A null carousel name becomes an empty string, so the action always gets both fields.
        return ReferenceAction(featuredData.type, featuredData.carrouselName.orEmpty())
    }

    private fun bindProductCarousel(holder: ProductCarouselViewHolder, featuredData: FeaturedData, position: Int) {
        bindTitle(holder.tvTitle, featuredData)

        val products = featuredData.products
        // Built once per bind and shared by the see-more link and all product callbacks of this
        // section.
        val refAction = createRefAction(featuredData)
        // A carousel the API marks showSeeMore opens its whole list, in the style it names.
        holder.tvSeeMore?.visibility = if (featuredData.showSeeMore) View.VISIBLE else View.GONE
        holder.tvSeeMore?.setOnClickListener {
            AppUtil.goToSeeMoreFromCarousel(context, featuredData.id, featuredData.seeMoreStyle.orEmpty(), refAction, refScreen, null,
                ReferenceAction("product-list", featuredData.id.toString()))
        }
        val adapter = createProductCarouselAdapter(context, products, featuredData.appTemplate.orEmpty(), canShowSticker)
        adapter.listener = object : ProductCarouselAdapter.ProductCarouselListener {
            override fun onItemClick(view: View, product: Product) {
                // The index is the product's first position in this section's list.
                productListListener?.onProductItemClick(view, product, featuredData, products.indexOf(product), position, refAction, refScreen)
            }

            override fun onDownloadClick(view: View, product: Product, listId: Long) {
                // refAction goes both as the action and as the subscription action; only the
                // screen differs for the subscription, which gets refScreenForSubscription.
                productListListener?.onProductItemDownloadClick(view, product, listId, refAction, refScreen, refAction, refScreenForSubscription)
            }

            override fun onDeleteClick(view: View, product: Product) {
                productListListener?.onProductItemDeleteClick(view, product)
            }

            override fun onCancelClick(view: View, product: Product, listId: Long) {
                productListListener?.onProductItemCancelClick(view, product, listId)
            }

            override fun onAddToMyProductListClick(view: View, product: Product, listId: Long) {
                productListListener?.onProductItemAddToMyProductListClick(view, product, listId)
            }
        }
        // Replaces any adapter a recycled holder had, so the previous section's callbacks go with
        // it.
        holder.rvCarousel.adapter = adapter
    }

    private fun bindExchangeProducts(holder: ExchangeProductViewHolder, featuredData: FeaturedData, position: Int) {
        bindTitle(holder.tvTitle, featuredData)

        val products = featuredData.products
        val refAction = createRefAction(featuredData)
        // Only the product list and the listener reach this adapter; no type or template is
        // passed.
        val adapter = ExchangeProductCarouselAdapter(context, products)
        // Set before the pager creates its pages, which attach the click handlers.
        adapter.listener = object : ExchangeProductCarouselAdapter.ExchangeProductCarouselListener {
            override fun onItemClick(view: View, product: Product) {
                exchangeProductListListener?.onProductItemClick(view, product, featuredData, products.indexOf(product), position, refAction, refScreen)
            }

            override fun onItemExchangeClick(view: View, product: Product) {
                exchangeProductListListener?.onProductExchangeButtonClick(view, product, refAction, refScreen)
            }
        }
        holder.vpExchangeProducts.adapter = adapter
    }

    private fun bindVideo(holder: VideoViewHolder, item: FeaturedDataItem, position: Int) {
        val featuredData = item.featuredData
        bindTitle(holder.tvTitle, featuredData)

        // Safe to index because getItemViewType sends sections with no videos to the empty row.
        val video = featuredData.videos[0]
        if (video.width > 0 && video.height > 0) {
            val height = UIUtil.getScreenWidth() * video.height / video.width
            // Only the container is resized; a layout without one keeps its own height.
            holder.videoContainer?.let { it.layoutParams = it.layoutParams.apply { this.height = height.toInt() } }
        }

        // A row that is not playing shows the cover and the play button.
        if (holder !== playingVideoHolder) {
            holder.ivVideoCover?.visibility = View.VISIBLE
            changeVideoPlayerPlayButtonVisibility(true, holder.itemView)
            changeVideoPlayerButtonPlayBackVisibility(false, holder.itemView)
        }
        // Runs for every row; a row that does not hold the player gets the play icon and the
        // shared mute icon.
        changeVideoPlayerIconByState(holder.itemView)

        // Only the first video of the section is shown and reported.
        holder.ivVideoCover?.setOnClickListener {
            videoListListener?.onVideoItemClick(featuredData, 0, position)
        }
        holder.playerView?.setOnClickListener {
            // With the controls hidden, a tap brings them back; otherwise it opens the video.
            if (isChangeVisibleAllControls) {
                isChangeVisibleAllControls = false
                isChangeVisiblePause = false
                changeVideoPlayerMuteButtonVisibility(holder.itemView, true)
                changeVideoPlayerPlayButtonVisibility(true, holder.itemView)
            } else {
                videoListListener?.onVideoItemClick(featuredData, 0, position)
            }
        }
        holder.btVideoPlay?.setOnClickListener {
            val player = Application.getInstance().appData.videoPlayer
            // The player is toggled only when this row holds it. Any other row, or a null player,
            // goes through setMediaAndPreparePlayer, which returns early if AppData has no player.
            if (holder === playingVideoHolder && player != null) {
                if (player.isPlaying) player.pause() else player.play()
            } else {
                setMediaAndPreparePlayer(holder)
            }
        }
        holder.btVideoPlayBack?.setOnClickListener {
            // Replays from the start.
            item.videoProgress = 0L
            if (holder === playingVideoHolder) {
                Application.getInstance().appData.videoPlayer?.apply {
                    seekTo(0L)
                    play()
                }
            } else {
                setMediaAndPreparePlayer(holder)
            }
            changeVideoPlayerButtonPlayBackVisibility(false, holder.itemView)
        }
        holder.btVideoMute?.setOnClickListener {
            val appData = Application.getInstance().appData
            // The mute flag lives in AppData, so it applies to every video row and is kept across
            // detaching. Other rows pick up the new icon when next bound or detached.
            appData.videoPlayerIsMuted = !appData.videoPlayerIsMuted
            appData.videoPlayer?.volume = if (appData.videoPlayerIsMuted) 0f else 1f
            changeVideoPlayerIconByState(holder.itemView)
        }
    }

    /**
     * Attaches the app-wide player to the row and plays its video from where it stopped last.
     * Another row holding the player gives it up first, keeping its own position.
     */
    fun setMediaAndPreparePlayer(holder: VideoViewHolder) {
        // Reads the current position rather than the one from binding, so a row that moved still
        // plays its own item; a row with no position is ignored.
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val item = listData?.getOrNull(position) ?: return
        val video = item.featuredData.videos.firstOrNull() ?: return
        val appData = Application.getInstance().appData
        val player = appData.videoPlayer ?: return

        // The row already playing keeps going.
        if (holder === playingVideoHolder && appData.videoPlayerIsSet) return

        // Runs before the URL check, so tapping a row whose video has no URL still stops the row
        // that was playing and saves its position.
        playingVideoHolder?.let { detachPlayerAndSaveProgress(it) }

        if (video.videoUrl.isNullOrEmpty()) {
            Logger.e("[FeaturedDataAdapter : setMediaAndPreparePlayer] Video URL is invalid")
            return
        }

        // Removing before adding keeps the listener registered once, even when the same player is
        // prepared again.
        player.removeListener(videoPlayerListener)
        player.addListener(videoPlayerListener)
        player.setMediaItem(MediaItem.fromUri(video.videoUrl))
        // Seeks to the item's saved progress before prepare, so a resumed row starts where it
        // stopped.
        player.seekTo(item.videoProgress)
        player.volume = if (appData.videoPlayerIsMuted) 0f else 1f
        player.prepare()
        // Playback starts once the player is ready, which fires onIsPlayingChanged and schedules
        // the control hide.
        player.playWhenReady = true

        // The view gets the player only after it is set up, and the cover is then hidden so the
        // video surface shows.
        holder.playerView?.player = player
        holder.ivVideoCover?.visibility = View.GONE
        changeVideoPlayerButtonPlayBackVisibility(false, holder.itemView)

        // The flags are reset so the new playback starts with the controls counted as shown, and a
        // tap on the video opens it.
        playingVideoHolder = holder
        isChangeVisibleAllControls = false
        isChangeVisiblePause = false
        appData.videoPlayerIsSet = true
    }

    /**
     * Keeps the position on the row's item, so a later bind resumes there, and frees the player.
     */
    fun detachPlayerAndSaveProgress(holder: VideoViewHolder) {
        val appData = Application.getInstance().appData
        val player = appData.videoPlayer

        // Only the row that holds the player saves progress and releases it; any other holder just
        // gets its controls reset below.
        if (holder === playingVideoHolder && player != null) {
            val position = holder.bindingAdapterPosition
            // A row with no position loses its progress, but the player is still paused and
            // released.
            if (position != RecyclerView.NO_POSITION) {
                listData?.getOrNull(position)?.videoProgress = player.currentPosition
            }
            player.pause()
            player.removeListener(videoPlayerListener)
            playingVideoHolder = null
            appData.videoPlayerIsSet = false
        }

        // Cancels a pending hide, so it cannot fire on a row that no longer plays.
        videoControlsHandler.removeCallbacksAndMessages(null)
        // Unhooks the view from the player even when it was not the holder on record.
        holder.playerView?.player = null
        holder.ivVideoCover?.visibility = View.VISIBLE
        changeVideoPlayerMuteButtonVisibility(holder.itemView, true)
        changeVideoPlayerPlayButtonVisibility(true, holder.itemView)
        changeVideoPlayerIconByState(holder.itemView)
    }

    // region Video controls
    fun changeVideoPlayerMuteButtonVisibility(view: View?, visible: Boolean) {
        // Unlike the two helpers below, this one takes the view first and the flag second.
        view?.findViewById<View>(R.id.btVideoMute)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * These helpers look the button up by id under the given row view, and do nothing if the view
     * or button is missing.
     */
    fun changeVideoPlayerPlayButtonVisibility(visible: Boolean, view: View?) {
        view?.findViewById<View>(R.id.btVideoPlay)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun changeVideoPlayerButtonPlayBackVisibility(visible: Boolean, view: View?) {
        view?.findViewById<View>(R.id.btVideoPlayBack)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The play button shows pause while this row plays, and the mute button the current sound.
     */
    fun changeVideoPlayerIconByState(view: View?) {
        view ?: return
        val appData = Application.getInstance().appData
        // Comparing item views means only the row that holds the player can show the pause icon;
        // every other row shows play, even while the shared player runs.
        val isPlaying = playingVideoHolder?.itemView === view && appData.videoPlayer?.isPlaying == true

        // Uses the platform's built-in media and silent-mode drawables.
        view.findViewById<ImageButton>(R.id.btVideoPlay)?.setImageResource(
            if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        )
        view.findViewById<ImageButton>(R.id.btVideoMute)?.setImageResource(
            if (appData.videoPlayerIsMuted) android.R.drawable.ic_lock_silent_mode else android.R.drawable.ic_lock_silent_mode_off
        )
    }
    // endregion

    // region View holders
    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        /**
         * Non-null asserted, so a banner layout without vpBanners fails when the holder is
         * created.
         */
        val vpBanners: ViewPager = itemView.findViewById(R.id.vpBanners)!!
    }

    inner class BannerGridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        val rvBanners: RecyclerView = itemView.findViewById(R.id.rvBanners)!!

        init {
            // Set once per holder, since the layout manager survives rebinding.
            rvBanners.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
    }

    /**
     * A horizontal carousel by default; the kids screens lay it out as a grid instead.
     */
    open inner class ProductCarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        val rvCarousel: RecyclerView = itemView.findViewById(R.id.rvProducts)!!
        val tvSeeMore: TextView? = itemView.findViewById(R.id.tvSeeMore)

        init {
            rvCarousel.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        val videoContainer: View? = itemView.findViewById(R.id.videoContainer)
        val playerView: PlayerView? = itemView.findViewById(R.id.videoPlayerView)
        val ivVideoCover: ImageView? = itemView.findViewById(R.id.ivVideoCover)
        val btVideoPlay: ImageButton? = itemView.findViewById(R.id.btVideoPlay)
        val btVideoPlayBack: ImageButton? = itemView.findViewById(R.id.btVideoPlayBack)
        val btVideoMute: ImageButton? = itemView.findViewById(R.id.btVideoMute)
    }

    inner class ExchangeProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        /**
         * Also asserted, so the exchange layout must contain vpExchangeProducts.
         */
        val vpExchangeProducts: ViewPager = itemView.findViewById(R.id.vpExchangeProducts)!!
    }

    /**
     * Not inner, since it uses nothing from the adapter.
     */
    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    // endregion
}
