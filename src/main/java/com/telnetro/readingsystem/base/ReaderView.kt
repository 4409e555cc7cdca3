package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.ViewAnnotationLayerDestroyedException
import com.telnetro.readingsystem.listener.OnActiveGestureTypeChangedListener
import com.telnetro.readingsystem.listener.OnActiveRendererChangedListener
import com.telnetro.readingsystem.listener.OnActiveTransformChangedListener
import com.telnetro.readingsystem.listener.OnCanPerformNavigationChangedListener
import com.telnetro.readingsystem.listener.OnMouseEventListener
import com.telnetro.readingsystem.listener.OnNavigationIntentEventListener
import com.telnetro.readingsystem.listener.OnNavigationStateChangedListener
import com.telnetro.readingsystem.listener.OnPageProgressionTimelineEventListener
import com.telnetro.readingsystem.listener.OnPointerEventListener
import com.telnetro.readingsystem.listener.OnReadingPositionChangedListener
import com.telnetro.readingsystem.listener.OnRenderingStateChangedListener
import com.telnetro.readingsystem.listener.OnSelectionChangedListener
import com.telnetro.readingsystem.listener.OnVisibleContentChangedListener

/**
 * The ReaderView is used to display content.
 */
interface ReaderView {

    /**
     * Returns the current navigation action.
     */
    val activeNavigationAction: NavigationAction

    /**
     * Returns the currently active gesture type.
     */
    val activeGestureType: ReaderViewGestureType

    /**
     * Returns the currently active renderer.
     */
    var activeRenderer: Renderer?

    /**
     * Defines what gesture types will be allowed for the end user. If retrieved, it will return the allowed gesture
     * types, which is never `null`.
     */
    var allowedGestureTypes: List<ReaderViewGestureType>

    /**
     * Returns all created annotation layers.
     */
    val annotationLayers: MutableList<ReaderViewAnnotationLayer<*>>

    /**
     * A boolean specifying if the view is currently at the start of the content.
     */
    val atStart: Boolean

    /**
     * A boolean specifying if the view is currently at the end of the content.
     */
    val atEnd: Boolean

    /**
     * A boolean specifying if a call to `goTo()` can be done.
     */
    val canPerformGoTo: Boolean

    /**
     * A boolean specifying if a call to `previous()` can be done.
     */
    val canPerformPrevious: Boolean

    /**
     * A boolean specifying if a call to `next()` can be done.
     */
    val canPerformNext: Boolean

    /**
     * Returns whether an off-screen rendering is currently being performed.
     */
    val offScreenContentRendering: Boolean

    /**
     * Returns an object containing properties that can be used to modify the default transform behavior.
     */
    val transformManager: ReaderViewTransformManager

    /**
     * Defines if the end user can select content in the view.
     */
    var contentSelectionEnabled: Boolean

    /**
     * Returns the reader view options.
     */
    var options: ReaderViewOptions

    /**
     * A boolean specifying if the reader view will refresh its content when it has been resized.
     */
    var refreshOnResizeEnabled: Boolean

    /**
     * A boolean specifying if the reader view should perform responsive renderer selection when it is resized.
     */
    var responsiveRendererSelectionEnabled: Boolean

    /**
     * A boolean specifying if scripted event handlers should be honored in the content documents.
     */
    var scriptedContentDocumentEventHandlersEnabled: Boolean

    /**
     * Returns whether visible content rendering is currently being performed.
     */
    val visibleContentRendering: Boolean

    /**
     * Returns the currently active page progression direction.
     */
    val pageProgressionDirection: ReaderViewPageProgressionDirection?

    /**
     * The sync media player attached to this reader view.
     */
    var syncMediaPlayer: SyncMediaPlayer?

    /**
     * Returns the reading position of this reader view instance.
     */
    val readingPosition: SimpleLocatorData?

    /**
     * Returns the current visible range which represents the span of the visible content.
     */
    val visibleRange: SimpleLocatorData?

    /**
     * Returns the current page progression timeline.
     */
    val pageProgressionTimeline: PageProgressionTimeline

    /**
     * Returns the visible pages including some data that describes the respective page.
     */
    val visiblePages: MutableList<VisiblePageData?>

    /**
     * All renderers added to the reader view.
     */
    val renderers: MutableList<Renderer?>

    /**
     * The assigned reader documents.
     */
    var readerDocuments: List<ReaderDocument?>

