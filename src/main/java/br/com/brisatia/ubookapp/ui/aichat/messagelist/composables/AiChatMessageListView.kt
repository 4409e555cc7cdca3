/*
 * Renders the AI chat conversation screen from the state held by AiChatMessageListViewModel.
 * AiChatMessageListView reads the load status, message list, load error and optional product from
 * the view model, then picks a loading, error, empty-state or list body that sits above a fixed
 * input field. MessageList turns the messages into a lazy column keyed by uuid that jumps to the
 * last message, and MessageListItem picks a cell composable from each message's type and status.
 * The callback parameters pass unchanged from the screen down to the cells, so navigation and
 * actions stay with the caller. DefaultProductMessageForEmptyList draws the assistant's product
 * greeting, while DefaultView, ChatBox and ChatItem are not called from this screen.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.ui.aichat.messagelist.viewmodels.AiChatMessageListViewModel
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.common.composables.views.AppBar
import br.com.brisatia.ubookapp.ui.common.composables.views.ErrorView
import br.com.brisatia.ubookapp.ui.common.composables.views.LoadingView

import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.domain.AiChatMessage
import com.brisatia.domain.Product

/**
 * Top-level screen with no state of its own, so each recomposition rebuilds the body from the view
 * model's values. The toolbar buttons only forward to their callbacks. The two (Context, Product)
 * callbacks and the suggestion and subscribe callbacks are handed down unchanged to the message
 * cells.
 */
