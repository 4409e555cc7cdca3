/*
 * Backs the AI chat thread list screen, holding the threads as Compose state along with a status
 * state and an error state for each user action. onLoadNewData starts loadRemoteData, which shows
 * the locally stored threads first and then replaces them with the server list. Search, rename,
 * remove and mark-as-read change the list by assigning a new list to items, never by editing the
 * current one. All repository and service calls run in coroutines started with launch on
 * Dispatchers.IO, and openMessageList switches to Dispatchers.Main before it navigates.
 */
package br.com.brisatia.ubookapp.ui.aichat.threadlist.viewmodels

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import com.brisatia.domain.AiChatThread
import com.brisatia.domain.Product
import com.brisatia.domain.ViewModelMessage
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.ApplicationDataHelper
import com.brisatia.repository.AiChatThreadRepository
import com.brisatia.systemservice.AiChatSystemService
import com.brisatia.systemservice.ProductSystemService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class AiChatThreadListViewModel : BaseViewModel() {
    /**
     * Starts as true and is overwritten from EnvironmentUtil each time onLoadNewData runs.
     */
    val showToolbarBackButton: MutableStateFlow<Boolean> by lazy {
        MutableStateFlow<Boolean>(true)
    }

    val searchInput: MutableStateFlow<String> by lazy {
        MutableStateFlow<String>("")
    }

    /**
     * Each action status moves from DEFAULT to LOAD_START and then to LOAD_SUCCESS or LOAD_ERROR.
     * On failure the matching error state is set before the status becomes LOAD_ERROR, so an
     * observer that reacts to the status already sees the message.
     */
    val loadItemsActionState: MutableState<ViewModelDataStatusEnum>
    val searchActionState: MutableState<ViewModelDataStatusEnum>
    val removeThreadActionState: MutableState<ViewModelDataStatusEnum>
    val markThreadAsReadActionState: MutableState<ViewModelDataStatusEnum>
    val editThreadTitleActionState: MutableState<ViewModelDataStatusEnum>

    val loadItemsActionStateError: MutableState<ViewModelMessage>
    val removeThreadActionStateError: MutableState<ViewModelMessage>
    val editThreadTitleActionStateError: MutableState<ViewModelMessage>
    val markThreadAsReadActionStateError: MutableState<ViewModelMessage>

    /**
     * Always replaced with a new list so that Compose detects the change; callers should not
     * mutate the list in place.
     */
    var items: MutableState<List<AiChatThread>>
    /**
     * Set to true by search and reset to false by loadRemoteData and reloadData.
     */
    var loadFromSearch: Boolean

    /**
     * The super call runs first. The remote load is asynchronous, so the back button flag is set
     * before the threads arrive.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()

        loadRemoteData()
        showToolbarBackButton.value = EnvironmentUtil.showAiChatBackButton()
    }

    init {
        loadItemsActionState = mutableStateOf(ViewModelDataStatusEnum.DEFAULT)
        searchActionState = mutableStateOf(ViewModelDataStatusEnum.DEFAULT)
        removeThreadActionState = mutableStateOf(ViewModelDataStatusEnum.DEFAULT)
        markThreadAsReadActionState = mutableStateOf(ViewModelDataStatusEnum.DEFAULT)
        editThreadTitleActionState = mutableStateOf(ViewModelDataStatusEnum.DEFAULT)

        loadItemsActionStateError = mutableStateOf(ViewModelMessage("", ""))
        removeThreadActionStateError = mutableStateOf(ViewModelMessage("", ""))
        editThreadTitleActionStateError = mutableStateOf(ViewModelMessage("", ""))
        markThreadAsReadActionStateError = mutableStateOf(ViewModelMessage("", ""))

        items = mutableStateOf(mutableListOf())
        loadFromSearch = false
    }

    override fun canReloadData(): Boolean {
        return true
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    fun loadRemoteData() {
        loadFromSearch = false

        // In explore mode no repository or network call is made and loadItemsActionState keeps its
        // previous value.
        if (ApplicationDataHelper.isExploreMode()) {
            items.value = items.value
            return
        }

        loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_START

        launch(Dispatchers.IO) {

            // The cached threads are read first, so a non-empty cache reports LOAD_SUCCESS before
            // the network call finishes.
            items.value = AiChatThreadRepository.findAllOrderByLastMessageReceivedAtDesc()

            if (items.value.size > 0) {
                loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
            }

            // The server list replaces items only on success; on failure the cached threads stay
            // visible.
            val threadsListData = AiChatSystemService.getThreads()
            if (threadsListData.response.success) {
                items.value = threadsListData.list
            }

            // With 3 cached threads and a failed request, the result is LOAD_SUCCESS showing those
            // 3. With an empty cache and an empty successful reply, it is still LOAD_SUCCESS. Only
            // an empty cache combined with a failed request produces LOAD_ERROR with the response
            // message.
            if (items.value.size > 0) {
                loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS

            } else {
                if (threadsListData.response.success) {
                    loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS

                } else {
                    loadItemsActionStateError.value = ViewModelMessage(
                        "error",
                        ResponseUtils.getResponseMessage(threadsListData.response)
                    )
                    loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_ERROR
                }
            }

            // Marked LOADED in every branch, including the error branch.
            remoteDataLoadState = LoadStateEnum.LOADED
        }
    }

    /**
     * The list changes only after the service confirms removal. The thread is removed by equality,
     * so an instance that is not equal to any element leaves the list unchanged while the status
     * still reports success.
     */
    fun removeThread(thread: AiChatThread) {
        removeThreadActionState.value = ViewModelDataStatusEnum.LOAD_START

        launch(Dispatchers.IO) {
            val removeResult =
                AiChatSystemService.removeThread(thread.uuid, true)

            if (removeResult.response.success) {
                val newItems = ArrayList(items.value)
                newItems.remove(thread);
                items.value = newItems
                removeThreadActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
            } else {
                removeThreadActionStateError.value = ViewModelMessage(
                    "error",
                    ResponseUtils.getResponseMessage(removeResult.response)
                )
                removeThreadActionState.value = ViewModelDataStatusEnum.LOAD_ERROR
            }
        }
    }

    fun editThreadTitle(thread: AiChatThread, newTitle: String) {
        // An empty title returns before any state changes, so no status transition is emitted.
        if (newTitle.length == 0)
            return

        editThreadTitleActionState.value = ViewModelDataStatusEnum.LOAD_START

        launch(Dispatchers.IO) {
            val editResult =
                AiChatSystemService.changeThreadTitle(thread.uuid, newTitle)

            if (editResult.response.success) {
                // The loop continues past the first match and replaces every element with the same
                // uuid. The replacement is read back from the repository rather than built from
                // newTitle. If the uuid is not in the list, the status still becomes LOAD_SUCCESS.
                for ((itemIndex, itm) in items.value.withIndex()) {
                    if (itm.uuid == thread.uuid) {
                        val newItems = ArrayList(items.value)
                        newItems[itemIndex] =
                            AiChatThreadRepository.findByUuid(thread.uuid)

                        items.value = newItems
                    }
                }

                editThreadTitleActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
            } else {
                editThreadTitleActionStateError.value = ViewModelMessage(
                    "error",
                    ResponseUtils.getResponseMessage(editResult.response)
                )
                editThreadTitleActionState.value = ViewModelDataStatusEnum.LOAD_ERROR
            }
        }
    }

    /**
     * Mirrors editThreadTitle: after the service succeeds, the matching entries are refreshed from
     * the repository and the status is updated.
     */
    fun markThreadAsRead(thread: AiChatThread) {
        markThreadAsReadActionState.value = ViewModelDataStatusEnum.LOAD_START

        launch(Dispatchers.IO) {
            val readResult =
                AiChatSystemService.markAllMessagesRead(thread.uuid)

            if (readResult.response.success) {
                for ((itemIndex, itm) in items.value.withIndex()) {
                    if (itm.uuid == thread.uuid) {
                        val newItems = ArrayList(items.value)
                        newItems[itemIndex] = AiChatThreadRepository.findByUuid(thread.uuid)

                        items.value = newItems
                    }
                }

                markThreadAsReadActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
            } else {
                markThreadAsReadActionStateError.value = ViewModelMessage(
                    "error",
                    ResponseUtils.getResponseMessage(readResult.response)
                )
                markThreadAsReadActionState.value = ViewModelDataStatusEnum.LOAD_ERROR
            }
        }
    }

    /**
     * Reads only the local repository, with no network call. It sets LOAD_SUCCESS without first
     * emitting LOAD_START.
     */
    fun reloadData() {
        loadFromSearch = false

        launch(Dispatchers.IO) {
            items.value = AiChatThreadRepository.findAllOrderByLastMessageReceivedAtDesc()
            loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
        }
    }

    /**
     * Drives searchActionState only; loadItemsActionState keeps whatever value the last load left.
     */
    fun search(searchQuery: String) {
        loadFromSearch = true

        searchActionState.value = ViewModelDataStatusEnum.LOAD_START

        launch(Dispatchers.IO) {
            items.value = AiChatThreadRepository.search(searchQuery)
            searchActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
        }
    }

    /**
     * Reloads the whole list from the repository, whatever threadUUID is given.
     */
    fun onThreadUpdated(threadUUID: String) {
        reloadData()
    }

    /**
     * Formats the day as two digits followed by the abbreviated English month, using UTC. A
     * message sent near local midnight can therefore show the neighbouring day. A new formatter is
     * created on each call.
     */
    fun getThreadLastMessageFmtDate(date: Date): String {
        val sdf = SimpleDateFormat("dd MMM", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")

        return sdf.format(date)
    }

    fun openMessageList(context: Context, thread: AiChatThread?, suggestion: String) {
        // With no thread, -1 is passed as the catalog id.
        val catalogID = if (thread != null) thread.catalogId else -1L
        var product: Product? = null

        launch(Dispatchers.IO) {
            // The product is fetched off the main thread. If the request fails, product stays null
            // and the message list still opens on Main.
            val productData = ProductSystemService.get(catalogID, true, true)

            withContext(Dispatchers.Main) {
                if (productData.response.success)
                    product = productData.product

                AppUtil.openAiChatMessageListFragment(
                    context,
                    thread,
                    product,
                    suggestion,
                    ArrayList()
                )

            }
        }
    }
}
