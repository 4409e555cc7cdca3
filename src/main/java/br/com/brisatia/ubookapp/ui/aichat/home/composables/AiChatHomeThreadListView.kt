/*
 * Draws the AI chat home's row of recent conversations, plus the loading box that is shown instead
 * while there is nothing to list. Every tap goes straight to a callback from the caller: on the
 * list icon, on a card, or on a card's options. The composables keep no state of their own; their
 * only work is formatting each thread's date through the view model.
 */
package br.com.brisatia.ubookapp.ui.aichat.home.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.brisatia.ubookapp.ui.aichat.home.viewmodels.AiChatHomeViewModel
import br.com.brisatia.ubookapp.ui.aichat.messagelist.composables.AiChatHomeThreadCellView
import br.com.brisatia.ubookapp.ui.common.composables.views.LoadingView

import com.brisatia.domain.AiChatThread

/**
 * The home screen's strip of recent conversations: one card per thread, newest first as the view
 * model keeps them, scrolling sideways, with the chat-list icon above it leading to the full list.
 * It reads threadItems directly, so it follows every change to the threads.
 */
@Composable
fun AiChatHomeThreadListView(
    viewModel: AiChatHomeViewModel,
    onChatListPressed: () -> Unit,
    onChatItemPressed: (AiChatThread) -> Unit,
    onChatItemOptionsPressed: (AiChatThread) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is the row's only child, so the End arrangement puts it at the trailing
            // edge.
            IconButton(onClick = { onChatListPressed() }) {
                `ComposableSingletons$AiChatHomeView`.`lambda$1210495945`()
            }
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Cards are keyed by uuid, so when threads are added or reordered, each card keeps its
            // own item state. Uuids must be unique within the list, because LazyRow rejects
            // repeated keys.
            items(viewModel.threadItems.value, key = { it.uuid }) { thread ->
                AiChatHomeThreadCellView(
                    thread = thread,
                    date = viewModel.getThreadLastMessageFmtDate(thread.lastMessageReceivedAt),
                    onChatItemPressed = onChatItemPressed,
                    onChatItemOptionsPressed = onChatItemOptionsPressed
                )
            }
        }
    }
}

/**
 * Stands where the conversations will be while the first load has none to show yet.
 */
@Composable
fun AiChatHomeFieldPlaceHolderView() {
    // A full-width box with a fixed 120dp height and the spinner centred in it; its size does not
    // depend on what it contains.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp),
        contentAlignment = Alignment.Center
    ) {
        LoadingView()
    }
}
