// Stand-in for Readium's org.readium.r2.navigator.epub.EpubNavigatorFragment (Readium is not
// served): a plain view that shows the text of the current resource of the reading order and keeps
// the reading position among the resources.
package org.readium.r2.navigator.epub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.navigator.OverflowableNavigator
import org.readium.r2.navigator.input.InputListener
import org.readium.r2.navigator.input.TapEvent
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.positions
import org.readium.r2.shared.util.AbsoluteUrl
import org.readium.r2.shared.util.Url

/**
 * The navigator of an EPUB publication. Each resource of the reading order counts as one page,
 * shown as its plain text in the preferences' colours and font scale.
 */
class EpubNavigatorFragment internal constructor(
    private val publication: Publication?,
    initialLocator: Locator?,
    private var preferences: EpubPreferences,
    private val listener: Listener?,
    private val paginationListener: PaginationListener?
) : Fragment(), OverflowableNavigator {

    /**
     * Told about links that leave the publication.
     */
    interface Listener {
        fun onExternalLinkActivated(url: AbsoluteUrl) {}
    }

    /**
     * Told when the shown page changes and when a resource has loaded.
     */
    interface PaginationListener {
        fun onPageChanged(pageIndex: Int, totalPages: Int, locator: Locator) {}
        fun onPageLoaded() {}
    }

    private val positionList: List<Locator> =
        publication?.let { kotlinx.coroutines.runBlocking { it.positions() } } ?: emptyList()

    private val locatorFlow = MutableStateFlow(
        initialLocator ?: positionList.firstOrNull() ?: Locator(Url("about:blank")!!)
    )

    override val currentLocator: StateFlow<Locator> get() = locatorFlow

    private val inputListeners = mutableListOf<InputListener>()

    /** The view the publication is shown in. */
    override val publicationView: View get() = requireView()

    fun addInputListener(listener: InputListener) {
        inputListeners.add(listener)
    }

    private var textView: TextView? = null

    fun submitPreferences(preferences: EpubPreferences) {
        this.preferences = preferences
        preferences.backgroundColor?.let { view?.setBackgroundColor(it.int) }
        applyPreferences()
    }

    private fun applyPreferences() {
        textView?.let { text ->
            preferences.textColor?.let { text.setTextColor(it.int) }
            text.textSize = (BASE_TEXT_SIZE * (preferences.fontSize ?: 1.0)).toFloat()
        }
    }

    /** The text of the current resource: the body of its XHTML without the markup. */
    private fun showCurrentResource() {
        val resource = publication?.get(locatorFlow.value.href) ?: return
        val bytes = kotlinx.coroutines.runBlocking { resource.read() }
        val html = (bytes as? org.readium.r2.shared.util.Try.Success)?.value?.toString(Charsets.UTF_8) ?: return
        val body = html.substringAfter("<body", html).substringAfter('>').substringBefore("</body>")
        val text = android.text.Html.fromHtml(body, android.text.Html.FROM_HTML_MODE_COMPACT).toString().trim()
        textView?.text = text
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            preferences.backgroundColor?.let { setBackgroundColor(it.int) }
            textView = TextView(inflater.context).also {
                val padding = (16 * resources.displayMetrics.density).toInt()
                it.setPadding(padding, padding, padding, padding)
                addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            }
            applyPreferences()
            setOnTouchListener { v, event ->
                if (event.action == android.view.MotionEvent.ACTION_UP) {
                    val tap = TapEvent(android.graphics.PointF(event.x, event.y))
                    inputListeners.any { it.onTap(tap) }
                    v.performClick()
                }
                true
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A resource loads after the fragment is added, as a web view's page would: the listeners
        // hear of it once the adding is done.
        view.post {
            // This runs once per view, whereas the library calls onPageLoaded each time a resource
            // finishes loading.
            paginationListener?.onPageLoaded()
            notifyPageChanged()
        }
    }

    override fun go(locator: Locator, animated: Boolean): Boolean {
        val page = positionList.indexOfFirst { it.href == locator.href }
        if (page < 0 && positionList.isNotEmpty()) return false
        // Only the position is filled in, and any progression stays as the caller gave it, whereas
        // the library's navigator reports its own progression values in currentLocator.
        val position = locator.locations.position ?: (page + 1)
        locatorFlow.value = locator.copy(locations = locator.locations.copy(position = position))
        notifyPageChanged()
        return true
    }

    override fun go(link: Link, animated: Boolean): Boolean =
        publication?.locatorFromLink(link)?.let { go(it, animated) } ?: false

    /**
     * The animated flag is ignored in both directions, and the new resource replaces the old one
     * at once.
     */
    override fun goForward(animated: Boolean): Boolean = goToPage(currentPage() + 1)

    override fun goBackward(animated: Boolean): Boolean = goToPage(currentPage() - 1)

    private fun currentPage(): Int = positionList.indexOfFirst { it.href == locatorFlow.value.href }

    private fun goToPage(page: Int): Boolean {
        if (page !in positionList.indices) return false
        locatorFlow.value = positionList[page]
        notifyPageChanged()
        return true
    }

    private fun notifyPageChanged() {
        showCurrentResource()
        val page = currentPage().coerceAtLeast(0)
        // Here pageIndex is the resource's index among the positions and totalPages is their
        // count, whereas the library reports the page within the current resource and that
        // resource's page count.
        paginationListener?.onPageChanged(page, positionList.size, locatorFlow.value)
    }

    companion object {
        /** The text size, in sp, at font scale 1.0. */
        private const val BASE_TEXT_SIZE = 16.0

        /**
         * A factory for restoring the fragment before the publication is open again; the
         * restored navigator shows nothing.
         */
        fun createDummyFactory(): FragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == EpubNavigatorFragment::class.java.name) {
                    EpubNavigatorFragment(null, null, EpubPreferences(), null, null)
                } else {
                    super.instantiate(classLoader, className)
                }
        }
    }
}
