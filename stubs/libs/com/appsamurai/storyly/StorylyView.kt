// Stand-in for the stories SDK's StorylyView (the SDK's story bar and viewer are not in the repository).
package com.appsamurai.storyly

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The story bar. This build has no stories service or story renderer, so once initialized the bar
 * reports a load with no story groups (on the UI thread, after the caller's setup has run) and
 * shows nothing; no story is ever opened.
 */
class StorylyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private var storylyInit: StorylyInit? = null
    private var storylyListener: StorylyListener? = null

    /** Starts loading the stories of [storylyInit]'s token; the result goes to the listener. */
    fun setStorylyInit(storylyInit: StorylyInit) {
        this.storylyInit = storylyInit
        // Posted, so a listener set right after this call still hears the result.
        post { storylyListener?.storylyLoaded(this, emptyList(), StorylyDataSource.Local) }
    }

    fun setStorylyListener(storylyListener: StorylyListener) {
        this.storylyListener = storylyListener
    }

    /** Closes the open story; none is ever open here. */
    fun closeStory() {
    }
}
