/*
 * Shows an ad from a story layer and reports when it has loaded. bindLayerItem takes the ad view
 * from the layer content, routes its action clicks to the user-action callback, and schedules a
 * load on the main thread. loadAd passes the load's result code to onAdReady. layoutImage sizes
 * the layer and places the ad view inside it. pause, resume and resumeAd pass through to the ad
 * view, and reset cancels the pending load and drops the ad view.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.appsamurai.storyly.ad.StorylyAdView
import com.appsamurai.storyly.data.LayerItem
import com.appsamurai.storyly.data.StorylyLayer2
import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.util.ui.ViewAccessibility
import kotlin.math.roundToInt

internal class AdLayerView(context: Context) : LayerItemView(context), LayerContract {

    override lateinit var onUserActionClicked: (
        layerItem: LayerItem,
        actionUrl: String,
        productItems: List<STRProductItem>?,
    ) -> Unit

    private lateinit var storylyLayer: StorylyLayer2

    private var adView: StorylyAdView? = null

    private val loadHandler = Handler(Looper.getMainLooper())

    /**
     * Must be assigned before the delayed load runs; otherwise the lateinit access throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var onAdReady: (Int) -> Unit

    override fun pause() {
        adView?.pause()
    }

    override fun reset() {
        super.reset()
        // Cancels a pending delayed load, so onAdReady cannot fire for a layer that has already
        // been cleared.
        loadHandler.removeCallbacksAndMessages(null)
        removeAllViews()
        adView?.setOnActionClicked(null)
        adView?.reset()
        adView = null
    }

    override fun resume() {
        adView?.resume()
    }

    override fun resumeAd() {
        adView?.resume()
    }

    fun setLayers(layers: Map<String, View>) {
        adView?.setLayers(layers = layers)
    }

    private fun loadAd(adLayer: AdLayerView) {
        // If there is no ad view, or load gives null, 7000 is reported instead.
        val adError = adView?.load()?.toInt() ?: 7000
        adLayer.onAdReady(adError)
    }

    override fun layoutImage(safeFrame: SafeFrame) {
        adView?.also { adView ->
            val safeFrameWidth: Float = safeFrame.width()
            val safeFrameHeight: Float = safeFrame.height()
            // Width and height are percentages of the safe frame; for example, a 1080-wide frame
            // with width 50 gives 540 pixels.
            val layoutParams = FrameLayout.LayoutParams(
                (safeFrameWidth * (storylyLayerItem.width / 100f)).roundToInt(),
                (safeFrameHeight * (storylyLayerItem.height / 100f)).roundToInt()
            ).apply {
                marginStart = storylyLayerItem.position.x
                topMargin = storylyLayerItem.position.y
            }
            this.layoutParams = layoutParams
            // Measures with both specs set to 0, which is MeasureSpec UNSPECIFIED.
            measure(0, 0)

            ViewAccessibility.layoutAccessibilityView(
                this,
                adView,
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            )
        }
    }

    fun bindLayerItem(layerItem: LayerItem) {
        (layerItem.content as? StorylyLayer2)?.let {
            storylyLayer = it
            storylyLayerItem = layerItem

            // This stays null when the content has no ad view; layoutImage then does nothing, and
            // the load reports 7000.
            adView = storylyLayer.adView?.apply {
                setOnActionClicked {
                    sendUserAction(layerItem, null)
                }
            }

            onLayerLoad()

            // Loads the ad after a short delay
            loadHandler.removeCallbacksAndMessages(null)
            loadHandler.postDelayed(
                {
                    // This runs 200 ms later on the main thread. A reset or a new bind in between
                    // cancels it.
                    loadAd(this@AdLayerView)
                },
                200
            )
        }
    }
}