@Composable
fun AiChatMessageListView(
    viewModel: AiChatMessageListViewModel,
    onBackPressed: () -> Unit,
    onSettingsPressed: () -> Unit,
    onNewChatPressed: () -> Unit,
    onChatListPressed: () -> Unit,
    onAnswerProductPressed: (Context, Product) -> Unit,
    onAnswerNewChatPressed: (Context, Product) -> Unit,
    onSuggestionPressed: (String) -> Unit,
    onSubscribeMessageClick: (AiChatMessage) -> Unit,
) {
    // The composition's Context is captured once here and passed down explicitly, because the
    // product callbacks take it as their first argument.
    val context = LocalContext.current

    // Only the holders are taken here; their .value is read further down, where the body is
    // chosen.
    val loadItemsDataStatus = viewModel.loadItemsActionState
    val items = viewModel.items
    val loadItemsDataError = viewModel.loadItemsActionStateError

    CheckOrientationCompose()

    // The top bar carries the localized title and three action icons, and the body is laid over a
    // black container color.
    Scaffold(topBar = {
        AppBar(
            toolbarTitle = stringResource(R.string.ai_chat_toolbar_title),
            onBackPressed = onBackPressed,
        ) {
            // The icons sit in a row in the fixed order settings, new chat, chat list, and each
            // click only calls the matching callback.
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                IconButton(onClick = { onSettingsPressed() }) {
                    Settings()
                }
                IconButton(onClick = { onNewChatPressed() }) {
                    NewChat()
                }
                IconButton(onClick = { onChatListPressed() }) {
                    ListChat()
                }
            }
        }
    }, containerColor = Color.Black) { paddingValues ->
        val modifier = Modifier.fillMaxSize().padding(paddingValues)

        // The outer column splits the height: the weighted column takes all space left after the
        // input field below is measured, which keeps the input pinned at the bottom.
        Column(modifier = modifier) {
            Column(modifier = Modifier.weight(1f)) {
                // The product banner appears only while the view model holds a product. It sits
                // above whichever body the status picks, so it stays visible during loading and
                // errors too.
                if (viewModel.product != null) {
                    Box(
                        modifier = Modifier.padding(vertical = 12.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Full-width dark band whose height follows its two centered text lines.
                        Column(
                            modifier = Modifier
                                .wrapContentHeight()
                                .fillMaxWidth()
                                .background(Color(0xFF333333)),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Column(
                                modifier = Modifier.padding(horizontal = 18.dp, vertical = 12.dp),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = stringResource(R.string.ai_chat_message_product_in_conversation),
                                    color = Color.Gray,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center
                                )
                                // The title is cut to one line with an ellipsis; the empty
                                // fallback only covers the null case that the safe call allows.
                                Text(
                                    text = viewModel.product?.title ?: "",
                                    color = Color.White,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                )
                            }
                        }
                    }
                }

                // For LOAD_START and LOAD_ERROR, an empty list gets the full-area loader or error
                // view, while a non-empty list keeps showing the messages, so a reload or failed
                // refresh does not hide what is already loaded. Any status not matched below falls
                // into the empty else branch and leaves this area blank.
                when (loadItemsDataStatus.value) {
                    ViewModelDataStatusEnum.LOAD_START -> {
                        if (items.value.isEmpty()) {
                            LoadingView()
                        } else {
                            MessageList(
                                context = context,
                                viewModel = viewModel,
                                messageList = items.value,
                                onAnswerProductPressed = onAnswerProductPressed,
                                onAnswerNewChatPressed = onAnswerNewChatPressed,
                                onSuggestionPressed = onSuggestionPressed,
                                onSubscribeMessageClick = onSubscribeMessageClick,
                            )
                        }
                    }

                    // The error view receives the view model's stored error value, and it is shown
                    // only when there is nothing to list.
                    ViewModelDataStatusEnum.LOAD_ERROR -> {
                        if (items.value.isEmpty()) {
                            ErrorView(vm = loadItemsDataError.value)
                        } else {
                            MessageList(
                                context = context,
                                viewModel = viewModel,
                                messageList = items.value,
                                onAnswerProductPressed = onAnswerProductPressed,
                                onAnswerNewChatPressed = onAnswerNewChatPressed,
                                onSuggestionPressed = onSuggestionPressed,
                                onSubscribeMessageClick = onSubscribeMessageClick,
                            )
                        }
                    }

                    // On success, an empty list shows either the product greeting or the generic
                    // empty view. A non-empty list shows the messages, with the same greeting
                    // above them when a product is set and showInitialProductMessage is true.
                    ViewModelDataStatusEnum.LOAD_SUCCESS -> {
                        if (items.value.isEmpty()) {
                            if (viewModel.product != null && viewModel.showInitialProductMessage) {
                                // The product title is the single argument passed to String.format
                                // for the localized greeting template.
                                DefaultProductMessageForEmptyList(
                                    String.format(stringResource(R.string.ai_chat_message_empty_list_default_message_for_product), viewModel.product!!.title)
                                )
                            }
                            else {
                                AiChatMessageListEmptyList()
                            }
                        }
                        else {
                            // The greeting and the list are both emitted into the weighted column,
                            // greeting first, so the list gets the height left below it.
                            if (viewModel.product != null && viewModel.showInitialProductMessage) {
                                DefaultProductMessageForEmptyList(
                                    String.format(stringResource(R.string.ai_chat_message_empty_list_default_message_for_product), viewModel.product!!.title)
                                )
                                MessageList(
                                    context = context,
                                    viewModel = viewModel,
                                    messageList = items.value,
                                    onAnswerProductPressed = onAnswerProductPressed,
                                    onAnswerNewChatPressed = onAnswerNewChatPressed,
                                    onSuggestionPressed = onSuggestionPressed,
                                    onSubscribeMessageClick = onSubscribeMessageClick,
                                )
                            }
                            else {
                                MessageList(
                                    context = context,
                                    viewModel = viewModel,
                                    messageList = items.value,
                                    onAnswerProductPressed = onAnswerProductPressed,
                                    onAnswerNewChatPressed = onAnswerNewChatPressed,
                                    onSuggestionPressed = onSuggestionPressed,
                                    onSubscribeMessageClick = onSubscribeMessageClick,
                                )
                            }
                        }
                    }

                    else -> { }
                }
            }

            // The input field sits outside the weighted column, so it stays visible in every
            // status, including the error and empty cases.
            Box(
                modifier = Modifier.padding(vertical = 10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The field receives the same view model instance as the message list above it.
                AiChatNewMessageInputField(viewModel)
            }
        }
    }
}

/**
 * Precondition: messageList is non-empty. Every call site above checks items.value.isEmpty()
 * first, which keeps messageList.lastIndex at zero or more for the scroll below.
 */
