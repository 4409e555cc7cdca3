/*
 * Renders one chat message in a lazy list. It looks up the message at the given index and passes
 * it, with the screen's callbacks, to MessageListItem.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import android.content.Context
import android.os.Bundle
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import br.com.brisatia.ubookapp.ui.aichat.messagelist.viewmodels.AiChatMessageListViewModel
import com.brisatia.domain.AiChatMessage

@Composable
internal fun LazyItemScope.MessageListItemContent(
    index: Int,
    items: List<AiChatMessage>,
    context: Context,
    viewModel: AiChatMessageListViewModel,
    onAnswerProductPressed: (Bundle, AiChatMessage) -> Unit,
    onAnswerNewChatPressed: (Bundle, AiChatMessage) -> Unit,
    onSuggestionPressed: (Bundle) -> Unit,
    onSubscribeMessageClick: (AiChatMessage) -> Unit
) {
    // Throws IndexOutOfBoundsException when index is outside items, so the index must come from
    // this same list.
    val item = items.get(index)
    // Both print callbacks are remembered once. The subscribe handler is rebuilt only when
    // onSubscribeMessageClick changes, so recompositions otherwise reuse the same instance.
    MessageListItem(
        context,
        viewModel,
        item,
        onAnswerProductPressed,
        onAnswerNewChatPressed,
        onSuggestionPressed,
        remember { PrintAiChatMessage },
        remember { PrintAiChatMessageAlt },
        remember(onSubscribeMessageClick) { SubscribeMessageClickHandler(onSubscribeMessageClick) }
    )
}