    /**
     * Add a listener triggered when the value of `activeRenderer` on reader view instance changes.
     */
    public fun addOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener)

    /**
     * Remove a listener triggered when the value of `activeRenderer` on reader view instance changes.
     */
    public fun removeOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener)

    /**
     * Add a listener triggered when the active transform on the reader view instance changes with regards to size and
     * rotation.
     */
    public fun addOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener)

    /**
     * Remove a listener previously added with `addOnActiveTransformChangedListener()`.
     */
    public fun removeOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener)

    /**
     * Add a listener triggered when the active gesture type changes when a gesture is made by the end user.
     */
    public fun addOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener)

    /**
     * Remove a listener triggered when the active gesture type changes when a gesture is made by the end user.
     */
    public fun removeOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener)

    /**
     * Add a listener triggered when it becomes possible or impossible to navigate within this reader view.
     */
    public fun addOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener)

    /**
     * Remove a listener previously added with `addOnCanPerformNavigationChangedListener()`.
     */
    public fun removeOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener)

    /**
     * Add a listener triggered when the navigation state changes.
     */
    public fun addOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener)

    /**
     * Remove a listener previously added with `addOnNavigationStateChangedListener()`.
     */
    public fun removeOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener)

    /**
     * Add a listener triggered when the content selection changes.
     */
    public fun addOnSelectionChangedListener(listener: OnSelectionChangedListener)

    /**
     * Remove a listener previously added with `addOnSelectionChangedListener()`.
     */
    public fun removeOnSelectionChangedListener(listener: OnSelectionChangedListener)

    /**
     * Add a listener triggered when the content displayed in the view scrolls or navigates. This listener can be used
     * to determine what content the end user is viewing.
     */
    public fun addOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener)

    /**
     * Remove a listener previously added with `addOnVisibleContentChangedListener()`.
     */
    public fun removeOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener)

    /**
     * Add a listener triggered when the timeline containing reading progress data has changed.
     */
    public fun addOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener)

    /**
     * Remove a listener previously added with `addOnPageProgressionTimelineEventListener()`.
     */
    public fun removeOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener)

    /**
     * Add a listener triggered when the current reading position in this reader view instance changes.
     */
    public fun addOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener)

    /**
     * Remove a listener previously added with `addOnReadingPositionChangedListener()`.
     */
    public fun removeOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener)

    /**
     * Add a listener triggered when a mouse event occurs.
     */
    public fun addOnMouseEventListener(listener: OnMouseEventListener)

    /**
     * Remove a listener previously added with `addOnMouseEventListener()`.
     */
    public fun removeOnMouseEngineEventListener(listener: OnMouseEventListener)

    /**
     * Add a listener triggered when a pointer event occurs.
     */
    public fun addOnPointerEventListener(listener: OnPointerEventListener)

    /**
     * Remove a listener previously added with `addOnPointerEventListener()`.
     */
    public fun removeOnPointerEventListener(listener: OnPointerEventListener)

    /**
     * Add the listener triggered when a content item requests a navigation.
     */
    public fun addOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener)

    /**
     * Remove a listener previously added with `addOnNavigationIntentEventListener()`.
     */
    public fun removeOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener)

    /**
     * Add a listener triggered when the rendering state changes. This can be used to determine if the view is in an
     * idle state.
     */
    public fun addOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener)

    /**
     * Remove a listener previously added with `addOnRenderingStateChangedListener()`.
     */
    public fun removeOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener)

    /**
     * Set the content shown when the page is empty.
     */
    public fun setContentOnEmptyPage(html: String?)

    /**
     * Set the content shown when the license grace period has expired.
     */
    public fun setContentOnLicenseGracePeriodExpired(html: String?)

    /**
     * Set the content shown while loading.
     */
    public fun setContentOnLoading(html: String?)

    /**
     * Set the content shown when loading failed, together with the text of a retry button.
     */
    public fun setContentOnLoadError(html: String?, retryButtonText: String?)

    /**
     * Set the content shown when there is no active renderer.
     */
    public fun setContentOnActiveRendererMissing(html: String?)

    /**
     * Clear the current content selection.
     */
    public fun clearContentSelection()

    /**
     * Refresh the content.
     */
    public fun refresh(force: Boolean = false)

    /**
     * Focus on content corresponding to a specific reading position, typically represented by a locator. The options
     * are used to configure the result.
     */
    public fun focusOnReadingPosition(options: FocusOnReadingPositionOptions, onSuccess: (() -> Unit) = {}, onError: ((e: TelnetroException) -> Unit) = {})

    /**
     * Navigates to a specified location within the readers view. Can be used to navigate to a specific locator.
     */
    public fun goTo(locator: SimpleLocatorData, onSuccess: (() -> Unit) = {}, onError: ((e: TelnetroException) -> Unit) = {})

    /**
     * Navigates to the start of the reading order.
     */
    public fun goToStart(onSuccess: (() -> Unit) = {}, onError: ((e: TelnetroException) -> Unit) = {})

    /**
     * Navigates to the next page (or scroll step) for the reader view.
     */
    public fun next(onSuccess: (() -> Unit) = {}, onError: ((e: TelnetroException) -> Unit) = {})

    /**
     * Navigates to the previous page (or scroll step) for the reader view.
     */
    public fun previous(onSuccess: (() -> Unit) = {}, onError: ((e: TelnetroException) -> Unit) = {})

    /**
     * Add custom CSS to the reader view.
     */
    public fun addCustomCss(css: String?)

    /**
     * Add a renderer with an optional rule.
     */
    public fun addRenderer(renderer: Renderer, mediaQueryRule: String? = null)

    /**
     * Remove a renderer from the collection.
     */
    public fun removeRenderer(renderer: Renderer?)

    /**
     * Set new margins for the reader view. Default margins are 0, 0, 0, 0.
     */
    public fun setMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0)

    /**
     * Creates an annotation layer, used to display annotations on the content.
     */
    public fun <T> createAnnotationLayer(): ReaderViewAnnotationLayer<T>

    /**
     * Destroys an existing annotation layer.
     */
    @Throws(ViewAnnotationLayerDestroyedException::class)
    public fun destroyAnnotationLayer(readerViewAnnotationLayer: ReaderViewAnnotationLayer<*>)
}