@Composable
private fun MessageList(
    context: Context,
    viewModel: AiChatMessageListViewModel,
    messageList: List<AiChatMessage>,
    onSubscribeMessageClick: (AiChatMessage) -> Unit,
    onAnswerProductPressed: (Context, Product) -> Unit,
    onAnswerNewChatPressed: (Context, Product) -> Unit,
    onSuggestionPressed: (String) -> Unit
) {
    // Each status branch above calls MessageList from its own position in the composition. A move
    // from LOAD_START to LOAD_SUCCESS therefore creates a fresh scroll state, and the effect below
    // scrolls to the end again.
    val listState = rememberLazyListState()

    // Keep the newest message in view whenever the list changes
    LaunchedEffect(messageList) {
        // The effect restarts only when the new list is not equal to the previous one, so an
        // update with identical content keeps the current scroll position. scrollToItem jumps
        // without animation. For example, with four messages lastIndex is 3, so the fourth message
        // is placed at the start of the viewport, or as far as the list can scroll.
        listState.scrollToItem(messageList.lastIndex)
    }

    LazyColumn(
        modifier = Modifier.padding(horizontal = 16.dp),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Keys tie each row to its message uuid, so rows keep their state when messages shift
        // position. LazyColumn requires the keys to be unique, and two messages sharing a uuid
        // would make it throw.
        items(messageList, key = { it.uuid }) { item ->
            MessageListItem(
                context = context,
                viewModel = viewModel,
                message = item,
                onSubscribeMessageClick = onSubscribeMessageClick,
                onAnswerProductPressed = onAnswerProductPressed,
                onAnswerNewChatPressed = onAnswerNewChatPressed,
                onSuggestionPressed = onSuggestionPressed,
            )
        }
    }

}

/**
 * Maps one message to a cell by its type string, and for answers also by status. The long-press
 * callbacks default to no-ops and MessageList does not pass them, so long presses do nothing on
 * this screen.
 */
@Composable
private fun MessageListItem(
    context: Context,
    viewModel: AiChatMessageListViewModel,
    message: AiChatMessage,
    onAnswerProductPressed: (Context, Product) -> Unit,
    onAnswerNewChatPressed: (Context, Product) -> Unit,
    onSuggestionPressed: (String) -> Unit,
    onAudioMessageLongPress: (AiChatMessage) -> Unit = {},
    onTextMessageLongPress: (AiChatMessage) -> Unit = {},
    onSubscribeMessageClick: (AiChatMessage) -> Unit
) {
    // The when has no else branch, so a message whose type matches none of these strings renders
    // nothing and leaves only the list spacing.
    when (message.type) {
        "answer" -> {
            // Pending and processing answers both show the loading cell, and an answer with status
            // error shows the error cell. Every other status, including unknown ones, falls
            // through to the full answer cell.
            if(message.status == "pending" || message.status == "processing") {
                AiChatMessageListLoadingCellView(context = context, viewModel = viewModel, message = message)
            }
            else if(message.status == "error") {
                AiChatMessageListErrorCellView(
                    context = context,
                    viewModel = viewModel,
                    message = message,
                )
            }
            else {
                AiChatMessageListAnswerCellView(
                    context = context,
                    viewModel = viewModel,
                    message = message,
                    onAudioMessageLongPress = onAudioMessageLongPress,
                    onAnswerProductPressed = onAnswerProductPressed,
                    onAnswerNewChatPressed = onAnswerNewChatPressed
                )
            }
        }
        "question" -> {
            // Questions ignore status and always use the text cell, with only the text long-press
            // callback passed in.
            AiChatMessageListTextCellView(
                context = context,
                viewModel = viewModel,
                message = message,
                onTextMessageLongPress = onTextMessageLongPress
            )
        }
        "error" -> {
            // A message whose type is error reuses the same error cell as an answer whose status
            // is error.
            AiChatMessageListErrorCellView(
                context = context,
                viewModel = viewModel,
                message = message,
            )
        }
        "subscription" -> {
            // The screen's subscribe callback is passed under the cell's onSubscribeButtonClick
            // name, receiving the message.
            AiChatMessageListSubscriptionCellView(
                context = context,
                viewModel = viewModel,
                message = message,
                onSubscribeButtonClick = onSubscribeMessageClick
            )
        }
        "suggested-questions" -> {
            // The fourth argument is given positionally as an empty lambda, so that parameter of
            // the suggestion cell does nothing here. Only onSuggestionPressed is forwarded, and it
            // receives a String.
            AiChatMessageListMessageSuggestionCellView(
                context = context,
                viewModel = viewModel,
                message = message,
                { },
                onSuggestionPressed = onSuggestionPressed
            )
        }
    }
}



