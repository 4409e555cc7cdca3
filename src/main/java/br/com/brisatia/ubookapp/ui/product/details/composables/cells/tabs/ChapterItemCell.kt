/*
 * Compose rows for the product details tabs. ChapterItem draws one chapter of a product held by
 * the view model. SeriesChapterItem draws one title of a series from a Product it is given. Taps
 * are only reported upward through the callbacks, together with the chapter or product and its
 * index. ChapterItem picks its download button through ChapterDownloadControl from the queue entry
 * passed in, and formatDuration turns the chapter length into text.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells.tabs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel
import br.com.brisatia.ubookapp.utils.AppUtil

import coil3.compose.AsyncImage

import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.ProductHelper

/**
 * One chapter of the product details' chapter tab: its cover, which opens it as well, its title
 * and length, and the download control that follows the chapter's place in the download queue
 * (queue it, stop it while it runs, remove it once it is done). Products that are not downloaded
 * per chapter show no control.
 */
@Composable
fun ChapterItem(
    viewModel: ProductDetailsViewModel,
    chapter: ProductChapter,
    downloadState: DownloadQueueItem?,
    index: Int,
    onChapterCoverSelected: (ProductChapter, Int) -> Unit,
    onChapterSelected: (ProductChapter, Int) -> Unit,
    onChapterDownloadButtonSelected: (ProductChapter) -> Unit,
    onChapterStopDownloadButtonSelected: (ProductChapter) -> Unit,
    onChapterRemoveDownloadButtonSelected: (ProductChapter) -> Unit,
) {
    // Nothing is drawn until the view model holds a product, because the cover URL and the podcast
    // checks below need it.
    val product = viewModel.product ?: return
    val coverUrl = AppUtil.getProductUrl(product, chapter)

    // The whole row opens the chapter. The cover has its own clickable, so a tap on the cover
    // reports onChapterCoverSelected instead.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onChapterSelected(chapter, index) }
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only podcast products show a per-chapter cover; other types start the row with the
        // title.
        if (ProductHelper.isPodcastType(product)) {
            AsyncImage(
                model = coverUrl,
                contentDescription = chapter.title,
                contentScale = ContentScale.Crop,
                placeholder = painterResource(R.drawable.ic_product_podcast_placeholder),
                error = painterResource(R.drawable.ic_product_podcast_placeholder),
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .clickable { onChapterCoverSelected(chapter, index) }
            )
            Spacer(modifier = Modifier.width(12.dp))
        }

        // weight(1f) gives the text column the space between the cover and the download button. A
        // long title is then cut to two lines instead of pushing the button out of the row.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Center) {
            Text(
                text = chapter.title ?: "",
                color = Color.White,
                fontSize = 15.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // A duration of zero or less leaves out the length line entirely.
            if (chapter.duration > 0) {
                Text(
                    text = formatDuration(chapter.duration),
                    color = Color.Gray,
                    fontSize = 13.sp
                )
            }
        }

        // Non-podcast products always get the control, even with no queue entry, which shows the
        // download button. Podcast chapters show it only once they have an entry in the queue.
        if (!ProductHelper.isPodcastType(product) || downloadState != null) {
            ChapterDownloadControl(
                downloadState = downloadState,
                onDownload = { onChapterDownloadButtonSelected(chapter) },
                onStop = { onChapterStopDownloadButtonSelected(chapter) },
                onRemove = { onChapterRemoveDownloadButtonSelected(chapter) }
            )
        }
    }
}

/**
 * One title of a series in the product details' titles tab: its cover, title and author; both
 * the cover and the row open the title.
 */
@Composable
fun SeriesChapterItem(
    viewModel: ProductDetailsViewModel,
    product: Product,
    index: Int,
    onChapterCoverSelected: (Product, Int) -> Unit,
    onChapterSelected: (Product, Int) -> Unit
) {
    // The same two-target tap handling as ChapterItem: the row selects the title and the cover
    // reports its own callback.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onChapterSelected(product, index) }
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A fixed 56 by 84 dp box with Crop, so covers of any shape line up at the same size.
        AsyncImage(
            model = AppUtil.getProductUrl(product),
            contentDescription = product.title,
            contentScale = ContentScale.Crop,
            placeholder = painterResource(R.drawable.ic_product_placeholder),
            error = painterResource(R.drawable.ic_product_placeholder),
            modifier = Modifier
                .size(width = 56.dp, height = 84.dp)
                .clip(RoundedCornerShape(4.dp))
                .clickable { onChapterCoverSelected(product, index) }
        )
        Spacer(modifier = Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = product.title ?: "",
                color = Color.White,
                fontSize = 15.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // A null or empty author adds no second line.
            product.author?.takeIf { it.isNotEmpty() }?.let {
                Text(text = it, color = Color.Gray, fontSize = 13.sp, maxLines = 1)
            }
        }
    }
}

/**
 * Chooses one of three buttons from the queue entry's state. A null entry and any state not listed
 * below both fall into the download button.
 */
@Composable
private fun ChapterDownloadControl(
    downloadState: DownloadQueueItem?,
    onDownload: () -> Unit,
    onStop: () -> Unit,
    onRemove: () -> Unit
) {
    when (downloadState?.state) {
        // While the chapter is queued, downloading or processing, the ring and a small close mark
        // are stacked in one IconButton, and a tap stops the download.
        DownloadStateEnum.ON_QUEUE, DownloadStateEnum.DOWNLOADING, DownloadStateEnum.PROCESSING -> {
            IconButton(onClick = onStop) {
                // Progress is clamped to 0..100 before scaling. For example, 42 gives 0.42, 150
                // gives 1.0 and -5 gives 0.
                CircularProgressIndicator(
                    progress = { (downloadState.progress.coerceIn(0, 100)) / 100f },
                    color = Color.White,
                    modifier = Modifier.size(24.dp)
                )
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.acessibility_button_Stop_download),
                    tint = Color.White,
                    modifier = Modifier.size(14.dp)
                )
            }
        }
        // A partial download counts as downloaded here, so its tap removes it rather than resuming
        // it.
        DownloadStateEnum.DOWNLOADED, DownloadStateEnum.DOWNLOADED_PARTIAL -> {
            IconButton(onClick = onRemove) {
                Icon(
                    painter = painterResource(R.drawable.ic_product_download_checked),
                    contentDescription = stringResource(R.string.remove_this_download),
                    tint = Color.Unspecified
                )
            }
        }
        else -> {
            IconButton(onClick = onDownload) {
                Icon(
                    painter = painterResource(R.drawable.ic_product_download_unchecked),
                    contentDescription = stringResource(R.string.acessibility_button_download),
                    tint = Color.Unspecified
                )
            }
        }
    }
}

/**
 * Seconds as "h:mm:ss", or "m:ss" under an hour.
 */
private fun formatDuration(seconds: Int): String {
    // For 3725 seconds: h = 1, m = 125 / 60 = 2, s = 5, giving "1:02:05". For 125 seconds h is 0,
    // giving "2:05".
    val h = seconds / 3600
    val m = (seconds % 3600) / 60
    val s = seconds % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
