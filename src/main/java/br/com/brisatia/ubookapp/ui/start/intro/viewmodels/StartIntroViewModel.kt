/*
 * Supplies the slides for the start intro pager. onLoadNewData builds them from string and
 * drawable resources and publishes the list through the data flow, then marks the remote load
 * state as loaded. The number of slides depends on hasIndicator.
 */
package br.com.brisatia.ubookapp.ui.start.intro.viewmodels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.StartSlidePageItem
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.AppUtil

import com.cioccarellia.kite.Kite
import com.brisatia.enumerator.LoadStateEnum

import kotlinx.coroutines.flow.MutableStateFlow

class StartIntroViewModel : BaseViewModel() {

    /**
     * Read once when the view model is created, so later changes to the AppUtil setting only
     * affect new instances.
     */
    val hasIndicator = AppUtil.hasStartPagerIndicator()

    /**
     * Stays null until onLoadNewData first runs, so collectors must treat null as not yet loaded.
     */
    val data: MutableStateFlow<ArrayList<StartSlidePageItem>?> by lazy {
        MutableStateFlow(null)
    }

    /**
     * Titles and subtitles are resolved through Kite at load time. The three slides pair each
     * title, subtitle and background by index 1 to 3.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()

        val startSlidePageItem1 = StartSlidePageItem(
            title = Kite.string.get(R.string.home_slide_page_title_1),
            subtitle = Kite.string.get(R.string.home_slide_page_subtitle_1),
            background = R.drawable.home_slide_page_image_1
        )

        val startSlidePageItem2 = StartSlidePageItem(
            title = Kite.string.get(R.string.home_slide_page_title_2),
            subtitle = Kite.string.get(R.string.home_slide_page_subtitle_2),
            background = R.drawable.home_slide_page_image_2
        )

        val startSlidePageItem3 = StartSlidePageItem(
            title = Kite.string.get(R.string.home_slide_page_title_3),
            subtitle = Kite.string.get(R.string.home_slide_page_subtitle_3),
            background = R.drawable.home_slide_page_image_3
        )

        // Without a pager indicator only the first slide is shown
        val arrayList = ArrayList<StartSlidePageItem>()
        if (hasIndicator) {
            arrayList.add(startSlidePageItem1)
            arrayList.add(startSlidePageItem2)
            arrayList.add(startSlidePageItem3)

        } else {
            arrayList.add(startSlidePageItem1)
        }

        // A new list is assigned on every load rather than the old one being changed in place, so
        // the StateFlow gets a new value to emit.
        data.value = arrayList
        remoteDataLoadState = LoadStateEnum.LOADED
    }

    /**
     * Returns true on every call, so the base class is never told the loaded slides can be reused.
     */
    override fun needLoadNewData() = true
}
