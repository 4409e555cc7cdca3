/*
 * Shows one AI chat conversation as a Compose screen inside a back-stack fragment, with
 * AiChatMessageListViewModel holding the state and doing the work. onCreate reads the arguments
 * packed by newInstance and seeds the view model with the thread, the product, an opening message
 * to send and the suggested questions, then marks the thread as read. The Compose view's callbacks
 * send each UI action to the view model or to navigation helpers. A collector tied to the view
 * lifecycle shows audio errors as dialogs. A bottom sheet edits the voice and autoplay preferences
 * kept in SharedDataHelper, and event-bus handlers pass player state and media changes on to the
 * view model.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.views

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.BottomSheetMenuItemTypeEnum
import br.com.brisatia.ubookapp.event.EventPlayerMediaDataChanged
import br.com.brisatia.ubookapp.event.EventPlayerStateChanged
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.aichat.messagelist.composables.AiChatMessageListView
import br.com.brisatia.ubookapp.ui.aichat.messagelist.viewmodels.AiChatMessageListViewModel
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuConfig
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuItem
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuRadioGroupItem
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuSwitchItem
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.views.BottomSheetMenuFragment
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.FacebookUtils
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelableArrayList
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelable
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.AiChatSuggestedQuestion
import com.brisatia.domain.AiChatThread
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe

class AiChatMessageListFragment : BackStackFragment(), BottomSheetMenuFragment.BottomSheetMenuListener {

    /**
     * The view model is scoped to this fragment through the app's viewModelFactory, so it outlives
     * configuration changes; onCreate writes into it before any view exists.
     */
    private val viewModel: AiChatMessageListViewModel by viewModels { viewModelFactory }

    override fun getScreenNameForAnalytics(): String {
        return "AiChat"
    }

    override fun getScreenTypeForAnalytics(): String {
        return "AiChat"
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    override val hasPlayerBar: Boolean = false

    companion object {
        private const val ARG_THREAD: String = "thread"
        private const val ARG_PRODUCT: String = "product"
        private const val ARG_SUGGESTION: String = "suggestion"
        private const val ARG_SUGGESTION_LIST: String = "suggestionList"

        /**
         * A null thread or product is stored in the bundle as null, and onCreate then leaves the
         * view model's matching field untouched; an empty suggestion causes nothing to be sent.
         */
        @JvmStatic
        fun newInstance(
            thread: AiChatThread?,
            product: Product?,
            suggestion: String,
            suggestionList: ArrayList<AiChatSuggestedQuestion>,
        ): AiChatMessageListFragment {
            val fragment = AiChatMessageListFragment()
            val args = Bundle()
            args.putParcelable(ARG_THREAD, thread)
            args.putParcelable(ARG_PRODUCT, product)
            args.putString(ARG_SUGGESTION, suggestion)
            args.putParcelableArrayList(ARG_SUGGESTION_LIST, suggestionList)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Load Arguments
        arguments?.let { args ->
            args.parcelable<AiChatThread>(ARG_THREAD)?.let {
                viewModel.thread = it
            }

            args.parcelable<Product>(ARG_PRODUCT)?.let {
                viewModel.product = it
            }

            // use the suggestion here if not empty
            args.getString(ARG_SUGGESTION)
                ?.let {
                    // The arguments bundle is restored when the fragment is recreated, so the
                    // savedInstanceState == null check keeps the suggestion from being sent again
                    // on every recreation. A blank value such as "  " is never sent.
                    if (it.isNotBlank() && savedInstanceState == null) {
                        viewModel.sendNewMessage(it)
                    }
                }

            // If we have the list, add it to the suggestedQuestions
            args.parcelableArrayList<AiChatSuggestedQuestion>(ARG_SUGGESTION_LIST)
                ?.let { suggestedQuestionArrayList ->
                    val tmpList = ArrayList<String>()
                    // Only the question text of each suggestion is kept. An empty list still
                    // replaces the view model's current value with an empty list.
                    suggestedQuestionArrayList.forEach { aiChatSuggestedQuestion ->
                        tmpList.add(aiChatSuggestedQuestion.question)
                    }
                    viewModel.suggestedQuestions.value = tmpList
                }
        }

        // Mark thread as read
        viewModel.markThreadAsRead()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The new-chat callback passes no thread, no product and an empty suggestion, so it opens
        // a blank general chat. The answer's new-chat callback passes that answer's product, so it
        // opens a chat about that product.
        return ComposeView(requireContext()).also { view ->
            view.setContent {
                AiChatMessageListView(
                    viewModel = viewModel,
                    onBackPressed = {
                        onBackPressed()
                    },
                    onSettingsPressed = {
                        showSettings()
                    },
                    onNewChatPressed = {
                        onNewChatPressed(view.context, null, null, "")
                    },
                    onChatListPressed = {
                        viewModel.openThreadList(view.context)
                    },
                    onAnswerProductPressed = { context, product ->
                        viewModel.openProductFromAnswer(context, product)
                    },
                    onAnswerNewChatPressed = { context, product ->
                        onNewChatPressed(context, null, product, "")
                    },
                    onSuggestionPressed = { suggestion ->
                        onSuggestionPressed(view.context, suggestion)
                    },
                    onSubscribeMessageClick = {
                        AppUtil.goToSubscription(
                            requireContext(),
                            null,
                            null,
                            ReferenceAction("aichat-cta", "pricing-page"),
                            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
                        )
                    }
                )
            }
        }
    }

    /**
     * This runs after onCreate, so viewModel.product already holds the argument value, and the
     * event is tagged "specialist" only when a product was passed. Observers start here so they
     * are bound to the view lifecycle, not to the fragment's.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tag thread type
        AppEvents.onAssistantThreadView(
            if (viewModel.product != null) "specialist"
            else "general"
        )

        // Init observers
        initObservers()
    }

    private fun initObservers() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and starts again on each
            // return to STARTED. The coroutine is cancelled when the view is destroyed, so
            // requireActivity is reached only while the view exists.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A dialog appears only when both type and message are non-empty; an error with
                // either field empty is dropped without any UI.
                viewModel.loadMessageAudioActionStateError.collect { error ->
                    if (error.type.isNotEmpty() && error.message.isNotEmpty()) {
                        UIUtil.showErrorDialog(requireActivity(), getString(R.string.dialog_title), error.message)
                    }
                }
            }
        }
    }

    /**
     * The avatar download runs again each time the fragment becomes visible, after the view model
     * has been told.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()

        // Call viewModel
        viewModel.onFragmentVisible()

        // Download avatar image
        downloadAvatar()
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()

        // Call viewModel
        viewModel.onFragmentNotVisible()
    }

    //region Options

    private fun showSettings() {

        // Config
        val bottomSheetMenuConfig = BottomSheetMenuConfig(
            "aichat-config",
            "",
            Kite.string.get(R.string.dialog_cancel_button),
            0F,
            "AiChat Voice Options",
            "aichat-voice-options",
            null
        )

        // Items
        val items = arrayListOf(
            BottomSheetMenuItem(
                BottomSheetMenuItemTypeEnum.TITLE_LEFT,
                "aichat-description",
                Kite.string.get(R.string.ai_chat_voice_selected_dialog_title),
                null,
                null,
                null
            ),
            BottomSheetMenuItem(
                BottomSheetMenuItemTypeEnum.RADIO_GROUP,
                "aichat-voice",
                "",
                null,
                arrayListOf(
                    BottomSheetMenuRadioGroupItem(
                        "aichat-voice-male",
                        Kite.string.get(R.string.ai_chat_voice_male),
                        SharedDataHelper.getAiChatVoice() == "male_1"
                    ),
                    BottomSheetMenuRadioGroupItem(
                        "aichat-voice-female",
                        Kite.string.get(R.string.ai_chat_voice_female),
                        SharedDataHelper.getAiChatVoice() == "female_1"
                    )
                ),
                null
            ),
            BottomSheetMenuItem(
                BottomSheetMenuItemTypeEnum.TITLE_LEFT,
                "aichat-title-left",
                Kite.string.get(R.string.ai_chat_autoplay_title),
                null,
                null,
                null
            ),
            BottomSheetMenuItem(
                BottomSheetMenuItemTypeEnum.SWITCH,
                "aichat-switch",
                "",
                null,
                null,
                arrayListOf(
                    BottomSheetMenuSwitchItem(
                        "aichat-enable-auto-play",
                        Kite.string.get(R.string.ai_chat_autoplay_switch_button_text),
                        SharedDataHelper.getAiChatAutoPlay()
                    )
                )
            ),
            BottomSheetMenuItem(
                BottomSheetMenuItemTypeEnum.DESCRIPTION,
                "aichat-description",
                Kite.string.get(R.string.ai_chat_autoplay_description),
                null,
                null,
                null
            ),
        )

        // Show settings
        val bottomSheetMenuFragment =
            BottomSheetMenuFragment.newInstance(
                bottomSheetMenuConfig,
                items
            ).also {
                // This fragment is the listener, so selections come back to
                // onBottomSheetMenuItemSelected keyed by the item tags built above. The voice
                // radio starts checked on male only for a stored "male_1", on female only for
                // "female_1", and on neither for any other stored value.
                it.setListener(this)
            }
        // Using childFragmentManager ties the sheet to this fragment rather than to the activity.
        bottomSheetMenuFragment.show(childFragmentManager, "AiChatSelectVoice")
    }

    /**
     * Only the "aichat-voice" and "aichat-switch" tags are handled. Title and description items
     * fall through with no effect.
     */
    override fun onBottomSheetMenuItemSelected(config: BottomSheetMenuConfig, item: BottomSheetMenuItem) {
        when (item.tag) {
            "aichat-voice" -> {
                // Every radio entry is checked, and each selected one writes its voice. If both
                // were selected, the female entry, which comes later in the list, would win.
                item.radioGroupItems?.let { radioGroupItems ->
                    radioGroupItems.forEach { radioGroupItem ->
                        if (radioGroupItem.tag == "aichat-voice-male") {
                            if (radioGroupItem.selected) {
                                SharedDataHelper.setAiChatVoice("male_1")
                            }
                        } else if (radioGroupItem.tag == "aichat-voice-female") {
                            if (radioGroupItem.selected) {
                                SharedDataHelper.setAiChatVoice("female_1")
                            }
                        }
                    }
                }
            }

            "aichat-switch" -> {
                // Autoplay is stored as the switch's enabled state, so turning it off also writes
                // false rather than leaving the old value in place.
                item.switchItems?.let { switchItems ->
                    switchItems.forEach { switchItem ->
                        if (switchItem.tag == "aichat-enable-auto-play") {
                            if (switchItem.enabled) {
                                SharedDataHelper.setAiChatAutoPlay(true)
                            } else {
                                SharedDataHelper.setAiChatAutoPlay(false)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Closing the sheet needs no work, because each preference is already saved when it is
     * selected.
     */
    override fun onBottomSheetMenuClosed(config: BottomSheetMenuConfig) {}

    //endregion

    //region Suggestions

    private fun onSuggestionPressed(context: Context, suggestion: String) {
        // Picking a suggestion only hands its text to the view model; the context is not used.
        viewModel.useSuggestion(suggestion)
    }

    /**
     * Both callers here pass a null thread, so the view model always opens a new list rather than
     * an existing thread.
     */
    private fun onNewChatPressed(context: Context, thread: AiChatThread?, product: Product?, suggestion: String) {
        viewModel.openMessageList(context, thread, product, suggestion)
    }

    //endregion

    private fun downloadAvatar() {
        // The fetch happens only for a logged-in customer with a non-empty facebookId while the
        // fragment is attached to a context; otherwise profilePictureUrl keeps its current value.
        if (CustomerHelper.isLogged() && !TextUtils.isEmpty(ApplicationCore.shared().customer.facebookId) && context != null) {
            // The profile image is fetched on the IO dispatcher, and its callback writes the URL
            // into the view model's profilePictureUrl.
            launch(Dispatchers.IO) {
                FacebookUtils.getProfileImage({
                    viewModel.profilePictureUrl.value = it
                })
            }
        }
    }

    //region Event Bus

    @Subscribe
    fun onEventPlayerStateChanged(event: EventPlayerStateChanged) {
        // Player state events from the bus are passed unchanged to the view model.
        viewModel.onNewPlayerState(event)
    }

    @Subscribe
    fun onEventPlayerMediaDataChanged(event: EventPlayerMediaDataChanged) {
        // Media data changes are forwarded the same way, separately from the state events.
        viewModel.onNewPlayerMediaData(event)
    }

    //endregion
}
