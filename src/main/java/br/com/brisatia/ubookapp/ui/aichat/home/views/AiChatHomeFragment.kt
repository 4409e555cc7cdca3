/*
 * Hosts the AI chat home screen as a Compose view and routes each UI callback either to
 * AiChatHomeViewModel or to one of two bottom-sheet menus built here. The settings menu is filled
 * from the voice and autoplay values stored in SharedDataHelper, and onBottomSheetMenuItemSelected
 * writes the user's choices back there. The thread-options menu carries its own click lambdas,
 * which ask for confirmation before the view model marks a thread as read or removes it. Lifecycle
 * and visibility changes, plus EventAiChatThreadUpdated events received on the main thread, are
 * forwarded to the view model.
 */
package br.com.brisatia.ubookapp.ui.aichat.home.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.BottomSheetMenuItemTypeEnum
import br.com.brisatia.ubookapp.event.EventAiChatThreadUpdated
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.aichat.home.composables.AiChatHomeView
import br.com.brisatia.ubookapp.ui.aichat.home.viewmodels.AiChatHomeViewModel
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuButtonItem
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuConfig
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuItem
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuRadioGroupItem
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuSwitchItem
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.views.BottomSheetMenuFragment
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.domain.AiChatThread
import com.brisatia.helper.SharedDataHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the listener for both bottom sheets it opens, because each one gets setListener(this)
 * before it is shown.
 */
