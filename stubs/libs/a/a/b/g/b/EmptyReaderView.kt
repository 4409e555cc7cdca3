// Part of the stand-in for the Telnetro reader's internal engine (the Telnetro engine is not served).
package a.a.b.g.b

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.FocusOnReadingPositionOptions
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.NavigationAction
import com.telnetro.readingsystem.base.PageProgressionTimeline
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData
import com.telnetro.readingsystem.base.PageProgressionTimelineType
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderView
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.ReaderViewGestureType
import com.telnetro.readingsystem.base.ReaderViewOptions
import com.telnetro.readingsystem.base.ReaderViewPageProgressionDirection
import com.telnetro.readingsystem.base.ReaderViewTransformManager
import com.telnetro.readingsystem.base.Renderer
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.TransformData
import com.telnetro.readingsystem.base.VisiblePageData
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
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The reader view of an engine with no renderer: it shows no document, so it is at the start and
 * the end at once, cannot navigate, and has no reading position or pages. Settings, renderers,
 * documents, annotation layers and listeners are kept as given; no event ever fires, as nothing
 * renders. Navigation answers through onError.
 */
internal class EmptyReaderView : ReaderView {

    override val activeNavigationAction: NavigationAction = NavigationAction.CURRENT
    override val activeGestureType: ReaderViewGestureType = ReaderViewGestureType.SWIPE_NAVIGATION
    override var activeRenderer: Renderer? = null
    override var allowedGestureTypes: List<ReaderViewGestureType> = ReaderViewGestureType.values().toList()
    override val annotationLayers: MutableList<ReaderViewAnnotationLayer<*>> = CopyOnWriteArrayList()
    override val atStart: Boolean = true
    override val atEnd: Boolean = true
    override val canPerformGoTo: Boolean = false
    override val canPerformPrevious: Boolean = false
    override val canPerformNext: Boolean = false
    override val offScreenContentRendering: Boolean = false
    override val transformManager: ReaderViewTransformManager = NoTransformManager
    override var contentSelectionEnabled: Boolean = true
    override var options: ReaderViewOptions = ReaderViewOptions()
    override var refreshOnResizeEnabled: Boolean = true
    override var responsiveRendererSelectionEnabled: Boolean = true
    override var scriptedContentDocumentEventHandlersEnabled: Boolean = false
    override val visibleContentRendering: Boolean = false
    override val pageProgressionDirection: ReaderViewPageProgressionDirection? = null
    override var syncMediaPlayer: SyncMediaPlayer? = null
    override val readingPosition: SimpleLocatorData? = null
    override val visibleRange: SimpleLocatorData? = null
    override val pageProgressionTimeline: PageProgressionTimeline = EmptyPageProgressionTimeline
    override val visiblePages: MutableList<VisiblePageData?> = CopyOnWriteArrayList()
    override val renderers: MutableList<Renderer?> = CopyOnWriteArrayList()
    override var readerDocuments: List<ReaderDocument?> = emptyList()

    private val activeRendererListeners = CopyOnWriteArrayList<OnActiveRendererChangedListener>()
    private val activeTransformListeners = CopyOnWriteArrayList<OnActiveTransformChangedListener>()
    private val activeGestureTypeListeners = CopyOnWriteArrayList<OnActiveGestureTypeChangedListener>()
    private val canPerformNavigationListeners = CopyOnWriteArrayList<OnCanPerformNavigationChangedListener>()
    private val navigationStateListeners = CopyOnWriteArrayList<OnNavigationStateChangedListener>()
    private val selectionListeners = CopyOnWriteArrayList<OnSelectionChangedListener>()
    private val visibleContentListeners = CopyOnWriteArrayList<OnVisibleContentChangedListener>()
    private val pageProgressionTimelineListeners = CopyOnWriteArrayList<OnPageProgressionTimelineEventListener>()
    private val readingPositionListeners = CopyOnWriteArrayList<OnReadingPositionChangedListener>()
    private val mouseListeners = CopyOnWriteArrayList<OnMouseEventListener>()
    private val pointerListeners = CopyOnWriteArrayList<OnPointerEventListener>()
    private val navigationIntentListeners = CopyOnWriteArrayList<OnNavigationIntentEventListener>()
    private val renderingStateListeners = CopyOnWriteArrayList<OnRenderingStateChangedListener>()

    /** The HTML shown for each state; with no renderer none of it is ever displayed. */
    private val stateContent = HashMap<String, String?>()
    private val customCss = CopyOnWriteArrayList<String>()
    private val margins = IntArray(4)