/**
 * Centered placeholder with the tinted logo and two fixed Portuguese strings written inline
 * instead of taken from string resources. The screen above does not call it.
 */
@Composable
fun DefaultView() {
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The tint draws the logo in white, whatever colors the drawable itself has.
        Image(
            painter = painterResource(id = R.drawable.ai_chat_logo),
            contentDescription = "",
            colorFilter = ColorFilter.tint(Color.White)
        )
        Text(
            text = "Procurando o que ouvir?",
            modifier = Modifier
                .padding(top = 15.dp)
                .align(Alignment.CenterHorizontally),
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )

        Text(
            text = "Basta me dizer o que precisa e farei todo o trabalho por você.",
            modifier = Modifier
                .padding(top = 10.dp)
                .width(330.dp)
                .align(Alignment.CenterHorizontally),
            color = Color.Gray,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Stacks the given messages from the bottom of a full-size padded column, and a null list draws an
 * empty column. Every item is drawn with isUser = true, so all bubbles take the start-aligned
 * branch of ChatItem.
 */
@Composable
fun ChatBox(list: List<AiChatMessage>?) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start
    ) {
        list?.forEach { item ->
            ChatItem(message = item, isUser = true)
        }
    }
}

/**
 * Draws one white rounded bubble with black text. isUser only changes the column's horizontal
 * alignment, Start when true and End when false. A null message leaves an empty padded row.
 */
@Composable
fun ChatItem(
    message: AiChatMessage?,
    isUser: Boolean
) {
    if (isUser) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                message?.let {
                    Box(
                        modifier = Modifier
                            .background(Color.White, RoundedCornerShape(10.dp))
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(text = message.message, color = Color.Black)
                    }
                }
            }
        }
    } else {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                message?.let {
                    Box(
                        modifier = Modifier
                            .background(Color.White, RoundedCornerShape(10.dp))
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(text = message.message, color = Color.Black)
                    }
                }
            }
        }
    }
}

/**
 * Shows an assistant-style message: the round AI logo and the AI name on one line, with the given
 * text indented beneath. The screen uses it as the product greeting, either alone or above the
 * message list.
 */
@Composable
fun DefaultProductMessageForEmptyList(
    text: String
) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom
        ) {
            // The weight lets this box take all of the row's width, so long text wraps instead of
            // running past the screen edge.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp, 6.dp, 0.dp, 6.dp))
                    .background(Color.Transparent)
                    .padding(vertical = 8.dp)
                    .weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.wrapContentHeight(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ai_chat_message_logo),
                            contentDescription = "",
                            modifier = Modifier
                                .width(40.dp)
                                .padding(6.dp)
                                .clip(CircleShape),
                            contentScale = ContentScale.Crop
                        )
                        Text(
                            text = stringResource(R.string.ai_chat_message_ai_name),
                            modifier = Modifier.padding(4.dp),
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Left,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }

                    // The 46 dp start padding indents the text past the 40 dp logo above, so it
                    // lines up roughly with the name rather than with the logo.
                    Text(text = text,
                        modifier = Modifier
                            .padding(start = 46.dp, top = 8.dp, bottom = 8.dp),
                        color = Color.Gray,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Left
                    )
                }

            }

        }
    }
}

@Preview(showSystemUi = true)
@Composable
private fun Preview(
    @PreviewParameter(FakeViewModel::class) model: AiChatMessageListViewModel
) {
    AppCompatTheme {
        // The screen is wrapped in AppCompatTheme so its Material components take their values
        // from the app's AppCompat theme.
        AiChatMessageListView(
            viewModel = model,
            onBackPressed = { },
            onSettingsPressed = { },
            onNewChatPressed = { },
            onChatListPressed = { },
            onSubscribeMessageClick = { },
            onAnswerProductPressed = { _, _ -> },
            onAnswerNewChatPressed = { _, _ -> },
            onSuggestionPressed = { },
        )
    }
}
