/*
 * Builds the thread list screen as a scaffold. The app bar holds back, new-conversation and
 * settings buttons. Below it are a search field, a new-conversation button and one of three
 * bodies: a spinner, an empty state, or the lazy list of rows. Search text goes both into the view
 * model's searchInput and to the onSearch callback. The items, the load state and loadFromSearch
 * decide which body is shown. Each row is a ThreadListItem with its own drag state and two
 * dialogs. Renaming and removal go through the view model's editThreadTitle and removeThread, and
 * then the row's drag state is passed to one of the threadListItemDragReset helpers.
 */
package br.com.brisatia.ubookapp.ui.aichat.threadlist.composables

import android.content.Context

import androidx.compose.animation.core.tween
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.ui.aichat.messagelist.composables.Settings
import br.com.brisatia.ubookapp.ui.aichat.threadlist.viewmodels.AiChatThreadListViewModel
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.common.composables.views.AppBar
import br.com.brisatia.ubookapp.ui.common.composables.views.LoadingView

import com.brisatia.domain.AiChatThread

import kotlin.math.roundToInt

import kotlinx.coroutines.launch

/**
 * The list of the customer's AI chat conversations: a search field, a button for a new
 * conversation and the threads, each one opening its conversation on a tap and sliding left to
 * offer renaming and removal. The items and load state are read from the view model's state
 * holders, so the list follows every change they get.
 */
@Composable
fun AiChatThreadListView(
    viewModel: AiChatThreadListViewModel,
    showBackButton: Boolean,
    onNavigateBack: () -> Unit,
    onSettings: () -> Unit,
    onAiChatNewMessage: (String) -> Unit,
    onSearch: (String) -> Unit,
    onThreadList: (AiChatThread) -> Unit,
) {
    // Read once here and handed to each row, which takes its dialog strings from it.
    val context = LocalContext.current
    // Used by the search key action to drop focus, and also handed to SearchBarKeyHandler for key
    // events on the field.
    val focusManager = LocalFocusManager.current
    // Collected as state, so the field shows whatever the view model holds, including text it sets
    // itself.
    val searchInput by viewModel.searchInput.collectAsState()
    val items = viewModel.items.value
    val loadState = viewModel.loadItemsActionState.value

    CheckOrientationCompose()

    // The container is black; each row paints black over its grey button layer, so the buttons
    // show only where a row has slid away.
    Scaffold(
        topBar = {
            AppBar(
                hasBackButton = showBackButton,
                toolbarTitle = stringResource(R.string.ai_chat_toolbar_title),
                onBackPressed = onNavigateBack,
                rightItems = {
                    IconButton(onClick = { onAiChatNewMessage("") }) {
                        `ComposableSingletons$AiChatThreadListView`.`lambda$_812596063`()
                    }
                    IconButton(onClick = { onSettings() }) {
                        Settings()
                    }
                }
            )
        },
        containerColor = Color.Black
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Typing filters as it goes; the search key only hides the keyboard.
            TextField(
                value = searchInput,
                onValueChange = {
                    viewModel.searchInput.value = it
                    onSearch(it)
                },
                placeholder = `ComposableSingletons$AiChatThreadListView`.`lambda$610074932`,
                singleLine = true,
                shape = RoundedCornerShape(8.dp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { focusManager.clearFocus() }),
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color(0xFF212121),
                    unfocusedContainerColor = Color(0xFF212121),
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .onKeyEvent(SearchBarKeyHandler(focusManager))
            )

            // A second way to start a conversation, also passing empty text, the same as the app
            // bar's first button.
            TextButton(
                onClick = { onAiChatNewMessage("") },
                modifier = Modifier.padding(horizontal = 8.dp)
            ) {
                `ComposableSingletons$AiChatThreadListView`.`lambda$576058010`()
                Spacer(modifier = Modifier.width(8.dp))
                `ComposableSingletons$AiChatThreadListView`.`lambda$_1089815685`()
            }

            when {
                // The empty state is only for a finished load with nothing stored; a search with
                // no result shows an empty list instead.
                items.isEmpty() && loadState == ViewModelDataStatusEnum.LOAD_START -> LoadingView()
                // While a load is starting with no items, the spinner wins even if loadFromSearch
                // is set. Once the load is no longer starting, loadFromSearch alone chooses
                // between the empty state and the list. For example, an empty result after a
                // search sets loadFromSearch and falls to the LazyColumn with no rows.
                items.isEmpty() && !viewModel.loadFromSearch -> AiChatThreadListEmptyList()
                else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Rows are keyed by uuid, and each row's drag state is remembered by the same
                    // uuid, so a row left open stays with its thread when the list is filtered or
                    // reordered.
                    items(items, key = { it.uuid }) { thread ->
                        ThreadListItem(
                            context = context,
                            viewModel = viewModel,
                            thread = thread,
                            onOpenChatPressed = onThreadList
                        )
                    }
                }
            }
        }
    }
}

