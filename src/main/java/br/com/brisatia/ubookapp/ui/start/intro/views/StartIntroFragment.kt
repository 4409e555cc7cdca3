/*
 * Shows an intro carousel of slides taken from the view model's flow, reads all slide text aloud
 * through the accessibility reader, and moves to the next page on a timer. When the flow emits a
 * non-null value, updateView looks up the pager and indicator, sets an adapter that builds one
 * slide fragment per item from the same flow value, and records the page count. onStart starts the
 * timer unless the accessibility reader is on, and onStop cancels it. Each timer tick reads the
 * pager's current item and sets the next index on the main dispatcher. On view creation it may
 * also ask for the notification permission, and it passes visibility changes on to the view model.
 */
package br.com.brisatia.ubookapp.ui.start.intro.views

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.model.StartSlidePageItem
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.intro.viewmodels.StartIntroViewModel
import br.com.brisatia.ubookapp.utils.FadePageTransformer
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.util.Logger
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import me.relex.circleindicator.CircleIndicator3

class StartIntroFragment : BaseFragment() {
    private val viewModel: StartIntroViewModel by viewModels { viewModelFactory }

    private var vpIndicator: CircleIndicator3? = null
    /**
     * currentPage and totalPages are written by updateView and by the timer thread, and are read
     * inside the main-dispatcher block.
     */
    private var currentPage = 0
    private var totalPages = 0
    private var pageAutoChangerTimer: Timer? = null
    private var pager: ViewPager2? = null
    private var pagerAdapter: ScreenSlidePagerAdapter? = null

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_start
    }

    override fun getViewBackgroundColor(): Int {
        return R.color.white
    }

    companion object {
        fun newInstance() = StartIntroFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UIUtil.setStatusBarConfiguration(activity, view, false)

        checkAndRequestNotificationPermission()

        initObservers()
    }

    //region méodos de visualização da tela
    private fun updateView() {
        // Reads the flow's current value, not the emitted one, so the slides shown match what the
        // adapter reads.
        val groupedSlides = viewModel.data.value
        groupedSlides?.let { slides ->

            val message = run {
                StringBuilder().apply {
                    // Dots and <b> tags are removed and each title and subtitle gets its own line;
                    // for example, title "Read." with subtitle "Get <b>more</b>." gives "Read\nGet
                    // more\n".
                    slides.forEach { slide ->
                        append("${slide.title.replace(".", "")}\n")
                        append("${slide.subtitle.replace(".", "").replace("<b>", "").replace("</b>", "")}\n")
                    }
                }.toString()
            }
            UIUtil.sendMessageToTalkback(requireContext(), message)

            totalPages = slides.size
            pager = view?.findViewById(R.id.pager)
            pager?.let { p ->
                p.setPageTransformer(FadePageTransformer())
                // A limit equal to the slide count keeps every slide page alive instead of
                // recreating it while swiping.
                p.offscreenPageLimit = slides.size
                pagerAdapter = ScreenSlidePagerAdapter(this)
                p.adapter = pagerAdapter
                // ViewPager2's first child is its internal RecyclerView, and turning off its
                // overscroll removes the edge glow at the first and last slide.
                if (p.getChildAt(0) is RecyclerView) {
                    (p.getChildAt(0) as RecyclerView).overScrollMode = RecyclerView.OVER_SCROLL_NEVER
                }
            }

            vpIndicator = view?.findViewById(R.id.vpIndicator)
            vpIndicator?.let { indicator ->
                indicator.setViewPager(pager)
                if (viewModel.hasIndicator) {
                    indicator.visibility = View.VISIBLE
                } else {
                    indicator.visibility = View.GONE
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Se o talkback estiver habilitado, não há auto change de página.
        val talkbackEnable = UIUtil.isTalkbackEnable(context)
        if (talkbackEnable) {
            cancelPageAutoChangeTimer()
        } else {
            resetPageAutoChangeTimer()
        }
    }

    override fun onStop() {
        // Cancelled before super.onStop so no tick fires after the fragment stops.
        cancelPageAutoChangeTimer()
        super.onStop()
    }

    private inner class ScreenSlidePagerAdapter(fragment: Fragment) :
        FragmentStateAdapter(fragment) {
        /**
         * Reads the current flow value, so the count is zero while the value is null.
         */
        override fun getItemCount(): Int = viewModel.data.value?.size ?: 0

        override fun createFragment(position: Int): Fragment {
            // If the value is null when a page is created, an empty Fragment takes the slide's
            // place.
            return viewModel.data.value?.let {
                StartIntroSlidePageFragment.newInstance(
                    title = it[position].title,
                    subtitle = it[position].subtitle,
                    background = it[position].background
                )
            } ?: Fragment()
        }
    }
    //endregion

    //region métodos do viewModel
    private fun initObservers() {
        // Collection is tied to the view lifecycle, so it ends when the view is destroyed, and
        // null emissions leave the view unchanged.
        viewModel.data.onEach { response ->
            if (response != null) {
                updateView()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun resetPageAutoChangeTimer() {
        Logger.d("[StartFragment : resetPageAutoChangeTimer] Timer started")

        // Cancelling first means repeated onStart calls never leave two timers running.
        cancelPageAutoChangeTimer()

        pageAutoChangerTimer = Timer()
        // The first tick comes after 5000 ms and later ticks every 5000 ms, all on the Timer's own
        // background thread.
        pageAutoChangerTimer?.schedule(object : TimerTask() {
            override fun run() {
                pager?.let { p ->
                    currentPage = p.currentItem
                    currentPage += 1

                    // This wraps around: with 3 slides and item 2 showing, the next index 3 is
                    // greater than 2, so it goes back to 0.
                    if (currentPage > totalPages - 1) {
                        currentPage = 0
                    }

                    // The page change is posted to the main dispatcher because pager views must be
                    // changed on the main thread.
                    launch(Dispatchers.Main) {
                        Logger.d("[StartFragment : resetPageAutoChangeTimer] Current page: $currentPage")

                        p.currentItem = currentPage
                    }
                }
            }
        }, 5000, 5000)
    }

    private fun cancelPageAutoChangeTimer() {
        Logger.d("[StartFragment : cancelPageAutoChangeTimer] Timer canceled")

        pageAutoChangerTimer?.cancel()
        // A cancelled java.util.Timer cannot schedule again, so the field is cleared and the next
        // reset creates a new Timer.
        pageAutoChangerTimer = null
    }
    //endregion

    // Pede a permissão de notificações (Android 13+), somente no app Brisatia
    private fun checkAndRequestNotificationPermission() {
        if (EnvironmentHelper.isBrisatia() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            val notificationPermission = Manifest.permission.POST_NOTIFICATIONS
            if (ContextCompat.checkSelfPermission(requireContext(), notificationPermission) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissionLauncher.launch(notificationPermission)
            }
        }
    }

    /**
     * The base fragment's visibility callbacks are forwarded to the view model after the base
     * handling runs.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        viewModel.onFragmentVisible()
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        viewModel.onFragmentNotVisible()
    }
}