class AiChatHomeFragment :
    BackStackFragment(),
    BottomSheetMenuFragment.BottomSheetMenuListener {
    /**
     * Created lazily through the shared viewModelFactory and scoped to this fragment, so the same
     * instance outlives view recreation.
     */
    private val viewModel: AiChatHomeViewModel by viewModels { viewModelFactory }
    override fun getScreenNameForAnalytics(): String = "AiChat"
    override fun getScreenTypeForAnalytics(): String = "AiChat"
    /**
     * Returns false on every read, so this screen reports that it has no player bar.
     */
    override val hasPlayerBar: Boolean
        get() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // The callbacks below use composeView.context, which is the context this view was built
        // with, instead of reading the fragment's context at click time.
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            AiChatHomeView(
                viewModel = viewModel,
                onBackPressed = {
                    onBackPressed()
                },
                onSettingsPressed = {
                    showSettings()
                },
                onChatListPressed = {
                    viewModel.openThreadList(composeView.context)
                },
                onChatItemPressed = { thread ->
                    viewModel.openMessageList(composeView.context, thread, "")
                },
                onChatItemOptionsPressed = { thread ->
                    showThreadOptions(thread)
                },
                onSuggestionCategoryPressed = {
                    viewModel.setSuggestionCategory(it)
                },
                onSuggestionItemPressed = { suggestion ->
                    onSuggestionItemPressed(composeView.context, suggestion)
                },
                onFakeChatFieldPressed = {
                    onFakeChatPressed(composeView.context)
                },
            )
        }
        return composeView
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        AppEvents.onAssistantView()
        // Runs every time the view is recreated, so the analytics event and the suggestion load
        // with 0 repeat after a return from the back stack.
        viewModel.updateSuggestionList(0)
    }

    /**
     * Visibility changes reach the view model only after the base class has handled them.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        viewModel.onFragmentVisible()
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        viewModel.onFragmentNotVisible()
    }

    /**
     * Builds a five-item sheet: heading, voice radio group, autoplay heading, autoplay switch and
     * description. The heading and the closing description share the tag aichat-description, which
     * has no branch in onBottomSheetMenuItemSelected, so they only display text.
     */
    private fun showSettings() {
        // Show settings
        var config = BottomSheetMenuConfig(tag="aichat-config", cancelButtonTitle=Kite.string.get(
            R.string.dialog_cancel_button), screenNameForAnalytics = "AiChat Voice Options", screenTypeForAnalytics = "aichat-voice-options")

        var items = arrayListOf<BottomSheetMenuItem>()
        items.add(BottomSheetMenuItem(BottomSheetMenuItemTypeEnum.TITLE_LEFT, "aichat-description", text = Kite.string.get(
            R.string.ai_chat_voice_selected_dialog_title)))
        // A radio starts selected only when the stored voice equals its exact code. Any other
        // stored value leaves both radios unselected.
        items.add(
            BottomSheetMenuItem(
            BottomSheetMenuItemTypeEnum.RADIO_GROUP, "aichat-voice", radioGroupItems = arrayListOf(
            BottomSheetMenuRadioGroupItem("aichat-voice-male",
                Kite.string.get(R.string.ai_chat_voice_male), SharedDataHelper.getAiChatVoice() == "male_1"),
            BottomSheetMenuRadioGroupItem("aichat-voice-female",
                Kite.string.get(R.string.ai_chat_voice_female), SharedDataHelper.getAiChatVoice() == "female_1")
        )
        )
        )
        items.add(BottomSheetMenuItem(BottomSheetMenuItemTypeEnum.TITLE_LEFT, "aichat-title-left", text = Kite.string.get(R.string.ai_chat_autoplay_title)))
        // The switch starts from the stored autoplay flag, so reopening the sheet shows the last
        // saved state.
        items.add(
            BottomSheetMenuItem(
            BottomSheetMenuItemTypeEnum.SWITCH, "aichat-switch", switchItems = arrayListOf(
            BottomSheetMenuSwitchItem("aichat-enable-auto-play",
                Kite.string.get(R.string.ai_chat_autoplay_switch_button_text), SharedDataHelper.getAiChatAutoPlay())
            )
            )
        )
        items.add(BottomSheetMenuItem(BottomSheetMenuItemTypeEnum.DESCRIPTION, "aichat-description", text = Kite.string.get(R.string.ai_chat_autoplay_description)))


        val bottomSheetMenuFragment =
            BottomSheetMenuFragment.newInstance(config, items)
        bottomSheetMenuFragment.setListener(this)
        // Uses childFragmentManager, which ties the sheet to this fragment rather than to the
        // activity.
        bottomSheetMenuFragment.show(childFragmentManager, "AiChatSelectVoice")
    }

    override fun onBottomSheetMenuItemSelected(
        config: BottomSheetMenuConfig,
        item: BottomSheetMenuItem
    ) {
        // Dispatches on the group tag set in showSettings or showThreadOptions. For example,
        // picking the female radio delivers the aichat-voice item, and the loop stores female_1.
        // Unknown tags are ignored.
        when (item.tag) {
            "aichat-switch" -> {
                if(item.switchItems != null) {
                    for(switchItem in item.switchItems) {
                        when (switchItem.tag) {
                            "aichat-enable-auto-play" -> {
                                // Writes the switch state on every delivery, whether or not it
                                // changed.
                                if(switchItem.enabled) {
                                    SharedDataHelper.setAiChatAutoPlay(true)
                                } else {
                                    SharedDataHelper.setAiChatAutoPlay(false)
                                }
                            }
                        }
                    }
                }
            }
            "aichat-voice" -> {
                if(item.radioGroupItems != null) {
                    // Only selected radios write a value, so when nothing is selected the stored
                    // voice stays unchanged. The loop runs in list order, so if both radios
                    // reported selected, female_1 would be written last and kept.
                    for(radioItem in item.radioGroupItems) {
                        when (radioItem.tag) {
                            "aichat-voice-male" -> {
                                if(radioItem.selected) {
                                    SharedDataHelper.setAiChatVoice("male_1")
                                }
                            }

                            "aichat-voice-female" -> {
                                if(radioItem.selected) {
                                    SharedDataHelper.setAiChatVoice("female_1")
                                }
                            }
                        }
                    }
                }
            }
            "aichat-buttons" -> {
                 if(item.buttonItems != null) {
                     for(buttonItem in item.buttonItems) {
                         when (buttonItem.tag) {
                             "aichat-delete-thread" -> {
                             }
                         }
                     }
                 }
            }

        }
    }
    override fun onBottomSheetMenuClosed(config: BottomSheetMenuConfig) {
    }

    private fun onSuggestionItemPressed(context: Context, suggestion: String) {
        viewModel.openSuggestionItem(context, suggestion)
    }

    private fun onFakeChatPressed(context: Context) {
        viewModel.openMessageList(context, null, "")
    }

    /**
     * Builds a title plus two single-button items, and both button items carry the tag
     * aichat-buttons. The actions do not go through onBottomSheetMenuItemSelected. Each button's
     * onClick opens a confirmation dialog whose trailing callback does the work.
     */
    private fun showThreadOptions(thread: AiChatThread) {
        var config = BottomSheetMenuConfig(tag="aichat-thread-options", cancelButtonTitle=Kite.string.get(
            R.string.dialog_cancel_button), screenNameForAnalytics = "AiChat Thread Options", screenTypeForAnalytics = "aichat-Thread-options")

        var items = arrayListOf<BottomSheetMenuItem>()
        items.add(BottomSheetMenuItem(BottomSheetMenuItemTypeEnum.TITLE, "aichat-title", text = Kite.string.get(
            R.string.ai_chat_options_title)))
        // The lambda captures the thread passed in, so the dialog acts on the thread that was
        // tapped when the menu opened, even if the list changes later.
        items.add(
            BottomSheetMenuItem(
                BottomSheetMenuItemTypeEnum.BUTTON, "aichat-buttons", buttonItems = arrayListOf(
                    BottomSheetMenuButtonItem("aichat-mark-as-read",
                        Kite.string.get(R.string.ai_chat_options_mark_as_read_button), onClick = {
                            UIUtil.showDoubleChoiceAlert(
                                context,
                                Kite.string.get(R.string.dialog_mark_as_read_question),
                                Kite.string.get(R.string.dialog_title),
                                Kite.string.get(R.string.dialog_yes_button),
                                Kite.string.get(R.string.dialog_no_button),
                                {
                                    // Runs only from the dialog callback, so dismissing the sheet
                                    // or the alert leaves the thread untouched.
                                    viewModel.markThreadAsRead(thread)
                                }
                            )
                        })
                )
            )
        )

        // Uses the BUTTON_RED type to separate the destructive delete action from mark-as-read.
        items.add(
            BottomSheetMenuItem(
                BottomSheetMenuItemTypeEnum.BUTTON_RED,
                "aichat-buttons",
                buttonItems = arrayListOf(
                    BottomSheetMenuButtonItem("aichat-delete-thread",
                        Kite.string.get(R.string.ai_chat_options_delete_button),
                        onClick = {
                            UIUtil.showDoubleChoiceAlert(
                                context,
                                Kite.string.get(R.string.ai_chat_delete_thread_message),
                                Kite.string.get(R.string.dialog_title),
                                Kite.string.get(R.string.dialog_yes_button),
                                Kite.string.get(R.string.dialog_no_button),
                                {
                                    // Removal is handed to the view model with the captured
                                    // thread, and nothing in this fragment updates the list
                                    // directly.
                                    viewModel.removeThread(thread)
                                }
                            )
                        })
                )
            )
        )

        val bottomSheetMenuFragment =
            BottomSheetMenuFragment.newInstance(config, items)
        bottomSheetMenuFragment.setListener(this)
        bottomSheetMenuFragment.show(childFragmentManager, "AiChatThreadOptions")
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the view model update runs there
     * whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventAiChatThreadUpdated(event: EventAiChatThreadUpdated) {
        viewModel.onThreadUpdated(event.threadUUID)
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            AiChatHomeFragment().apply {
                // Sets an empty Bundle so that arguments is non-null from the start and can take
                // values later.
                arguments = Bundle()
            }
    }
}