/**
 * One conversation of the list. Sliding it left uncovers two 60dp buttons, rename and remove;
 * whichever way a button's dialog ends, the row slides back.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ThreadListItem(
    context: Context,
    viewModel: AiChatThreadListViewModel,
    thread: AiChatThread,
    onOpenChatPressed: (AiChatThread) -> Unit
) {
    // The dialogs launch the slide-back on this scope. It belongs to the row's place in
    // composition, so it is cancelled if the row leaves the list.
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // The open distance equals the two 60dp buttons side by side; at a density of 2 that is 240px.
    val actionsWidthPx = with(density) { 120.dp.toPx() }
    // Kept across recompositions and built again only when the row shows another thread. The
    // anchors take actionsWidthPx and density as they were at that time.
    val state = remember(thread.uuid) {
        // On release, a drag past half the distance between the anchors, or a fling faster than
        // 125dp per second, settles on the other anchor; otherwise the row snaps back with tween's
        // default timing. At a density of 2, letting go 121px to the left opens the row, while
        // letting go slowly at 119px closes it again.
        AnchoredDraggableState(
            initialValue = 0,
            anchors = DraggableAnchors {
                // Anchor 0 is closed, at offset 0. Anchor 1 is open, moved left by the buttons'
                // width. The offset is therefore never positive, and the row never slides right.
                0 at 0f
                1 at -actionsWidthPx
            },
            positionalThreshold = { distance -> distance / 2 },
            velocityThreshold = { with(density) { 125.dp.toPx() } },
            snapAnimationSpec = tween(),
            decayAnimationSpec = exponentialDecay()
        )
    }
    // Each row has its own pair of dialog flags. The buttons set them, and every way out of a
    // dialog clears its flag before launching the slide-back.
    var showEditDialog by remember { mutableStateOf(false) }
    var showRemoveDialog by remember { mutableStateOf(false) }

    // The fixed 76dp height is what the button layer and the cover both fill through
    // matchParentSize, so the two layers stay the same size.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(76.dp)
    ) {
        // The buttons sit under the row, at its end, and show as the row slides away.
        Row(
            modifier = Modifier
                .matchParentSize()
                .background(Color(0xFF212121)),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only raises the flag; the edit dialog below appears on the next composition.
            IconButton(onClick = { showEditDialog = true }, modifier = Modifier.width(60.dp)) {
                `ComposableSingletons$AiChatThreadListView`.`lambda$1611015360`()
            }
            // Like the edit button, it only raises a flag; nothing is removed until the dialog is
            // confirmed.
            IconButton(onClick = { showRemoveDialog = true }, modifier = Modifier.width(60.dp)) {
                `ComposableSingletons$AiChatThreadListView`.`lambda$422169769`()
            }
        }

        // Order matters. The offset comes before the background and the click, so the black cover
        // and its tap area move with the drag and uncover the buttons. The padding comes last, so
        // only the text is inset.
        Column(
            modifier = Modifier
                .matchParentSize()
                .offset { IntOffset(state.requireOffset().roundToInt(), 0) }
                .anchoredDraggable(state, Orientation.Horizontal)
                .background(Color.Black)
                .clickable { onOpenChatPressed(thread) }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Center
        ) {
            // The title is bold until the thread is marked read, and is cut to one line with an
            // ellipsis.
            Text(
                text = thread.title,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = if (thread.read) FontWeight.Normal else FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The date comes from the view model's formatter, given the thread's last received
            // message time.
            Text(
                text = viewModel.getThreadLastMessageFmtDate(thread.lastMessageReceivedAt),
                color = Color.Gray,
                fontSize = 13.sp
            )
        }
    }

    // The draft title starts as the thread's title. It is remembered only while the dialog is in
    // composition, so reopening the dialog starts again from the thread's current title.
    if (showEditDialog) {
        var title by remember { mutableStateOf(thread.title) }
        // A tap outside the dialog or the back key goes through onDismissRequest, which ends the
        // same way as Cancel; only OK can send the new title.
        AlertDialog(
            onDismissRequest = {
                showEditDialog = false
                scope.launch { threadListItemDragReset1(state) }
            },
            text = {
                TextField(value = title, onValueChange = { title = it }, singleLine = true)
            },
            confirmButton = {
                TextButton(onClick = {
                    showEditDialog = false
                    // A blank title is not sent; the row just slides back.
                    if (title.isNotBlank()) viewModel.editThreadTitle(thread, title)
                    scope.launch { threadListItemDragReset2(state) }
                }) { Text(context.getString(R.string.dialog_ok_button)) }
            },
            dismissButton = {
                TextButton(onClick = {
                    showEditDialog = false
                    scope.launch { threadListItemDragReset1(state) }
                }) { Text(context.getString(R.string.dialog_cancel_button)) }
            }
        )
    }

    // Confirming calls removeThread first and only then resets the row with
    // threadListItemDragReset4. Both No and dismissal call threadListItemDragReset3 and remove
    // nothing.
    if (showRemoveDialog) {
        AlertDialog(
            onDismissRequest = {
                showRemoveDialog = false
                scope.launch { threadListItemDragReset3(state) }
            },
            title = { Text(context.getString(R.string.dialog_title)) },
            text = { Text(context.getString(R.string.ai_chat_delete_thread_message)) },
            confirmButton = {
                TextButton(onClick = {
                    showRemoveDialog = false
                    viewModel.removeThread(thread)
                    scope.launch { threadListItemDragReset4(state) }
                }) { Text(context.getString(R.string.dialog_yes_button)) }
            },
            dismissButton = {
                TextButton(onClick = {
                    showRemoveDialog = false
                    scope.launch { threadListItemDragReset3(state) }
                }) { Text(context.getString(R.string.dialog_no_button)) }
            }
        )
    }
}
