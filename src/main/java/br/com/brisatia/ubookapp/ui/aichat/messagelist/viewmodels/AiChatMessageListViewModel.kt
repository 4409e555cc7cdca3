/*
 * Drives an AI chat screen that shows a thread's messages first from the local repository and then
 * from the server's list. Sending a question adds a temporary question and answer to the list, and
 * the real messages from the server replace them later. generateMessage then polls the server for
 * the finished answer, spaced by a last-check timestamp kept on the application's data, and may
 * auto-play the answer's audio. Every change to items assigns a new list, and loadItemsActionState
 * is moved through LOAD_START and LOAD_SUCCESS so observers redraw. Playback goes through
 * PlayerUtil with per-message audio tokens kept in audioTokenCache.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.viewmodels

import android.content.Context

import androidx.compose.runtime.mutableStateOf

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.event.EventAiChatThreadUpdated
import br.com.brisatia.ubookapp.event.EventPlayerMediaDataChanged
import br.com.brisatia.ubookapp.event.EventPlayerStateChanged
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils

import com.brisatia.domain.AiChatMessage
import com.brisatia.domain.AiChatQuestion
import com.brisatia.domain.AiChatThread
import com.brisatia.domain.Product
import com.brisatia.domain.ViewModelMessage
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.AiChatHelper
import com.brisatia.helper.SecurityHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.AiChatMessageRepository
import com.brisatia.systemservice.AiChatSystemService

import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class AiChatMessageListViewModel : BaseViewModel() {

    /**
     * Null means no thread exists yet; sendNewMessage sets it from the server's thread after a
     * successful send.
     */
    var thread: AiChatThread? = null
    var product: Product? = null
    /**
     * Set when the server returns an empty thread and cleared as soon as a message is sent.
     */
    var showInitialProductMessage = false
    val playerState = mutableStateOf<EventPlayerStateChanged?>(null)
    val playerMediaDataState = mutableStateOf<EventPlayerMediaDataChanged?>(null)
    /**
     * Messages in display order; callers replace the whole list instead of mutating it, so state
     * observers see each change.
     */
    val items = mutableStateOf<List<AiChatMessage>>(ArrayList())
    val loadItemsActionState = mutableStateOf<ViewModelDataStatusEnum?>(null)
    val markThreadAsReadActionState = mutableStateOf<ViewModelDataStatusEnum?>(null)
    val sendMessageActionState = mutableStateOf<ViewModelDataStatusEnum?>(null)
    val generateMessageActionState = mutableStateOf<ViewModelDataStatusEnum?>(null)
    val loadItemsActionStateError = mutableStateOf(ViewModelMessage("", ""))
    val markThreadAsReadActionStateError = mutableStateOf(ViewModelMessage("", ""))
    val generateMessageActionStateError = mutableStateOf(ViewModelMessage("", ""))
    /**
     * Reset to empty at the start of each playAiChatMessage call, so a repeated failure is
     * published as a new value.
     */
    val loadMessageAudioActionStateError by lazy { MutableStateFlow(ViewModelMessage("", "")) }
    /**
     * When the server thread is empty, each entry becomes a placeholder message; emptied after a
     * successful send.
     */
    val suggestedQuestions by lazy { MutableStateFlow(ArrayList<String>()) }
    val inputMessage by lazy { MutableStateFlow("") }
    val profilePictureUrl by lazy { MutableStateFlow("") }
    /**
     * Audio tokens keyed by message uuid, filled by playAiChatMessage and autoPlayLastMessage;
     * nothing in this class removes entries.
     */
    val audioTokenCache = mutableMapOf<String, String>()

    override fun onLoadNewData() {
        super.onLoadNewData()
        loadRemoteData()
    }

    /**
     * A thread's messages are loaded when the screen first shows, as the other chat screens do.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    /**
     * Without a thread, it reports success with no items. Otherwise it loads in two stages: stored
     * rows are shown first, with success reported early when there are any, then a successful
     * server response replaces them. For example, five stored rows with a failing server call keep
     * the five rows and end in LOAD_SUCCESS with no error.
     */
    fun loadRemoteData() {
        val threadUuid = thread?.uuid ?: ""
        if (thread == null) {
            loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
        } else {
            loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_START
            launch(Dispatchers.IO) {
                items.value = AiChatMessageRepository.findAllByThreadOrderBySequence(threadUuid, true)
                // Marks success as soon as stored rows exist, so the screen can show them while
                // the server request runs.
                if (items.value.size > 0) {
                    loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
                }

                val messageListResult = AiChatSystemService.getThreadMessages(threadUuid, true)
                if (messageListResult.response.success) {
                    // An empty thread on the server is filled with one suggestion message per
                    // suggested question, each with a fresh uuid, added to the returned list
                    // itself.
                    if (messageListResult.list.isEmpty()) {
                        suggestedQuestions.value.forEach {
                            messageListResult.list.add(
                                AiChatHelper.createSuggestedQuestionsMessage(threadUuid, SecurityHelper.generateUuidV4(), it)
                            )
                        }
                        showInitialProductMessage = true
                    } else {
                        showInitialProductMessage = false
                    }
                    // On success the server list replaces the stored rows even when it holds only
                    // suggestion placeholders.
                    items.value = messageListResult.list
                }

                when {
                    // An error is shown only when no messages exist and the server call failed;
                    // any messages on screen win over a server failure.
                    items.value.size > 0 -> loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
                    messageListResult.response.success -> loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
                    else -> {
                        loadItemsActionStateError.value = ViewModelMessage("error", ResponseUtils.getResponseMessage(messageListResult.response))
                        loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_ERROR
                    }
                }
                // Marked as loaded whatever the outcome, including the error branch.
                remoteDataLoadState = LoadStateEnum.LOADED

                // The thread-updated event is posted only for product chats.
                if (product != null) {
                    EventBus.getDefault().post(EventAiChatThreadUpdated(threadUuid))
                }
            }
        }
    }

    /**
     * Uses the same rule as loadRemoteData: without a thread, it reports success and makes no
     * server call.
     */
    fun markThreadAsRead() {
        val threadUuid = thread?.uuid ?: ""
        if (thread == null) {
            markThreadAsReadActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
        } else {
            markThreadAsReadActionState.value = ViewModelDataStatusEnum.LOAD_START
            launch(Dispatchers.IO) {
                val markAllMessagesReadResponse = AiChatSystemService.markAllMessagesRead(threadUuid)
                if (markAllMessagesReadResponse.response.success) {
                    markThreadAsReadActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
                } else {
                    markThreadAsReadActionStateError.value = ViewModelMessage("error", ResponseUtils.getResponseMessage(markAllMessagesReadResponse.response))
                    markThreadAsReadActionState.value = ViewModelDataStatusEnum.LOAD_ERROR
                }
            }
        }
    }

    /**
     * Re-reads only the local repository, with no server call, and reports success even when
     * nothing is stored.
     */
    fun reloadData() {
        val threadUuid = thread?.uuid ?: ""
        if (thread == null) {
            loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
        } else {
            launch(Dispatchers.IO) {
                items.value = AiChatMessageRepository.findAllByThreadOrderBySequence(threadUuid, true)
                loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
            }
        }
    }

    fun hasItems(): Boolean {
        return items.value.isNotEmpty()
    }

    /**
     * Runs a repository count on the calling thread; sendNewMessage calls it from its IO
     * coroutine. With no thread, it counts by an empty uuid.
     */
    fun hasDatabaseItems(): Boolean {
        val threadUuid = thread?.uuid ?: ""
        return AiChatMessageRepository.countByThreadUuid(threadUuid) > 0
    }

    /**
     * Null or whitespace-only input is ignored; the trimmed text is sent, so "  hi " becomes "hi".
     */
    fun sendNewMessage(message: String?) {
        if (message == null) return
        val messageTrim = message.trim()
        if (messageTrim.isEmpty()) return
        AppEvents.onAssistantMessageSend(if (product != null) "specialist" else "general", product?.title, product?.catalogId)

        showInitialProductMessage = false

        // A var because it is read again after the server response may have assigned a new thread.
        var threadUuid = thread?.uuid ?: ""
        sendMessageActionState.value = ViewModelDataStatusEnum.LOAD_START
        launch(Dispatchers.IO) {
            val messageUuid = SecurityHelper.generateUuidV4()
            // Both temporary uuids come from one generated uuid, and the prefixes keep them apart
            // from each other and from server uuids.
            val questionTempUuid = "temp-question-$messageUuid"
            val answerTempUuid = "temp-answer-$messageUuid"

            // The temporary question has status "ready" and an empty thread uuid, and the
            // "pending" answer is inserted right after it.
            val questionTemp = AiChatHelper.createQuestionMessage("", questionTempUuid, messageTrim, "ready")
            appendMessage(questionTemp, true)

            val answerTemp = AiChatHelper.createAnswerMessage("", answerTempUuid, "pending")
            appendMessageAfterParent(questionTemp.uuid, answerTemp, true)

            val questionObj = AiChatQuestion(threadUuid, messageTrim, SharedDataHelper.getAiChatVoice())
            // initialize is used only when there are no stored messages and no product, as in a
            // brand-new general chat; every other case calls sendQuestion.
            val sendQuestionResponse =
                if (hasDatabaseItems()) { // quando existe mensagens no banco usa o método de enviar pergunta
                    AiChatSystemService.sendQuestion(questionObj)
                }
                else if (product != null) { // existe produto usa o método de enviar pergunta
                    AiChatSystemService.sendQuestion(questionObj)
                }
                else { // não existe nem mensagem e nem produto, usa o método de inicializar a thread
                    AiChatSystemService.initialize(questionObj)
                }

            // A failed response keeps the previous thread, so threadUuid below stays as before.
            if (sendQuestionResponse.response.success) {
                thread = sendQuestionResponse.thread
            }
            threadUuid = thread?.uuid ?: ""

            loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_START

            if (sendQuestionResponse.response.success) {
                suggestedQuestions.value = ArrayList()
                // At the free-message limit, the temporary answer becomes a subscription message,
                // the temporary question keeps its temp uuid, and no polling starts.
                if (sendQuestionResponse.response.message == "reach_free_message_limit") {
                    val answerSubscriptionReachFreeLimitMessage = AiChatHelper.createSubscriptionMessage(threadUuid, answerTempUuid, "AiChatCellSubscriptionReachFreeLimitMessage")
                    updateMessage(answerTempUuid, answerSubscriptionReachFreeLimitMessage, true)
                }
                else {
                    // The temporary question becomes the server question. updateMessage changes
                    // nothing when no item has the uuid, so the answer update applies only if that
                    // server uuid is already listed; the pending placeholder is otherwise replaced
                    // by generateMessage.
                    updateMessage(questionTempUuid, sendQuestionResponse.question, true)
                    updateMessage(sendQuestionResponse.answer.uuid, sendQuestionResponse.answer, true)
                    generateMessage(threadUuid, sendQuestionResponse.question.uuid, questionTempUuid, answerTempUuid)
                }
            }
            else {
                // The pending placeholder turns into an error message carrying the response's
                // message text.
                val errorMessage = ResponseUtils.getResponseMessage(sendQuestionResponse.response)
                val answerError = AiChatHelper.createErrorMessage(threadUuid, answerTempUuid, errorMessage)
                updateMessage(answerTempUuid, answerError, true)
            }
            // Both states end in LOAD_SUCCESS on every branch, including the error branch, and the
            // event uses the possibly new thread uuid.
            loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
            sendMessageActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
            EventBus.getDefault().post(EventAiChatThreadUpdated(threadUuid))
        }
    }

    /**
     * With finishActionStatus true, the copy-and-append is bracketed by LOAD_START and
     * LOAD_SUCCESS so observers of the action state react.
     */
    fun appendMessage(message: AiChatMessage, finishActionStatus: Boolean) {
        if (finishActionStatus) {
            loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_START
        }
        items.value = ArrayList(items.value).apply {
            add(message)
        }
        if (finishActionStatus) {
            loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
        }
    }

    /**
     * The loop has no break, so the last item with the parent uuid is used. For example, with [A,
     * Q, B] and parent Q, the result is [A, Q, M, B]. If no item has that uuid, the message goes
     * at the end.
     */
    fun appendMessageAfterParent(parentUUID: String, message: AiChatMessage, finishActionStatus: Boolean) {
        if (finishActionStatus) {
            loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_START
        }
        items.value = ArrayList(items.value).apply {
            var index = -1
            this.forEachIndexed { i, item ->
                if (item.uuid == parentUUID) {
                    index = i
                }
            }
            if (index > -1) {
                add(index + 1, message)
            }
            else {
                add(message)
            }
        }
        if (finishActionStatus) {
            loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
        }
    }

    /**
     * Replaces the last item with a matching uuid in place. If none matches, the content is
     * unchanged, but a new list copy is still assigned and the state is still moved.
     */
    fun updateMessage(uuid: String, message: AiChatMessage, finishActionStatus: Boolean) {
        if (finishActionStatus) {
            loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_START
        }
        items.value = ArrayList(items.value).apply {
            var index = -1
            this.forEachIndexed { i, item ->
                if (item.uuid == uuid) {
                    index = i
                }
            }
            if (index > -1) {
                this[index] = message
            }
        }
        if (finishActionStatus) {
            loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
        }
    }

    /**
     * The loop ends only when an answer with a non-empty uuid arrives. A failed response marks the
     * placeholder as an error and sets LOAD_ERROR, but the flag stays false, so polling goes on
     * after the next delay.
     */
    fun generateMessage(threadUUID: String, messageUUID: String, tempQuestionUUID: String, tempAnswerUUID: String) {
        var threadIdSearchSuccess = false
        generateMessageActionState.value = ViewModelDataStatusEnum.LOAD_START
        launch(Dispatchers.IO) {
            // Polls for the answer, at most once every 3 seconds
            while (!threadIdSearchSuccess) {
                // Elapsed time is measured against an app-wide timestamp, so every poller in the
                // app shares one pacing. toSeconds truncates: after 1.4 s it gives 1, and the else
                // branch waits 2 s.
                val secondsElapsedSinceLastGenerateMessageVerification =
                    TimeUnit.MILLISECONDS.toSeconds(Calendar.getInstance().time.time - Application.instance.appData.lastAiChatMessageVerification.time)
                if (secondsElapsedSinceLastGenerateMessageVerification >= 3) {
                    // The timestamp is updated before the request, so other pollers wait even
                    // while this request is in flight.
                    Application.instance.appData.lastAiChatMessageVerification = Calendar.getInstance().time
                    val questionGetAnswerResponse = AiChatSystemService.getQuestion(threadUUID, messageUUID)
                    if (questionGetAnswerResponse.response.success) {
                        // An empty answer uuid means the answer is not ready yet, and the loop
                        // tries again.
                        if (questionGetAnswerResponse.answer.uuid.isNotEmpty()) {
                            updateMessage(questionGetAnswerResponse.question.uuid, questionGetAnswerResponse.question, true)
                            // The server answer replaces the temporary answer by its temp uuid,
                            // not by the server's answer uuid.
                            updateMessage(tempAnswerUUID, questionGetAnswerResponse.answer, true)
                            generateMessageActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
                            threadIdSearchSuccess = true
                            autoPlayLastMessage()
                        }
                    } else {
                        val errorMessage = ResponseUtils.getResponseMessage(questionGetAnswerResponse.response)
                        val answerError = AiChatHelper.createErrorMessage(threadUUID, tempAnswerUUID, errorMessage)
                        updateMessage(tempAnswerUUID, answerError, true)
                        generateMessageActionStateError.value = ViewModelMessage("error", ResponseUtils.getResponseMessage(questionGetAnswerResponse.response))
                        generateMessageActionState.value = ViewModelDataStatusEnum.LOAD_ERROR
                    }
                    EventBus.getDefault().post(EventAiChatThreadUpdated(threadUUID))
                    // After any completed check, it waits a full 3 seconds before the next pass.
                    delay(3000)
                } else {
                    // For example, 0 elapsed seconds gives a 3000 ms wait.
                    val secondsToWait = 3 - secondsElapsedSinceLastGenerateMessageVerification
                    delay(TimeUnit.SECONDS.toMillis(secondsToWait))
                }
            }
        }
    }

    fun openThreadList(context: Context) {
        AppUtil.goToAiChatThreadListFragment(context)
    }

    fun openMessageList(context: Context, thread: AiChatThread?, product: Product?, suggestion: String) {
        // The empty list is passed as the last argument of every call made here.
        AppUtil.openAiChatMessageListFragment(context, thread, product, suggestion, ArrayList())
    }

    fun openProductFromAnswer(context: Context, answerProduct: Product?) {
        // A null product is ignored without opening anything.
        if (answerProduct != null) {
            AppUtil.goToProductDetailsActivity(context, answerProduct, null, null, null)
        }
    }

    fun useSuggestion(text: String) {
        // A suggestion follows exactly the same send path as typed text.
        sendNewMessage(text)
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        // Playback is stopped only when the player is playing a chat message, so other audio keeps
        // playing.
        if (Application.instance.playerData.isAiChatMessage) {
            PlayerUtil.stop()
        }
    }

    fun onNewPlayerState(event: EventPlayerStateChanged) {
        // Events without a chat message are dropped, so playerState only holds chat-message
        // playback.
        if (event.aiChatMessage != null) {
            playerState.value = event
        }
    }

    fun onNewPlayerMediaData(event: EventPlayerMediaDataChanged) {
        // Unlike onNewPlayerState, this filters on the player's global flag rather than on the
        // event.
        if (Application.instance.playerData.isAiChatMessage) {
            playerMediaDataState.value = event
        }
    }

    fun playAiChatMessage(message: AiChatMessage) {
        val audioToken = audioTokenCache[message.uuid]
        loadMessageAudioActionStateError.value = ViewModelMessage("", "")
        // A cached token is reused without a request. Otherwise it is fetched on IO, then cached
        // and played on Main.
        if (audioToken == null) {
            launch(Dispatchers.IO) {
                val authenticateResponse = AiChatSystemService.audioStreamAuthenticate(message.uuid)
                withContext(Dispatchers.Main) {
                    if (authenticateResponse.response.success) {
                        audioTokenCache[message.uuid] = authenticateResponse.token
                        PlayerUtil.startForAiChatMessage(message, authenticateResponse.token)
                    } else {
                        loadMessageAudioActionStateError.value = ViewModelMessage("error", ResponseUtils.getResponseMessage(authenticateResponse.response))
                    }
                }
            }
        } else {
            PlayerUtil.startForAiChatMessage(message, audioToken)
        }
    }

    /**
     * Runs only when the auto-play setting is on. It takes the last item and plays it only if it
     * is an answer whose status is none of "pending", "processing" or "error".
     */
    fun autoPlayLastMessage() {
        if (SharedDataHelper.getAiChatAutoPlay()) {
            var messageToPlay: AiChatMessage? = null
            // The loop leaves the last element; an empty list leaves it null.
            items.value.forEach { messageToPlay = it }
            if (messageToPlay != null) {
                if ((messageToPlay!!.type == "answer") && (messageToPlay!!.status != "pending") && (messageToPlay!!.status != "processing") && (messageToPlay!!.status != "error")) {
                    launch(Dispatchers.IO) {
                        // A fresh token is always requested here, even if one is cached, and it
                        // then overwrites the cache entry.
                        val authenticateResponse = AiChatSystemService.audioStreamAuthenticate(messageToPlay!!.uuid)
                        withContext(Dispatchers.Main) {
                            if (authenticateResponse.response.success) {
                                audioTokenCache[messageToPlay!!.uuid] = authenticateResponse.token
                                PlayerUtil.startForAiChatMessage(messageToPlay!!, authenticateResponse.token)
                            }
                        }
                    }
                }
            }
        }
    }

}
