/*
 * Renders the AI chat home screen as a Scaffold: a top bar with back, an optional history button
 * and a settings button, and a body made of a lazy list followed by a fixed fake new-message
 * field. What the list shows depends on two holders in AiChatHomeViewModel, the load status and
 * the thread items, read through `.value` while the screen is built. Every user action leaves
 * through the callback parameters, and the view model is only read here, never written. The thread
 * list, suggestion list and fake field get the same view model, so they share its state. The
 * preview helper fills a view model with sample suggestions in the success state, so the screen
 * can render without loading anything.
 */
package br.com.brisatia.ubookapp.ui.aichat.home.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.ui.aichat.home.viewmodels.AiChatHomeViewModel
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.common.composables.views.AppBar
import br.com.brisatia.ubookapp.ui.common.composables.views.ErrorView

import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.domain.AiChatThread
import com.brisatia.util.Logger

/**
 * Composable principal da tela inicial do chat de IA.
 * Orquestra a exibição de diferentes seções da interface com base no estado do ViewModel.
 *
 * @param viewModel A instância do `AiChatHomeViewModel`.
 * @param onBackPressed Ação executada ao pressionar o botão de voltar.
 * @param onSettingsPressed Ação ao pressionar o botão de configurações.
 * @param onChatListPressed Ação ao pressionar o botão de histórico de chats.
 * @param onChatItemPressed Ação ao pressionar um item de chat na lista de threads.
 * @param onChatItemOptionsPressed Ação ao pressionar o botão de opções de um item de chat.
 * @param onSuggestionCategoryPressed Ação ao selecionar uma categoria de sugestão.
 * @param onSuggestionItemPressed Ação ao pressionar um item de sugestão.
 * @param onFakeChatFieldPressed Ação ao interagir com o campo de novo chat.
 */
