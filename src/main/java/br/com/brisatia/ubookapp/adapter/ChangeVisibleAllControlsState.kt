/*
 * Calls the adapter's mute, play and playback visibility setters with false and refreshes the
 * player icon, then sets isChangeVisibleAllControls, which
 * startAutoChangeVideoPlayerMuteButtonVisibilityState checks.
 */
package br.com.brisatia.ubookapp.adapter

import android.view.View

internal fun changeVisibleAllControlsState(adapter: FeaturedDataAdapter, view: View?) {
    adapter.changeVideoPlayerMuteButtonVisibility(view, false)
    adapter.changeVideoPlayerPlayButtonVisibility(false, view)
    adapter.changeVideoPlayerIconByState(view)
    adapter.changeVideoPlayerButtonPlayBackVisibility(false, view)
    adapter.isChangeVisibleAllControls = true
}
