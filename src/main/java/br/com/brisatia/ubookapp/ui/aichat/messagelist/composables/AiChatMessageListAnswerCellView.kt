/*
 * Renders one AI answer bubble in the chat list: a header with logo, assistant name and a
 * play/stop toggle, followed by the message text split into parts, each shown as markdown or as a
 * product card. AiChatMessageListAnswerCellView gets the parts from AiChatHelper, or uses a fixed
 * part in preview mode. It hands its composition-bound coroutine scope down through AnswerItems to
 * ProductItem. ProductItem calls loadProduct on Dispatchers.IO with two state holders and shows a
 * loading box until the flag it passed is cleared. Playback state is read from the view model on
 * each composition to pick the toggle icon. Product callbacks run only for a loaded product with a
 * positive catalogId.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import android.content.Context

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.ui.aichat.messagelist.viewmodels.AiChatMessageListViewModel
import br.com.brisatia.ubookapp.ui.common.composables.views.LoadingView
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil

import coil3.compose.AsyncImage

import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.mikepenz.markdown.compose.Markdown
import com.mikepenz.markdown.model.DefaultMarkdownColors
import com.mikepenz.markdown.model.DefaultMarkdownTypography
import com.brisatia.domain.AiChatMessage
import com.brisatia.domain.AiChatMessagePart
import com.brisatia.domain.Product
import com.brisatia.enumerator.AiChatMessagePartEnum
import com.brisatia.helper.AiChatHelper
import com.brisatia.helper.ProductHelper

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The caller passes context in explicitly, and it is handed unchanged to the product callbacks
 * instead of being read from LocalContext here.
 */