@Composable
fun AiChatHomeView(
    viewModel: AiChatHomeViewModel,
    onBackPressed: () -> Unit,
    onSettingsPressed: () -> Unit,
    onChatListPressed: () -> Unit,
    onChatItemPressed: (AiChatThread) -> Unit,
    onChatItemOptionsPressed: (AiChatThread) -> Unit,
    onSuggestionCategoryPressed: (Int) -> Unit,
    onSuggestionItemPressed: (String) -> Unit,
    onFakeChatFieldPressed: () -> Unit,
) {
    // The holders are kept rather than their values, so each `.value` read below sees the value
    // current at that point in the build.
    val stateOfLoadingThreadItems = viewModel.loadItemsActionState
    val threadItems = viewModel.threadItems
    val errorResource = viewModel.loadItemsActionStateError
    // True while rendering in an IDE preview or inspection, where the logging calls below are
    // skipped so preview rendering never reaches Logger.
    val isPreview = LocalInspectionMode.current

    CheckOrientationCompose()

    Scaffold(
        topBar = {
            AppBar(
                hasBackButton = true,
                toolbarTitle = stringResource(R.string.ai_chat_toolbar_title),
                onBackPressed = onBackPressed,
            ){
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Reads the same holder as `threadItems`, so the history button appears only
                    // once at least one thread exists; with an empty list only the settings button
                    // shows.
                    if (viewModel.threadItems.value.isNotEmpty()){
                        IconButton(
                            onClick = { onChatListPressed() },
                        ) {
                            Icon(
                                modifier = Modifier
                                    .width(24.dp)
                                    .height(24.dp),
                                imageVector = Icons.Outlined.History,
                                tint = MaterialTheme.colorScheme.secondary,
                                contentDescription = "Opção de menu"
                            )
                        }
                    }

                    IconButton(
                        onClick = { onSettingsPressed() },
                    ) {
                        Icon(
                            modifier = Modifier
                                .width(24.dp)
                                .height(24.dp),
                            imageVector = Icons.Outlined.Settings,
                            tint = MaterialTheme.colorScheme.secondary,
                            contentDescription = "Opção de menu"
                        )
                    }
                }
            }
        },
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Weight 1f gives the list the height left over after the fake field's box is
                // measured, which keeps the field pinned below the list instead of scrolling with
                // it.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f),
                ) {
                    // The status and whether threads exist pick the items. LOAD_ERROR shows only
                    // ErrorView with no threads, and threads plus suggestions otherwise.
                    // LOAD_START shows a placeholder with no threads, and threads plus suggestions
                    // otherwise. LOAD_SUCCESS always shows suggestions, with threads above them
                    // only if there are any. Any other status adds no items, leaving just the fake
                    // field. For example, LOAD_SUCCESS with zero threads gives a single
                    // suggestions item.
                    when (stateOfLoadingThreadItems.value) {
                        ViewModelDataStatusEnum.LOAD_ERROR -> {
                            if (!isPreview){
                                // Logs the status each time this list content is built with a
                                // LOAD_ERROR status; the two branches below repeat it for their
                                // own statuses.
                                Logger.d("MUDOU: ${stateOfLoadingThreadItems.value}")
                            }

                            // Existing threads take precedence over the error, so a failed reload
                            // that still has earlier threads keeps showing them instead of
                            // ErrorView.
                            if (threadItems.value.isEmpty()){
                                item {
                                    // The error value is passed as stored in the view model, with
                                    // no conversion here.
                                    ErrorView(errorResource.value)
                                }
                            } else {
                                item {
                                    AiChatHomeThreadListView(
                                        viewModel,
                                        onChatListPressed,
                                        onChatItemPressed,
                                        onChatItemOptionsPressed,
                                    )
                                }

                                item {
                                    AiChatHomeSuggestionListView(
                                        viewModel,
                                        onSuggestionCategoryPressed,
                                        onSuggestionItemPressed
                                    )
                                }
                            }
                        }
                        ViewModelDataStatusEnum.LOAD_START -> {
                            if (!isPreview){
                                Logger.d("MUDOU: ${stateOfLoadingThreadItems.value}")
                            }

                            if (threadItems.value.isEmpty()){
                                // Shown only while the first load runs with no threads yet; once
                                // threads exist, a later LOAD_START keeps the thread list visible.
                                item { AiChatHomeFieldPlaceHolderView() }
                            } else {
                                item {
                                    AiChatHomeThreadListView(
                                        viewModel,
                                        onChatListPressed,
                                        onChatItemPressed,
                                        onChatItemOptionsPressed,
                                    )
                                }

                                item {
                                    AiChatHomeSuggestionListView(
                                        viewModel,
                                        onSuggestionCategoryPressed,
                                        onSuggestionItemPressed
                                    )
                                }
                            }
                        }
                        ViewModelDataStatusEnum.LOAD_SUCCESS -> {
                            if (!isPreview){
                                Logger.d("MUDOU: ${stateOfLoadingThreadItems.value}")
                            }

                            // Unlike the other two branches, the suggestions item below sits
                            // outside this check, so suggestions appear even when the thread list
                            // is empty.
                            if (threadItems.value.isNotEmpty()){
                                item {
                                    AiChatHomeThreadListView(
                                        viewModel,
                                        onChatListPressed,
                                        onChatItemPressed,
                                        onChatItemOptionsPressed,
                                    )
                                }
                            }

                            item {
                                AiChatHomeSuggestionListView(
                                    viewModel,
                                    onSuggestionCategoryPressed,
                                    onSuggestionItemPressed
                                )
                            }
                        }
                        else -> {}
                    }
                }

                // Placed in the Column rather than the LazyColumn, so the field is always present,
                // whatever the load status, and does not scroll.
                Box(modifier = Modifier.padding(vertical = 10.dp)) {
                    AiChatFakeNewMessageField(
                        viewModel,
                        onFakeChatFieldPressed
                    )
                }
            }
        },
        containerColor = Color.Black
    )
}

/**
 * Função auxiliar para criar uma instância preenchida do `AiChatHomeViewModel` para uso em previews.
 *
 * @return Uma instância de `AiChatHomeViewModel` com dados de exemplo.
 */
internal fun createAiChatHomeViewModelPreviewViewModel(): AiChatHomeViewModel {
    // Built with the no-argument constructor; everything the screen reads is then set by hand
    // through the view model's mutable holders.
    val model = AiChatHomeViewModel()

    // With LOAD_SUCCESS and no threads set, the screen takes the success branch and shows only
    // suggestions, and the history button stays hidden.
    model.loadItemsActionState.value = ViewModelDataStatusEnum.LOAD_SUCCESS
    model.suggestionCategoryItems.value = listOf("Suggestions", "History","Career", "Entertainment")
    model.suggestionItems.value = listOf(
        "Give me a summary of the day's news.",
        "What are the main lessons of 'The Art of War'?",
        "Tell me a bit about the book '1984'",
    )

    // Holds a single list at index 0, which matches the selected category index set on the next
    // line, so the first category's suggestions are the sample items above.
    model.suggestionsByCategory = listOf(model.suggestionItems.value)
    model.selectedCategoryIndex.value = 0

    return model
}

/**
 * Renders at a 360 by 700 dp viewport with a background.
 */
@Preview(widthDp = 360, heightDp = 700, showBackground = true)
@Composable
private fun Preview(@PreviewParameter(FakeViewModelForAiHome::class) viewModel: AiChatHomeViewModel) {
    AppCompatTheme {
        // All eight callbacks are no-ops, so taps in the preview do nothing.
        AiChatHomeView(viewModel,{},{},{},{},{},{},{},{})
    }
}
