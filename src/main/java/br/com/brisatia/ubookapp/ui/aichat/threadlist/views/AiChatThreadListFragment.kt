/*
 * Hosts the AI chat thread list as a Compose screen and routes its callbacks to
 * AiChatThreadListViewModel: opening a new or existing conversation, searching, and going back. A
 * bottom sheet menu edits the chat voice and autoplay preferences. Its items are seeded from
 * SharedDataHelper, and the choices come back through the listener methods, which write them to
 * SharedDataHelper. Fragment visibility changes and thread-update events from the event bus are
 * passed on to the view model.
 */
package br.com.brisatia.ubookapp.ui.aichat.threadlist.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.BottomSheetMenuItemTypeEnum
import br.com.brisatia.ubookapp.event.EventAiChatThreadUpdated
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.aichat.threadlist.composables.AiChatThreadListView
import br.com.brisatia.ubookapp.ui.aichat.threadlist.viewmodels.AiChatThreadListViewModel
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuConfig
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuItem
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuRadioGroupItem
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuSwitchItem
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.views.BottomSheetMenuFragment
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import com.cioccarellia.kite.Kite
import com.brisatia.helper.SharedDataHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the bottom sheet listener itself, so showSettings can register this fragment to
 * receive the menu's selections.
 */
class AiChatThreadListFragment :
    BackStackFragment(), BottomSheetMenuFragment.BottomSheetMenuListener {

    companion object {

        @JvmStatic fun newInstance() = AiChatThreadListFragment()
    }

    //region Properties

    override fun getScreenNameForAnalytics() = "AiChat"
    override fun getScreenTypeForAnalytics() = "AiChat"
    override val hasPlayerBar = false

    /**
     * Scoped to this fragment and built by the shared viewModelFactory, so the Compose content and
     * the event handler use the same instance.
     */
    private val viewModel: AiChatThreadListViewModel by viewModels {
        viewModelFactory
    }

    //endregion

    //region Lifecycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        ComposeView(requireContext()).apply {
            // showToolbarBackButton is collected as Compose state, so the view recomposes whenever
            // the flow emits. A new message opens the message list with a null thread and the
            // tapped suggestion. Tapping an existing thread passes that thread with an empty
            // suggestion.
            setContent {

                // Observe
                val showToolbarBackButton by viewModel.showToolbarBackButton.collectAsState()

                // View
                AiChatThreadListView(
                    viewModel = viewModel,
                    showBackButton = showToolbarBackButton,
                    onNavigateBack = { requireActivity().onBackPressedDispatcher.onBackPressed() },
                    onSettings = ::showSettings,
                    onAiChatNewMessage = { suggestion ->
                        viewModel.openMessageList(
                            context = requireContext(),
                            thread = null,
                            suggestion = suggestion
                        )
                    },
                    onSearch = { query -> viewModel.search(query) },
                    onThreadList = { thread ->
                        viewModel.openMessageList(
                            context = requireContext(),
                            thread = thread,
                            suggestion = ""
                        )
                    }
                )
            }
        }

    /**
     * The base class handles visibility first, then the view model is told the screen is shown.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()

        viewModel.onFragmentVisible()
    }

    /**
     * Mirrors onFragmentVisible, so the view model sees each shown and hidden transition in pairs.
     */
    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()

        viewModel.onFragmentNotVisible()
    }

    override fun registerForEventBus() = true

    //endregion

    //region Methods

    private fun showSettings() {
        // Show settings menu
        val config = BottomSheetMenuConfig(
            tag = "aichat-config",
            menuTitle = "",
            cancelButtonTitle = Kite.string.get(R.string.dialog_cancel_button),
            height = 0f,
            screenNameForAnalytics = "AiChat Voice Options",
            screenTypeForAnalytics = "aichat-voice-options"
        )

        // Menu rows appear in list order: a title, the voice radio group, a title, the autoplay
        // switch, then a description. Each radio button is checked only if the stored voice
        // matches its code exactly, so a stored value that is neither code leaves both unchecked.
        val items = arrayListOf(
            BottomSheetMenuItem(
                type = BottomSheetMenuItemTypeEnum.TITLE_LEFT, tag = "aichat-description",
                text = Kite.string.get(R.string.ai_chat_voice_selected_dialog_title)
            ),
            BottomSheetMenuItem(
                type = BottomSheetMenuItemTypeEnum.RADIO_GROUP, tag = "aichat-voice",
                radioGroupItems = arrayListOf(
                    BottomSheetMenuRadioGroupItem(
                        tag = "aichat-voice-male",
                        text = Kite.string.get(R.string.ai_chat_voice_male),
                        selected = SharedDataHelper.getAiChatVoice() == "male_1"
                    ),
                    BottomSheetMenuRadioGroupItem(
                        tag = "aichat-voice-female",
                        text = Kite.string.get(R.string.ai_chat_voice_female),
                        selected = SharedDataHelper.getAiChatVoice() == "female_1"
                    )
                )
            ),
            BottomSheetMenuItem(
                type = BottomSheetMenuItemTypeEnum.TITLE_LEFT, tag = "aichat-title-left",
                text = Kite.string.get(R.string.ai_chat_autoplay_title)
            ),
            BottomSheetMenuItem(
                type = BottomSheetMenuItemTypeEnum.SWITCH, tag = "aichat-switch",
                switchItems = arrayListOf(
                    BottomSheetMenuSwitchItem(
                        tag = "aichat-enable-auto-play",
                        text = Kite.string.get(R.string.ai_chat_autoplay_switch_button_text),
                        enabled = SharedDataHelper.getAiChatAutoPlay()
                    )
                )
            ),
            BottomSheetMenuItem(
                type = BottomSheetMenuItemTypeEnum.DESCRIPTION, tag = "aichat-description",
                text = Kite.string.get(R.string.ai_chat_autoplay_description)
            )
        )

        // Instance
        val fragment = BottomSheetMenuFragment.newInstance(config, items)
        // Selections are delivered to onBottomSheetMenuItemSelected, which matches the
        // "aichat-voice" and "aichat-switch" tags set here, so renaming a tag on one side breaks
        // the other.
        fragment.setListener(this)
        // Show
        fragment.show(childFragmentManager, "AiChatSelectVoice")
    }

    // endregion

    // region BottomSheetMenuListener

    override fun onBottomSheetMenuItemSelected(
        config: BottomSheetMenuConfig,
        item: BottomSheetMenuItem
    ) {
        // Detect voice changes
        if (item.tag == "aichat-voice") {
            // Only a selected radio item writes a value, so if none is selected the stored voice
            // stays unchanged. If both were flagged, the female item is visited second and its
            // "female_1" would win.
            item.radioGroupItems?.forEach {
                if (it.tag == "aichat-voice-male") {
                    if (it.selected) SharedDataHelper.setAiChatVoice("male_1")
                } else if (it.tag == "aichat-voice-female") {
                    if (it.selected) SharedDataHelper.setAiChatVoice("female_1")
                }
            }

            // Detect switch changes
        } else if (item.tag == "aichat-switch") {
            item.switchItems?.forEach {
                if (it.tag == "aichat-enable-auto-play") {
                    // The stored autoplay flag always ends up equal to the switch's current state,
                    // whether it was turned on or off.
                    if (it.enabled) {
                        SharedDataHelper.setAiChatAutoPlay(true)
                    } else {
                        SharedDataHelper.setAiChatAutoPlay(false)
                    }
                }
            }
        }
    }

    /**
     * Nothing to do on close, because each change is already persisted as soon as it is selected.
     */
    override fun onBottomSheetMenuClosed(config: BottomSheetMenuConfig) {
    }

    // endregion

    // region Events

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventAiChatThreadUpdated(event: EventAiChatThreadUpdated) {
        // Runs on the main thread because of ThreadMode.MAIN, and passes only the updated thread's
        // UUID to the view model.
        viewModel.onThreadUpdated(event.threadUUID)
    }

    // endregion
}