    override fun addOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener) { activeRendererListeners.add(listener) }
    override fun removeOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener) { activeRendererListeners.remove(listener) }
    override fun addOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener) { activeTransformListeners.add(listener) }
    override fun removeOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener) { activeTransformListeners.remove(listener) }
    override fun addOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener) { activeGestureTypeListeners.add(listener) }
    override fun removeOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener) { activeGestureTypeListeners.remove(listener) }
    override fun addOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener) { canPerformNavigationListeners.add(listener) }
    override fun removeOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener) { canPerformNavigationListeners.remove(listener) }
    override fun addOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener) { navigationStateListeners.add(listener) }
    override fun removeOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener) { navigationStateListeners.remove(listener) }
    override fun addOnSelectionChangedListener(listener: OnSelectionChangedListener) { selectionListeners.add(listener) }
    override fun removeOnSelectionChangedListener(listener: OnSelectionChangedListener) { selectionListeners.remove(listener) }
    override fun addOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener) { visibleContentListeners.add(listener) }
    override fun removeOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener) { visibleContentListeners.remove(listener) }
    override fun addOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener) { pageProgressionTimelineListeners.add(listener) }
    override fun removeOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener) { pageProgressionTimelineListeners.remove(listener) }
    override fun addOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener) { readingPositionListeners.add(listener) }
    override fun removeOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener) { readingPositionListeners.remove(listener) }
    override fun addOnMouseEventListener(listener: OnMouseEventListener) { mouseListeners.add(listener) }
    override fun removeOnMouseEngineEventListener(listener: OnMouseEventListener) { mouseListeners.remove(listener) }
    override fun addOnPointerEventListener(listener: OnPointerEventListener) { pointerListeners.add(listener) }
    override fun removeOnPointerEventListener(listener: OnPointerEventListener) { pointerListeners.remove(listener) }
    override fun addOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener) { navigationIntentListeners.add(listener) }
    override fun removeOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener) { navigationIntentListeners.remove(listener) }
    override fun addOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener) { renderingStateListeners.add(listener) }
    override fun removeOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener) { renderingStateListeners.remove(listener) }

    override fun setContentOnEmptyPage(html: String?) { stateContent["emptyPage"] = html }
    override fun setContentOnLicenseGracePeriodExpired(html: String?) { stateContent["licenseGracePeriodExpired"] = html }
    override fun setContentOnLoading(html: String?) { stateContent["loading"] = html }
    override fun setContentOnLoadError(html: String?, retryButtonText: String?) {
        stateContent["loadError"] = html
        stateContent["loadErrorRetryButton"] = retryButtonText
    }
    override fun setContentOnActiveRendererMissing(html: String?) { stateContent["activeRendererMissing"] = html }

    /** Nothing is shown, so nothing is selected. */
    override fun clearContentSelection() {
    }

    /** Nothing is laid out, so there is nothing to lay out again. */
    override fun refresh(force: Boolean) {
    }

    override fun focusOnReadingPosition(options: FocusOnReadingPositionOptions, onSuccess: () -> Unit, onError: (e: TelnetroException) -> Unit) =
        onError(noDocument())

    override fun goTo(locator: SimpleLocatorData, onSuccess: () -> Unit, onError: (e: TelnetroException) -> Unit) = onError(noDocument())

    override fun goToStart(onSuccess: () -> Unit, onError: (e: TelnetroException) -> Unit) = onError(noDocument())

    override fun next(onSuccess: () -> Unit, onError: (e: TelnetroException) -> Unit) = onError(noDocument())

    override fun previous(onSuccess: () -> Unit, onError: (e: TelnetroException) -> Unit) = onError(noDocument())

    override fun addCustomCss(css: String?) {
        css?.let { customCss.add(it) }
    }

    override fun addRenderer(renderer: Renderer, mediaQueryRule: String?) {
        renderers.add(renderer)
    }

    override fun removeRenderer(renderer: Renderer?) {
        renderers.remove(renderer)
        if (activeRenderer === renderer) activeRenderer = null
    }

    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        margins[0] = left
        margins[1] = top
        margins[2] = right
        margins[3] = bottom
    }

    override fun <T> createAnnotationLayer(): ReaderViewAnnotationLayer<T> =
        AnnotationLayer<T>().also { annotationLayers.add(it) }

    override fun destroyAnnotationLayer(readerViewAnnotationLayer: ReaderViewAnnotationLayer<*>) {
        val layer = readerViewAnnotationLayer as? AnnotationLayer<*>
        if (layer == null || layer.destroyed) throw ViewAnnotationLayerDestroyedException()
        layer.destroy()
        annotationLayers.remove(layer)
    }

    private fun noDocument() = TelnetroException(
        "The reader view has no document to show: the Telnetro reading engine is not part of this build.",
        errorType = "EngineUnavailable",
    )
}

/** The transform of a view that shows nothing: there is nothing to zoom or pan. */
private object NoTransformManager : ReaderViewTransformManager {
    override val canTransform: Boolean = false
    override val activeTransform: TransformData? = null

    override fun applyTransform(data: TransformData, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit) =
        onError(TelnetroException("Nothing is shown to transform.", errorType = "EngineUnavailable"))

    override fun zoomToEventPosition(data: MouseEngineEventData, zoom: Double, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit) =
        onError(TelnetroException("Nothing is shown to zoom.", errorType = "EngineUnavailable"))
}

/** The timeline of a view with no document: no pages, its visible range the empty start. */
private object EmptyPageProgressionTimeline : PageProgressionTimeline {
    private val start = PageProgressionTimelinePositionData(offset = 0.0, pageIndex = 0)

    override val timelineType: PageProgressionTimelineType = PageProgressionTimelineType.RENDERED_PAGES
    override val totalNumberOfPages: Int = 0
    override val visibleTimelineRange: PageProgressionTimelineRangeData = PageProgressionTimelineRangeData(end = start, start = start)

    override fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData, onSuccess: (SimpleLocatorData?) -> Unit, onError: (TelnetroException) -> Unit) =
        onSuccess(null)

    override fun fetchLocatorFromPageIndex(pageIndex: Int, onSuccess: (SimpleLocatorData?) -> Unit, onError: (TelnetroException) -> Unit) =
        onSuccess(null)

    override fun fetchPositionFromLocator(locator: SimpleLocatorData, onSuccess: (PageProgressionTimelinePositionData?) -> Unit, onError: (TelnetroException) -> Unit) =
        onSuccess(null)
}
