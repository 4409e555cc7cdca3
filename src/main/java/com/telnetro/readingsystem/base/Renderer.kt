/*
 * Describes the renderer kinds a reader view can use, each carrying its own options type and an
 * id. Assigning new options makes the observable delegate build a fresh RendererConfiguration with
 * the same id and pass it to onOptionsSet. A holder that sets that callback therefore learns of
 * every change, while configuration rebuilds the same value on demand.
 */
package com.telnetro.readingsystem.base

import com.telnetro.nativebridge.message.view.RendererConfiguration
import com.telnetro.readingsystem.renderer.FlipBookRendererOptions
import com.telnetro.readingsystem.renderer.SinglePageSwipeRendererOptions
import com.telnetro.readingsystem.renderer.SpreadSwipeRendererOptions
import com.telnetro.readingsystem.renderer.StackRendererOptions
import kotlin.properties.Delegates

/**
 * Each new Renderer reads and increments this counter, so ids start at 1 and rise in creation
 * order; the first two renderers get 1 and 2.
 */
private var nextRendererId = 1

sealed class Renderer {

    internal abstract val configuration: RendererConfiguration
    /**
     * Stays null until it is set internally, and options changes made while it is null are not
     * reported to anyone.
     */
    internal var onOptionsSet: ((configuration: RendererConfiguration) -> Unit)? = null
    internal val id = nextRendererId++

    class Stack(options: StackRendererOptions) : Renderer() {
        override val configuration: RendererConfiguration
            get() = RendererConfiguration.Stack(this.id, this.options)

        var options: StackRendererOptions by Delegates.observable(options) { _, _, newValue ->
            onOptionsSet?.invoke(RendererConfiguration.Stack(this.id, newValue))
        }
    }

    class FlipBook(options: FlipBookRendererOptions) : Renderer() {
        override val configuration: RendererConfiguration
            get() = RendererConfiguration.FlipBook(this.id, this.options)

        var options: FlipBookRendererOptions by Delegates.observable(options) { _, _, newValue ->
            onOptionsSet?.invoke(RendererConfiguration.FlipBook(this.id, newValue))
        }
    }

    class SinglePageSwipe(options: SinglePageSwipeRendererOptions) : Renderer() {
        override val configuration: RendererConfiguration
            get() = RendererConfiguration.SinglePageSwipe(this.id, this.options)

        var options: SinglePageSwipeRendererOptions by Delegates.observable(options) { _, _, newValue ->
            onOptionsSet?.invoke(RendererConfiguration.SinglePageSwipe(this.id, newValue))
        }
    }

    class SpreadSwipe(options: SpreadSwipeRendererOptions) : Renderer() {
        override val configuration: RendererConfiguration
            get() = RendererConfiguration.SpreadSwipe(this.id, this.options)

        var options: SpreadSwipeRendererOptions by Delegates.observable(options) { _, _, newValue ->
            onOptionsSet?.invoke(RendererConfiguration.SpreadSwipe(this.id, newValue))
        }
    }

}
