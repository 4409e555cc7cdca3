/*
 * Provides a base fragment whose lifecycle callbacks drive overridable hooks for layout,
 * arguments, data loading and toolbar setup. onCreate hands either the arguments bundle or the
 * saved state to onGetArguments and records the screen orientation. onCreateView inflates the
 * layout from getFragmentLayout and then runs createAll, bindAll and layoutAll in that order. Each
 * onResume sends a screen-view analytics event, updates the player bar and runs the cache check
 * followed by the load check. The load check and the cache check keep their state in
 * remoteDataLoadState and lastCacheUpdate. The content, loading, error and network-error views are
 * switched by hiding all four and then showing one.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityManagerCompat
import androidx.fragment.app.Fragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventOpenAppRating
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseFragment : Fragment(), CoroutineScope {

    /**
     * Coroutines launched from this fragment as a scope are dispatched on the main thread.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    open var screenName: String? = null

    /**
     * Taken from the runtime class, so each subclass logs and reports analytics under its own
     * simple name.
     */
    protected val CLASS_NAME: String = javaClass.simpleName

    /**
     * loadData only ever sets this to LOADING; a subclass must move it to another state when its
     * load ends, or later load checks will skip it.
     */
    open var remoteDataLoadState: LoadStateEnum = LoadStateEnum.NOT_LOADED

    protected open fun getViewBackgroundColor(): Int = Application.instance.appData.currentTheme.containerBackgroundColor

    protected open fun getLoadingViewProgressBarColor(): Int = Application.instance.appData.currentTheme.loadingAnimationColor

    /**
     * A timestamp of 0 or less means the cache timer has not started; validateCache starts it on
     * its first call.
     */
    private var lastCacheUpdate: Long = 0

    protected open fun canReloadData(): Boolean = false

    protected open fun hasCache(): Boolean = false
    /**
     * With the default interval of 0, every validateCache call after the first timestamp finds now
     * >= last + 0 and calls onCacheExpired.
     */
    protected open fun cacheExpireInterval(): Long = 0

    open fun getScreenTypeForAnalytics(): String? = CLASS_NAME

    open fun getScreenNameForAnalytics(): String? = null

    protected var toolbarElevation: Float = 4f

    /**
     * This is read once when the fragment is constructed, while the other methods read the current
     * theme from Application each time they run.
     */
    var currentTheme: BaseTheme = Application.instance.appData.currentTheme
    open val sendAnalyticsEventForScreenView: Boolean = true
    /**
     * Both player bar flags are computed once at construction, from the same UIUtil check.
     */
    open val hasPlayerBar: Boolean = UIUtil.hasPlayerBar()
    open val shouldSendPlayerBarEvent: Boolean = UIUtil.hasPlayerBar()

    // The permission result is not handled here
    protected val requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ -> }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments bundle takes precedence over the saved state; if both are null,
        // onGetArguments is not called.
        var arguments = savedInstanceState
        if (getArguments() != null) arguments = getArguments()
        arguments?.let { onGetArguments(it) }
        // Stores the current orientation in shared app data, so other code reading
        // isLandscapeOrientation sees this screen's orientation.
        checkOrientationType()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The view is inflated without being attached to the container, as the fragment manager
        // attaches it; subclasses supply the layout id by overriding getFragmentLayout.
        val viewRoot = inflater.inflate(getFragmentLayout(), container, false)
        val view = viewRoot ?: return null

        view.setBackgroundColor(Kite.color[this.getViewBackgroundColor()])

        // Views are created, then bound to data, then laid out, so bindAll and layoutAll can rely
        // on what createAll set up.
        createAll(view)
        bindAll(view)
        layoutAll(view)

        return viewRoot
    }

    override fun onStart() {
        super.onStart()
        // Registration happens in onStart and unregistration in onStop, so registerForEventBus
        // must return the same value at both points. onEventOpenAppRating only receives events
        // while the fragment is registered.
        if (registerForEventBus()) EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Each resume counts as the screen becoming visible again, so analytics and the load
        // checks run on every return to this fragment.
        onFragmentVisible()
    }

    override fun onStop() {
        super.onStop()
        if (registerForEventBus()) EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        onFragmentNotVisible()
    }

    /**
     * A true result is returned by onOptionsItemSelected for the home item, which marks the menu
     * item as consumed.
     */
    open fun onBackPressed(): Boolean = false

    open fun onHomeButtonPressed(): Boolean = onBackPressed()

    protected open fun getFragmentLayout(): Int {
        return 0
    }

    protected open fun onGetArguments(arguments: Bundle) {}

    protected open fun onBtNetworkErrorClick() {}

    protected open fun onBtErrorClick() {}

    protected open fun onDataIsAlreadyLoaded() {}


    protected open fun createAll(view: View) {}

    protected open fun bindAll(view: View) {}

    protected open fun layoutAll(view: View) {
    }

    /**
     * Any of the four state views missing from the layout is skipped through the safe calls.
     */
    protected open fun hideAllViews() {
        view?.findViewById<View>(R.id.networkErrorView)?.visibility = View.GONE
        view?.findViewById<View>(R.id.errorView)?.visibility = View.GONE
        view?.findViewById<View>(R.id.contentView)?.visibility = View.GONE
        view?.findViewById<View>(R.id.loadingView)?.visibility = View.GONE
    }

    protected fun isLoading(): Boolean {
        return remoteDataLoadState == LoadStateEnum.LOADING
    }

    /**
     * Returns without doing anything when the fragment has no context, for example after it has
     * been detached.
     */
    open fun showContentView() {
        if (context == null) return
        hideAllViews()
        view?.let {
            it.findViewById<View>(R.id.contentView)?.let {
                it.setBackgroundColor(Kite.color[this.getViewBackgroundColor()])
                it.visibility = View.VISIBLE
            }
        }
    }

    protected open fun showLoadingView() {
        if (context == null) return
        hideAllViews()
        view?.let { root ->
            root.findViewById<View>(R.id.loadingView)?.let {
                it.setBackgroundColor(Kite.color[this.getViewBackgroundColor()])
                // pbLoadingView is looked up without a null check, so a layout with loadingView
                // must also contain this progress bar. MULTIPLY tints the spinner with the loading
                // color.
                root.findViewById<ProgressBar>(R.id.pbLoadingView).indeterminateDrawable.colorFilter = PorterDuffColorFilter(Kite.color[this.getLoadingViewProgressBarColor()].toInt(), PorterDuff.Mode.MULTIPLY)
                it.visibility = View.VISIBLE
            }
        }
    }

    fun showNetworkView(message: String) {
        if (context == null) return
        hideAllViews()
        view?.let {
            it.findViewById<View>(R.id.networkErrorView)?.let {
                it.setBackgroundColor(Kite.color[this.getViewBackgroundColor()])
            }
            // Unlike networkErrorView, the icon, message and button below are looked up without a
            // null check, so the layout must contain them.
            it.findViewById<ImageView>(R.id.ivIconNetworkError).setColorFilter(Kite.color[Application.instance.appData.currentTheme.viewIconColor].toInt())
            it.findViewById<TextView>(R.id.tvMessageNetworkError).apply {
                setTextColor(Kite.color[Application.instance.appData.currentTheme.viewTextColor].toInt())
                text = message
            }
            it.findViewById<Button>(R.id.btNetworkError).apply {
                background.colorFilter = PorterDuffColorFilter(Kite.color[Application.instance.appData.currentTheme.buttonBackgroundColor].toInt(), PorterDuff.Mode.DST)
                setTextColor(Kite.color[Application.instance.appData.currentTheme.buttonTextColor].toInt())
                // A retry tap is forwarded to onBtNetworkErrorClick, which does nothing unless a
                // subclass overrides it.
                setOnClickListener { onBtNetworkErrorClick() }
            }
            it.findViewById<View>(R.id.networkErrorView).visibility = View.VISIBLE
        }
    }

    /**
     * The plain error view gets a message and an icon, but no button listener is set here.
     */
    protected open fun showErrorView(message: String) {
        if (context == null) return
        hideAllViews()
        view?.let { root ->
            root.findViewById<View>(R.id.errorView)?.let {
                it.setBackgroundColor(Kite.color[this.getViewBackgroundColor()])
                root.findViewById<ImageView>(R.id.ivIconError).setColorFilter(Kite.color[Application.instance.appData.currentTheme.viewIconColor].toInt())
                root.findViewById<TextView>(R.id.tvMessageError).apply {
                    setTextColor(Kite.color[Application.instance.appData.currentTheme.viewTextColor].toInt())
                    text = message
                }
                root.findViewById<View>(R.id.errorView).visibility = View.VISIBLE
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        checkOrientationType()
    }

    private fun checkOrientationType() {
        // Orientations other than landscape and portrait leave the stored flag unchanged.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                Application.instance.appData.isLandscapeOrientation = true
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                Application.instance.appData.isLandscapeOrientation = false
            }
        }
    }

    protected open fun registerForEventBus(): Boolean = false

    open fun onFragmentVisible() {
        LoggerUtil.debugFromClass(CLASS_NAME, "onFragmentVisible")

        // An event is sent only when both the screen name and the screen type are non-null. The
        // name defaults to null, so a subclass must override getScreenNameForAnalytics for a view
        // to be reported.
        if (sendAnalyticsEventForScreenView) {
            val screenNameForAnalytics = getScreenNameForAnalytics()
            if (screenNameForAnalytics != null) {
                val screenTypeForAnalytics = getScreenTypeForAnalytics()
                if (screenTypeForAnalytics != null) {
                    AppEvents.onScreenView(screenNameForAnalytics, screenTypeForAnalytics)
                }
            }
        }

        // The player bar is updated before the load check, so it reflects this screen even if
        // loading begins at once.
        showPlayerBar()
        validateLoadData()
    }

    /**
     * Returns false when there is no context, when no service is returned, or when the lookup
     * throws.
     */
    fun isLowRamDevice(): Boolean {
        try {
            context?.getSystemService(Context.ACTIVITY_SERVICE)?.let {
                return ActivityManagerCompat.isLowRamDevice(it as ActivityManager)
            } ?: return false
        } catch (e: Exception) {
            return false
        }
    }

    open fun onFragmentNotVisible() {
        LoggerUtil.debugFromClass(CLASS_NAME, "onFragmentNotVisible")
    }

    protected open fun needLoadNewData(): Boolean {
        return false
    }

    protected open fun onLoadNewData() {}

    protected open fun getTabCurrentPage(): Int {
        // Returns -1 when the host activity is missing or is not a BaseActivity.
        return (activity as? BaseActivity)?.tabCurrentPage ?: -1
    }

    /**
     * Does nothing unless needLoadNewData returns true. onDataIsAlreadyLoaded runs first when the
     * state is LOADED, even if a reload follows.
     */
    protected fun loadData() {
        if (needLoadNewData()) {
            if (remoteDataLoadState == LoadStateEnum.LOADED) onDataIsAlreadyLoaded()

            // Without reload, loading starts only from NOT_LOADED. With reload, it starts from any
            // state except LOADING, so LOADED reloads on each visit, while a load still running is
            // never started twice.
            if (if (canReloadData()) remoteDataLoadState != LoadStateEnum.LOADING else remoteDataLoadState == LoadStateEnum.NOT_LOADED) {
                remoteDataLoadState = LoadStateEnum.LOADING
                onLoadNewData()
            }
        }
    }

    protected fun showPlayerBar() {
        if (shouldSendPlayerBarEvent) AppUtil.updatePlayerBarProduct(hasPlayerBar)
    }

    protected open fun validateLoadData() {
        // The cache runs first, so an override of onCacheExpired can act before loadData reads
        // remoteDataLoadState.
        validateCache()
        loadData()
    }

    protected fun validateCache() {
        if (hasCache()) {

            // Example with an interval of 60000: the first call at t=1000 stores 1000, and 1000 >=
            // 61000 is false. A call at t=70000 passes the test, stores 70000 and calls
            // onCacheExpired.
            lastCacheUpdate = if (lastCacheUpdate <= 0) DateTime.getCurrentDateTime().time else lastCacheUpdate

            if (DateTime.getCurrentDateTime().time >= lastCacheUpdate.plus(cacheExpireInterval())) {
                lastCacheUpdate = DateTime.getCurrentDateTime().time
                onCacheExpired()
            }
        }
    }

    protected open fun onCacheExpired() {
        Logger.i("Cache expired!")
    }

    protected open fun hasToolbarLogo(): Boolean {
        return true
    }

    fun setupToolbar(resId: Int) {
        // Resolves the string resource and delegates to the title overload.
        setupToolbar(Kite.string[resId])
    }

    open fun setupToolbar(title: String?) {
        view?.let {
            it.findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
                toolbar.title = ""
                toolbar.setTitleTextColor(Kite.color[this.getToolbarTextColor()].toInt())

                toolbar.setBackgroundColor(Kite.color[this.getToolbarBackgroundColor()])

                (activity as BaseActivity).setSupportActionBar(toolbar)
                getSupportActionBar()?.elevation = UIUtil.convertDpToPixel(requireContext(), toolbarElevation)
                val backArrow = Kite.drawable[this.getBackButtonIcon()]
                // SRC_ATOP recolors the arrow's opaque pixels with the toolbar icon color.
                backArrow?.setColorFilter(PorterDuffColorFilter(Kite.color[this.getToolbarIconColor()].toInt(), PorterDuff.Mode.SRC_ATOP))
                getSupportActionBar()?.setHomeAsUpIndicator(backArrow)

                // The logo takes precedence over the title. With no logo and a null title, neither
                // tvToolbarTitle nor imToolbarLogo is changed.
                if (hasToolbarLogo()) {
                    it.findViewById<ImageView>(R.id.imToolbarLogo)?.let {
                        onSetToolbarLogo(it)
                    }
                    it.findViewById<TextView>(R.id.tvToolbarTitle)?.let {
                        it.visibility = View.GONE
                    }
                } else if (title != null) {
                    it.findViewById<TextView>(R.id.tvToolbarTitle)?.let {
                        it.text = title
                        it.setTextColor(Kite.color[this.getToolbarTextColor()].toInt())
                    }
                    it.findViewById<ImageView>(R.id.imToolbarLogo)?.let {
                        it.visibility = View.GONE
                    }
                }
            }

        }
    }

    protected open fun getToolbarLogo(): Int = Application.instance.appData.currentTheme.toolbarLogo

    protected open fun getToolbarIconColor(): Int = Application.instance.appData.currentTheme.toolbarIconColor

    protected open fun getToolbarBackgroundColor(): Int = Application.instance.appData.currentTheme.toolbarBackgroundColor

    protected open fun getToolbarTextColor(): Int = Application.instance.appData.currentTheme.toolbarTextColor

    protected open fun getToolbarIconMoveColor(): Int = Application.instance.appData.currentTheme.toolbarIconColor

    protected open fun getBackButtonIcon(): Int = R.drawable.ic_arrow_back

    /**
     * Nothing is shown unless the environment allows search on the toolbar; a click opens search
     * with an empty query and the given catalog filter.
     */
    protected fun showSearchIcon(filterCatalogType: String?) {
        if (EnvironmentUtil.showSearchOnToolbar()) {
            this.view?.findViewById<ImageButton>(R.id.btSearch)?.let {
                it.visibility = View.VISIBLE
                it.setOnClickListener {
                    val activity = activity as BaseActivity
                    context?.let {
                        AppUtil.goToSearchFragment(it, "", filterCatalogType)
                    }
                }
            }
        }
    }

    protected val toolbar: Toolbar?
        get() = this.view?.findViewById(R.id.toolbar)

    /**
     * Null when the fragment is detached or the host activity is not a BaseActivity, so callers
     * can use safe calls.
     */
    private fun getSupportActionBar(): ActionBar? {
        return if (activity == null) null else if (activity is BaseActivity) (activity as BaseActivity).supportActionBar else null
    }

    /**
     * The logo is set only while a context exists. When the theme asks for it, the logo is painted
     * with the toolbar text color.
     */
    fun onSetToolbarLogo(logo: ImageView) {
        context?.let {
            if (Application.instance.appData.currentTheme.paintToolbarLogo) {
                logo.setImageDrawable(UIUtil.drawableColorChange(this.getToolbarLogo(), this.getToolbarTextColor()))
            } else {
                logo.setImageDrawable(Kite.drawable[this.getToolbarLogo()])
            }
        }
    }


    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home item is handled here; every other item goes to the default handling.
        when (item.itemId) {
            android.R.id.home -> {
                return onHomeButtonPressed()
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }


    protected fun showToolbarBackButton(showToolbarBackButton: Boolean) {
        getSupportActionBar()?.let {
            it.setDisplayHomeAsUpEnabled(showToolbarBackButton)
            it.setDisplayShowHomeEnabled(showToolbarBackButton)
        }
        // The result of onBackPressed is ignored on a navigation-icon click.
        toolbar?.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    protected fun showCompanyLogoOnToolbar() {
        // Hides the btCompany button when the layout contains it.
        view?.findViewById<ImageButton>(R.id.btCompany)?.visibility = View.GONE
    }

    /**
     * Delivered on the main thread, and only while the fragment is registered with the event bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventOpenAppRating(event: EventOpenAppRating) {
        // The rating dialog is shown only when hasAppRating returns false.
        if (!EnvironmentUtil.hasAppRating()) {
            UIUtil.showRatingDialog(context)
        }
    }

    protected open fun getCanShowSticker(): Boolean {
        return EnvironmentUtil.showMediaTypeIcon()
    }

    /**
     * True only while the fragment is added and still has a host activity.
     */
    fun isValidContext(): Boolean = isAdded && activity != null

}