@Composable
fun AiChatMessageListAnswerCellView(
    context: Context,
    viewModel: AiChatMessageListViewModel,
    message: AiChatMessage,
    onAudioMessageLongPress: (AiChatMessage) -> Unit,
    onAnswerProductPressed: (context: Context, product: Product) -> Unit,
    onAnswerNewChatPressed: (context: Context, product: Product) -> Unit,
) {
    // The haptic handle is captured during composition because the long-press lambda below runs
    // outside composition and cannot read composition locals.
    val haptic = LocalHapticFeedback.current
    // Coroutines launched in this scope, both playback starts and product loads, are cancelled
    // when this cell leaves composition.
    val coroutineScope = rememberCoroutineScope()

    val messageParts = if (LocalInspectionMode.current) { // Placeholder data for the preview environment
        listOf(
            AiChatMessagePart(AiChatMessagePartEnum.MARKDOWN, "Test 1", 0)
        )
    } else {
        // The parsing result is not remembered, so the message text is split again on every
        // recomposition of the cell.
        AiChatHelper.getMessageParts(message.message)
    }

    // Keying pointerInput on Unit installs the gesture detector once, so recompositions do not
    // restart it. A long press here only produces haptic feedback and triggers no other action.
    Box(modifier = Modifier
        .pointerInput(Unit) {
            detectTapGestures(
                onLongPress = {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                }
            )
        }
    ) {
        // Bottom alignment keeps the bubble anchored to the row's baseline edge, and weight(1f) on
        // the inner box lets the bubble take all remaining width.
        Row(verticalAlignment = Alignment.Bottom) {
            // The bottom-end corner is square while the other three are rounded by 6dp. The
            // background is transparent, so the clip only bounds child drawing.
            Box(
                modifier = Modifier
                    .clip(
                        RoundedCornerShape(
                            topStart = 6.dp,
                            topEnd = 6.dp,
                            bottomEnd = 0.dp,
                            bottomStart = 6.dp
                        )
                    )
                    .background(Color.Transparent)
                    .padding(horizontal = 0.dp, vertical = 8.dp)
                    .weight(1f)
            ) {

                Column(modifier = Modifier.wrapContentHeight()) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Image(painter = painterResource(id = R.drawable.ai_chat_message_logo), modifier = Modifier
                                .width(40.dp)
                                .padding(6.dp), contentDescription = "")
                        Text(
                            modifier = Modifier.padding(4.dp),
                            text = stringResource(id = R.string.ai_chat_message_ai_name),
                            color = Color.White,
                            textAlign = TextAlign.Left,
                            fontWeight = FontWeight.Bold,
                            fontSize = 16.sp,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1
                        )
                        // The weighted spacer pushes the play/stop toggle to the far right of the
                        // header.
                        Spacer(modifier = Modifier.weight(1f))

                        // The player state is sampled once per composition, and the decision below
                        // is made from that single snapshot.
                        val playerState = viewModel.playerState.value
                        // The stop icon is chosen only when the player holds this very message
                        // (matching uuid) and is PLAYING, BUFFERING or STARTING. For example, the
                        // same uuid in any other state shows the play icon. A null playerState
                        // fails every state comparison, so it also yields false.
                        val isPlaying = (playerState?.aiChatMessage?.uuid == message.uuid
                                && (playerState?.state == PlayerStateEnum.PLAYING
                                || playerState?.state == PlayerStateEnum.BUFFERING
                                || playerState?.state == PlayerStateEnum.STARTING))

                        if (isPlaying) {
                            Image(
                                painter = painterResource(id = R.drawable.ai_chat_message_stop_button),
                                contentDescription = "Stop",
                                modifier = Modifier
                                    .width(44.dp)
                                    .padding(10.dp)
                                    .clickable {
                                        // Stopping goes straight to PlayerUtil rather than through
                                        // the view model, and the click needs no coroutine.
                                        PlayerUtil.stop()
                                    }
                            )
                        } else {
                            Image(
                                painter = painterResource(id = R.drawable.ai_chat_message_play_button),
                                contentDescription = "Play",
                                modifier = Modifier
                                    .width(44.dp)
                                    .padding(10.dp)
                                    .clickable {
                                        // Playback is started in a coroutine because
                                        // playAiChatMessage is called from a click handler, which
                                        // is not a suspending context.
                                        coroutineScope.launch {
                                            // The launched job belongs to the cell's scope, so
                                            // leaving the list mid-call cancels it.
                                            playAiChatMessage(viewModel, message)
                                        }
                                    }
                            )
                        }
                    }

                    Column {
                        // Parts render in the order the parser returned them, and each receives
                        // the same scope and callbacks as the cell.
                        messageParts.forEach { part ->
                            AnswerItems(context, viewModel, coroutineScope, part, onAnswerProductPressed, onAnswerNewChatPressed)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Dispatches one message part by type. MARKDOWN and PRODUCT parts render content; any other type
 * leaves only an empty padded box.
 */
@Composable
fun AnswerItems(context: Context, viewModel: AiChatMessageListViewModel, scope: CoroutineScope, message: AiChatMessagePart, onAnswerProductPressed: (context: Context, product: Product) -> Unit, onAnswerNewChatPressed: (context: Context, product: Product) -> Unit) {

    // The 2dp vertical padding spaces consecutive parts apart, including the empty boxes produced
    // for unknown types.
    Box(modifier = Modifier.padding(horizontal = 0.dp, vertical = 2.dp)) {
        when (message.type) {
            AiChatMessagePartEnum.MARKDOWN -> {
                // trimIndent strips indentation shared by all lines. Without it, uniformly
                // indented text could be read by the markdown renderer as a code block.
                val markdown = message.text.trimIndent()

                // Colors and typography are passed positionally. Every text style is bodyMedium
                // except one italic variant and the link style in a fixed blue. The 46dp start
                // padding indents the text past the header's logo column.
                Markdown(
                    content = markdown,
                    colors = DefaultMarkdownColors(
                        Color.Gray,
                        Color.DarkGray,
                        Color.DarkGray,
                        Color.Gray,
                        Color.Black
                    ),
                    typography = DefaultMarkdownTypography(
                        MaterialTheme.typography.bodyMedium,
                        MaterialTheme.typography.bodyMedium,
                        MaterialTheme.typography.bodyMedium,
                        MaterialTheme.typography.bodyMedium,
                        MaterialTheme.typography.bodyMedium,
                        MaterialTheme.typography.bodyMedium,
                        MaterialTheme.typography.bodyMedium,
                        MaterialTheme.typography.bodyMedium,
                        MaterialTheme.typography.bodyMedium,
                        MaterialTheme.typography.bodyMedium.plus(
                            SpanStyle(
                                fontStyle = FontStyle.Italic
                            )
                        ),
                        MaterialTheme.typography.bodyMedium,
                        MaterialTheme.typography.bodyMedium,
                        MaterialTheme.typography.bodyMedium,
                        MaterialTheme.typography.bodyMedium,
                        TextLinkStyles(
                            style = SpanStyle(
                                color = Color(0xFF1C83E7)
                            )
                        ),
                        MaterialTheme.typography.bodyMedium
                    ),

                    modifier = Modifier.padding(start = 46.dp)
                )
            }
            // Product parts hand their text to ProductItem, which loads and displays the product
            // it refers to.
            AiChatMessagePartEnum.PRODUCT -> {
                ProductItem(context, message, scope, onAnswerProductPressed, onAnswerNewChatPressed)
            }
            else -> {}
        }
    }
}

/**
 * Shows a fixed-height loading box until the asynchronous load clears showLoadingView, then draws
 * a tappable card with cover, title and actions.
 */
@Composable
private fun ProductItem(context: Context, part: AiChatMessagePart, coroutineScope: CoroutineScope, onAnswerProductPressed: (context: Context, product: Product) -> Unit, onAnswerNewChatPressed: (context: Context, product: Product) -> Unit) {
    // Both state holders are passed to loadProduct, which runs off the main thread. Writing them
    // there is what makes this composable recompose from loading to card.
    val product  = remember { mutableStateOf<Product?>(null) }
    val showLoadingView   = remember { mutableStateOf(true) }

    // LaunchedEffect(Unit) fires once when the item enters composition. It only launches the load
    // into the outer cell scope, so the load is tied to the cell's lifetime rather than this
    // effect's.
    LaunchedEffect(Unit) {
        coroutineScope.launch(Dispatchers.IO) {
            loadProduct(part, product, showLoadingView)
        }
    }

    // The 120dp box reserves space while loading, so the list does not start at zero height for
    // this part.
    if (showLoadingView.value) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(120.dp)
                .padding(start = 46.dp, end = 2.dp, top = 4.dp, bottom = 4.dp)
        ) {
            LoadingView()
        }
    } else {

        // Podcast detection needs a product; a null product counts as non-podcast.
        val isPodcast = product.value?.let { ProductHelper.isPodcastType(it) } ?: false
        val size: Size

        // On-screen cover size: podcasts get an 80x80 square, anything else 80x120 (a 2:3
        // portrait).
        if (isPodcast) {
            size = Size(80f, 80f)
        } else {
            size = Size(80f, 120f)
        }

        val currentProduct = product.value

        // The requested image size follows the same shapes. For example, a resource value of 200
        // requests 200x200 for a podcast and 200x(200*1.5).toInt() = 200x300 otherwise.
        val coverSize = integerResource(R.integer.cover_image_size_url_for_share_story_for_product)
        val coverWidth = coverSize
        val coverHeight = if (isPodcast) {
            coverSize
        } else {
            (coverSize * (1.5F)).toInt()
        }

        val coverUrl: String

        if (currentProduct != null) {
            // A null catalogType is sent as an empty string, and a null URL result becomes an
            // empty string, so coverUrl is never null.
            coverUrl = AppUtil.getImageUrlFromNameAndSize(currentProduct.catalogId, currentProduct.catalogType ?: "", currentProduct.coverImage, coverWidth, coverHeight) ?: ""
        } else {
            coverUrl = ""
        }

        Box(
            modifier = Modifier
                .padding(start = 46.dp, end = 2.dp, top = 4.dp, bottom = 4.dp)
        ) {
            // clickable comes before padding in the chain, so the whole card, padding included,
            // responds to taps.
            Row(
                modifier = Modifier
                    .clip(
                        RoundedCornerShape(
                            topStart = 6.dp,
                            topEnd = 6.dp,
                            bottomEnd = 0.dp,
                            bottomStart = 6.dp
                        )
                    )
                    .background(colorResource(R.color.grey_900))
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .clickable {
                        val product = product.value
                        // The product is read again at click time, and only products with
                        // catalogId above zero open. A zero or negative id makes the tap do
                        // nothing.
                        if (product != null && product.catalogId > 0) {
                            onAnswerProductPressed(context, product)
                        }
                    }
                    .padding(8.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    modifier = Modifier.wrapContentHeight().wrapContentWidth()
                ) {
                    // FillBounds stretches the image to the exact box, ignoring its aspect ratio.
                    // The placeholder painter is shown while the image loads.
                    AsyncImage(
                        modifier = Modifier
                            .height(size.height.dp)
                            .width(size.width.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .shadow(6.dp, RoundedCornerShape(2.dp)),
                        model = coverUrl,
                        contentDescription = "",
                        contentScale = ContentScale.FillBounds,
                        placeholder = painterResource(id = R.drawable.ic_product_placeholder)
                    )
                }

                // This column's height matches the cover. With SpaceBetween and the weighted
                // spacer, the action row sits level with the cover's bottom edge.
                Column(
                    modifier = Modifier
                        .height(size.height.dp)
                        .padding( horizontal = 8.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.SpaceBetween
                ) {
                    Column {
                        Text(
                            text = currentProduct?.title ?: "",
                            color = Color.White,
                            textAlign = TextAlign.Left,
                            fontSize = 18.sp,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 2

                        )
                    }

                    Spacer(modifier = Modifier.weight(1f))

                    Row(modifier = Modifier.padding(horizontal = 4.dp, vertical = 0.dp), verticalAlignment = Alignment.Top) {
                        val suggestionText = product.value
                        // This link has its own clickable with the same guard, so a tap on it is
                        // handled here rather than by the card behind it.
                        Text(
                            text = stringResource(id = R.string.ai_chat_message_product_item_see_product),
                            color = Color.Gray,
                            textAlign = TextAlign.Left,
                            fontSize = 14.sp,
                            modifier = Modifier
                                .clickable {
                                    val product = product.value
                                    if (product != null && product.catalogId > 0) {
                                        onAnswerProductPressed(context, product)
                                    }
                                }
                        )
                        // The spacer pushes the optional new-chat link to the right end of the
                        // action row.
                        Spacer(modifier = Modifier.weight(1f))

                        // The new-chat link appears only when hasDimoAssistant is true. A missing
                        // product or a null or false flag hides it.
                        if (currentProduct?.hasDimoAssistant == true) {
                            Text(
                                text = stringResource(id = R.string.ai_chat_message_product_item_new_chat),
                                color = Color.Gray,
                                textAlign = TextAlign.Right,
                                fontSize = 14.sp,
                                modifier = Modifier
                                    .clickable {
                                        val product = product.value
                                        if (product != null && product.catalogId > 0) {
                                            // It uses the same positive-catalogId guard as the
                                            // product links but calls the new-chat callback
                                            // instead.
                                            onAnswerNewChatPressed(context, product)
                                        }
                                    }
                            )
                        }
                    }

                }
            }
        }
    }
}

/**
 * Preview
 */

@Preview(showBackground = true)
@Composable
private fun Preview(@PreviewParameter(FakeViewModelForAnswerCell::class) viewModel: AiChatMessageListViewModel) {
    // Wrapping in AppCompatTheme gives the preview the MaterialTheme typography that the markdown
    // styles read.
    AppCompatTheme {
        var context = LocalContext.current
        // Preview runs in inspection mode, so the message's text field is ignored and the
        // placeholder part is rendered; all callbacks are no-ops.
        AiChatMessageListAnswerCellView(context, viewModel, AiChatMessage(0.toLong(), 0.toLong(), "t-abc-def", "p-abc-def", "abc-def", "ANSWER", "", "", true, 0, 0, "READY", Date()), {}, {_, _ ->}, {_, _ -> })
    }
}
