/*
 * Item renderer for a lazy list. For each index, it looks up the thread in the captured list and
 * draws ThreadListItem with the shared context, view model and open-chat callback.
 */
package br.com.brisatia.ubookapp.ui.aichat.threadlist.composables

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import br.com.brisatia.ubookapp.ui.aichat.threadlist.viewmodels.AiChatThreadListViewModel
import com.brisatia.domain.AiChatThread

internal class ThreadListItemContent(
    private val items: List<AiChatThread>,
    private val context: Context,
    private val viewModel: AiChatThreadListViewModel,
    private val onOpenChatPressed: (AiChatThread) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val thread = items[index]

        ThreadListItem(
            context = context,
            viewModel = viewModel,
            thread = thread,
            onOpenChatPressed = onOpenChatPressed
        )
    }
}
