/*
 * Shows a product's cover image on the details screen. It uses the chapter's cover when a chapter
 * with a non-empty cover is given, and the product cover otherwise. Screen dimensions from the
 * current configuration set both the image size requested from AppUtil.getImageUrlFromNameAndSize
 * and, for podcasts, a square on-screen size. Coil loads the image asynchronously inside a black
 * column, with a placeholder chosen by type shown while loading and on error.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import android.text.TextUtils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.AppUtil

import coil3.compose.AsyncImage

import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.helper.ProductHelper

@Composable
fun CoverImageCell(product: Product, chapter: ProductChapter? = null) {
    val isPodcast = ProductHelper.isPodcastType(product)

    // Obtém a largura da tela
    val localConfig = LocalConfiguration.current
    val screenHeight = localConfig.screenHeightDp.dp
    val screenWidth = localConfig.screenWidthDp.dp

    // When there is no chapter or its cover is empty, product.coverImage must be non-null, or the
    // !! throws.
    val image = if (chapter != null && !TextUtils.isEmpty(chapter.coverImage)) {
        chapter.coverImage!!
    } else product.coverImage!!


    // Podcasts request a square as wide as the screen; other types request the screen width by 35%
    // of the screen height. On a 400x800 dp screen a book asks for 400x280 and a podcast for
    // 400x400.
    val imageUrl = AppUtil.getImageUrlFromNameAndSize(
        catalogId = product.catalogId,
        catalogType = product.catalogType,
        imageName = image,
        width = localConfig.screenWidthDp,
        height = (if (isPodcast) localConfig.screenWidthDp else (screenHeight.value * 0.35f).toInt()),
    )

    // A top gap of 64 dp applies only to a non-podcast product shown without a chapter; podcasts
    // and chapter views start flush at the top.
    val padding: Dp =
        if (!ProductHelper.isPodcastType(product)) (if (chapter == null) 64.dp else 0.dp) else 0.dp

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(top = padding, bottom = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AsyncImage(
                model = imageUrl,
                contentDescription = stringResource(R.string.accessibility_product_cover_image),
                modifier = when (isPodcast) {
                    // Podcasts get a fixed square the width of the screen, and
                    // ContentScale.FillBounds stretches the image to fill it whatever the source
                    // aspect ratio; other types are sized by the loaded image itself.
                    true -> Modifier
                        .height(screenWidth)
                        .width(screenWidth)
                        .clip(RoundedCornerShape(2.dp))
                        .background(Color.Black)

                    else -> Modifier
                        .clip(RoundedCornerShape(2.dp))
                        .background(Color.Black)
                },
                placeholder = painterResource(if (isPodcast) R.drawable.ic_product_podcast_placeholder else R.drawable.ic_product_placeholder),
                error = painterResource(if (isPodcast) R.drawable.ic_product_podcast_placeholder else R.drawable.ic_product_placeholder),
                contentScale = ContentScale.FillBounds,
            )
        }
    }
}
