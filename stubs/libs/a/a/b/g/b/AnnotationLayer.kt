// Part of the stand-in for the Telnetro reader's internal engine (the Telnetro engine is not served).
package a.a.b.g.b

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayerOptions
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.exception.ViewAnnotationDestroyedException
import com.telnetro.readingsystem.exception.ViewAnnotationLayerDestroyedException
import com.telnetro.readingsystem.listener.OnAnnotationClickListener
import com.telnetro.readingsystem.listener.OnAnnotationContextMenuListener
import com.telnetro.readingsystem.listener.OnAnnotationIntersectsVisibleRangeChangedListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * An annotation layer kept in memory. Its annotations are never on screen (nothing renders), so
 * none intersects the visible range and no listener fires. Once destroyed, changing the layer
 * throws [ViewAnnotationLayerDestroyedException].
 */
internal class AnnotationLayer<T> : ReaderViewAnnotationLayer<T> {

    override var options: ReaderViewAnnotationLayerOptions = ReaderViewAnnotationLayerOptions()
        set(value) {
            checkAlive()
            field = value
        }

    override var defaultAnnotationOptions: ReaderViewAnnotationOptions = ReaderViewAnnotationOptions()
        set(value) {
            checkAlive()
            field = value
        }

    override var destroyed: Boolean = false
        private set

    override var visible: Boolean = true
        set(value) {
            checkAlive()
            field = value
        }

    override val annotations: MutableList<ReaderViewAnnotation<T>> = CopyOnWriteArrayList()

    private val clickListeners = CopyOnWriteArrayList<OnAnnotationClickListener<T>>()
    private val contextMenuListeners = CopyOnWriteArrayList<OnAnnotationContextMenuListener<T>>()
    private val visibleRangeListeners = CopyOnWriteArrayList<OnAnnotationIntersectsVisibleRangeChangedListener<T>>()

    override fun addOnAnnotationClickListener(listener: OnAnnotationClickListener<T>) { clickListeners.add(listener) }
    override fun removeOnAnnotationClickListener(listener: OnAnnotationClickListener<T>) { clickListeners.remove(listener) }
    override fun addOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener<T>) { contextMenuListeners.add(listener) }
    override fun removeOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener<T>) { contextMenuListeners.remove(listener) }
    override fun addOnAnnotationIntersectsVisibleRangeChangedListener(listener: OnAnnotationIntersectsVisibleRangeChangedListener<T>) { visibleRangeListeners.add(listener) }
    override fun removeOnAnnotationIntersectsVisibleRangeChangedListener(listener: OnAnnotationIntersectsVisibleRangeChangedListener<T>) { visibleRangeListeners.remove(listener) }

    override fun createAnnotations(locators: MutableList<SimpleLocatorData>): MutableList<ReaderViewAnnotation<T>> =
        locators.mapTo(ArrayList()) { createAnnotation(it) }

    @Suppress("UNCHECKED_CAST")
    override fun createAnnotation(locator: SimpleLocatorData, customData: T?): ReaderViewAnnotation<T> {
        checkAlive()
        // Without custom data the annotation holds null, as the layer's T may be nullable.
        return Annotation(locator, defaultAnnotationOptions, customData as T).also { annotations.add(it) }
    }

    override fun destroyAnnotation(annotation: ReaderViewAnnotation<T>) {
        checkAlive()
        if (annotations.remove(annotation)) (annotation as? Annotation<T>)?.destroyed = true
    }

    override fun destroyAllAnnotations() {
        checkAlive()
        annotations.forEach { (it as? Annotation<T>)?.destroyed = true }
        annotations.clear()
    }

    /** Destroys the layer and its annotations; called by the reader view that made it. */
    fun destroy() {
        annotations.forEach { (it as? Annotation<T>)?.destroyed = true }
        annotations.clear()
        destroyed = true
    }

    private fun checkAlive() {
        if (destroyed) throw ViewAnnotationLayerDestroyedException()
    }

    /** An annotation of this layer; changing its options after it was destroyed throws. */
    private class Annotation<T>(
        override val locator: SimpleLocatorData,
        options: ReaderViewAnnotationOptions,
        override var customData: T,
    ) : ReaderViewAnnotation<T> {
        override var destroyed: Boolean = false
        override val intersectsVisibleRange: Boolean = false
        override var options: ReaderViewAnnotationOptions = options
            set(value) {
                if (destroyed) throw ViewAnnotationDestroyedException()
                field = value
            }
    }
}
