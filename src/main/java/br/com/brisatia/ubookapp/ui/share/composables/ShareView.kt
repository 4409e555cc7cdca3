/*
 * Draws a share picker as a black panel with rounded top corners, a centred title and a
 * horizontally scrolling row of options. ShareView collects the view model's listData state and
 * turns it into a list. It renders one ItemShareOption per entry, giving every option the same
 * width from UIUtil.cellWidthThatFitScreen. Tapping an option passes that entry's ShareItem to
 * onItemSelected; the view model is only read here. Preview shows the view inside AppCompatTheme
 * with a view model from FakeViewModel.
 */
package br.com.brisatia.ubookapp.ui.share.composables

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.ShareItem
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.common.composables.extensions.repeatingClickable
import br.com.brisatia.ubookapp.ui.share.viewmodels.ShareViewModel
import br.com.brisatia.ubookapp.utils.UIUtil

import com.google.accompanist.themeadapter.appcompat.AppCompatTheme

@Composable
fun ShareView(viewModel: ShareViewModel, onItemSelected: (ShareItem) -> Unit) {
    // collectAsState subscribes to listData, so each new emission recomposes this view; a null
    // value leaves list null and the row empty.
    val data = viewModel.listData.collectAsState().value
    val list = data?.toList()
    val scrollState = rememberScrollState()
    // Recomputed on every recomposition from the current item count, with a null list counting as
    // 0; the result is used as each option's width in dp.
    val defaultCellSize = UIUtil.cellWidthThatFitScreen(80f, list?.size ?: 0, 0f, 16f)

    CheckOrientationCompose()

    // The clip comes before background so the black fill follows the 12dp top corners; in the
    // reverse order the fill would be drawn outside the clip with square corners.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(
                topStart = 12.dp,
                topEnd = 12.dp,
                bottomEnd = 0.dp,
                bottomStart = 0.dp
            ))
            .background(color = Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = Color.Transparent),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.title_share),
                modifier = Modifier
                    .padding(
                        top = 24.dp,
                        start = 0.dp,
                        end = 0.dp,
                        bottom = 0.dp,
                    )
                    .fillMaxWidth(),
                color = Color.White,
                fontSize = 18.sp,
                letterSpacing = 0.1.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.requiredHeight(10.dp))

            // The row takes its content's width, and horizontalScroll with the remembered state
            // lets options wider than the screen be scrolled while keeping the position across
            // recompositions.
            Row(
                modifier = Modifier.horizontalScroll(scrollState),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Each lambda captures its own item, so the callback reports the exact entry that
                // was tapped, not the last one in the list.
                list?.forEach { item ->
                    ItemShareOption(item.image, item.title, defaultCellSize) {
                        onItemSelected(item)
                    }
                }
            }
        }
    }
}

@Composable
private fun ItemShareOption(
    @DrawableRes icon: Int,
    title: String,
    itemSize: Float,
    onClick: () -> Unit
) {
    // remember keeps one interaction source across recompositions, so the state tracked by
    // repeatingClickable is not reset each time the option redraws.
    val interaction = remember { MutableInteractionSource() }
    Surface(
        modifier = Modifier.repeatingClickable(
            interactionSource = interaction,
            isRounded = true
        ),
        color = Color.Transparent
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The width is set before clickable and padding, so the 16dp padding falls inside the
            // cell and the whole cell, padding included, takes taps; with an itemSize of 80, 48dp
            // is left for content, enough for the 44dp icon.
            Column(
                modifier = Modifier
                    .width(itemSize.dp)
                    .clickable(onClick = { onClick() })
                    .padding(16.dp)
                ,
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(id = icon),
                    contentDescription = "",
                    modifier = Modifier.width(44.dp).align(alignment = Alignment.CenterHorizontally),
                )

                // The title sits 6dp below the icon in small white centred text, so long titles
                // wrap within the cell's inner width rather than widening it.
                Text(
                    text = title,
                    modifier = Modifier
                        .padding(
                            top = 6.dp,
                            start = 0.dp,
                            end = 0.dp,
                            bottom = 0.dp,
                        )
                        .align(alignment = Alignment.CenterHorizontally),
                    color = Color.White,
                    fontSize = 10.sp,
                    letterSpacing = 0.1.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * The preview only needs a ShareViewModel from the FakeViewModel parameter provider, and passes an
 * empty callback because taps do nothing in a preview.
 */
@Preview
@Composable
private fun Preview(
    @PreviewParameter(FakeViewModel::class) viewModel: ShareViewModel
) {
    AppCompatTheme {
        ShareView(viewModel = viewModel) { }
    }
}
