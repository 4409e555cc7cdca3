package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.ViewAnnotationDestroyedException

/**
 * An interface that represents an annotation created in a `ReaderViewAnnotationLayer` instance.
 */
interface ReaderViewAnnotation<T> {

    /**
     * Returns the destroyed state, i.e. whether this annotation has been destroyed.
     */
    val destroyed: Boolean

    /**
     * Returns the locator of the annotation. This can be used to determine which content the annotation refers to.
     */
    val locator: SimpleLocatorData

    /**
     * Whether this annotation intersects the current visible range, i.e. if the content this annotation refers to is
     * currently visible within the view.
     */
    val intersectsVisibleRange: Boolean

    /**
     * The current annotation display options.
     */
    @set:Throws(ViewAnnotationDestroyedException::class)
    var options: ReaderViewAnnotationOptions

    /**
     * The custom data of this annotation.
     */
    var customData: T
}
