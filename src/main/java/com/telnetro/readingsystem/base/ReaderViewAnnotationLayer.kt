package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.ViewAnnotationLayerDestroyedException
import com.telnetro.readingsystem.listener.OnAnnotationClickListener
import com.telnetro.readingsystem.listener.OnAnnotationContextMenuListener
import com.telnetro.readingsystem.listener.OnAnnotationIntersectsVisibleRangeChangedListener

/**
 * An annotation layer instance, used to display annotations on the content.
 */
interface ReaderViewAnnotationLayer<T> {

    /**
     * The annotation layers options.
     */
    @set:Throws(ViewAnnotationLayerDestroyedException::class)
    var options: ReaderViewAnnotationLayerOptions

    /**
     * The default annotation options for this annotation layer
     */
    @set:Throws(ViewAnnotationLayerDestroyedException::class)
    var defaultAnnotationOptions: ReaderViewAnnotationOptions

    /**
     * Whether this layer has been destroyed.
     */
    val destroyed: Boolean

    /**
     * Whether this layer is visible.
     */
    @set:Throws(ViewAnnotationLayerDestroyedException::class)
    var visible: Boolean

    /**
     * Returns all existing annotations in this layer.
     */
    val annotations: MutableList<ReaderViewAnnotation<T>>

    /**
     * Adds a listener triggered when an annotation has been clicked.
     */
    public fun addOnAnnotationClickListener(listener: OnAnnotationClickListener<T>)

    /**
     * Remove a listener previously added with `addOnAnnotationClickListener()`.
     */
    public fun removeOnAnnotationClickListener(listener: OnAnnotationClickListener<T>)

    /**
     * Adds a listener triggered when the user attempts to open a context menu on an annotation.
     */
    public fun addOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener<T>)

    /**
     * Remove a listener previously added with `addOnAnnotationContextMenuListener()`.
     */
    public fun removeOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener<T>)

    /**
     * Adds a listener triggered when the `intersectsVisibleRange` value of an annotation has changed.
     * This change implies that the annotation has come into and/or gone out of the current visible range.
     */
    public fun addOnAnnotationIntersectsVisibleRangeChangedListener(listener: OnAnnotationIntersectsVisibleRangeChangedListener<T>)

    /**
     * Remove a listener previously added with `addOnAnnotationIntersectsVisibleRangeChangedListener()`.
     */
    public fun removeOnAnnotationIntersectsVisibleRangeChangedListener(listener: OnAnnotationIntersectsVisibleRangeChangedListener<T>)

    /**
     * Creates a batch of annotations from a list of locators.
     */
    public fun createAnnotations(locators: MutableList<SimpleLocatorData>): MutableList<ReaderViewAnnotation<T>>

    /**
     * Creates an annotation from a locator.
     */
    @Throws(ViewAnnotationLayerDestroyedException::class)
    public fun createAnnotation(locator: SimpleLocatorData, customData: T? = null): ReaderViewAnnotation<T>

    /**
     * Destroys an existing annotation on the annotation layer.
     */
    public fun destroyAnnotation(annotation: ReaderViewAnnotation<T>)

    /**
     * Destroys all existing annotations on the annotation layer.
     */
    @Throws(ViewAnnotationLayerDestroyedException::class)
    public fun destroyAllAnnotations()
}
