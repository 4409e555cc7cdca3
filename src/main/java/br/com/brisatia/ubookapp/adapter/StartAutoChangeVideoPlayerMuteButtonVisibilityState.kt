/*
 * Passes false to the mute visibility setter only when isChangeVisibleAllControls is set, then
 * always sets isChangeVisiblePause.
 */
package br.com.brisatia.ubookapp.adapter

import android.view.View

internal fun startAutoChangeVideoPlayerMuteButtonVisibilityState(
        adapter: FeaturedDataAdapter,
        view: View?
) {
    if (adapter.isChangeVisibleAllControls) {
        adapter.changeVideoPlayerMuteButtonVisibility(view, false)
    }
    adapter.isChangeVisiblePause = true
}
