/*
 * The share-to-story screen in Compose. ScreenShareStoryForProduct collects the list, selected
 * index and orientation flows from the view model. It draws the selected ShareStoryItem through
 * StoryBackground behind the product cover, shows each item as a StoryBackgroundChoice and passes
 * the selected item to onSharePressed. StoryBackground dispatches by item type: a gradient from
 * gradientOf, a drawable found by name, or a muted looping video. The thumbnails reuse the
 * gradient and drawable paths. A builder at the end fills a view model with sample picture items
 * for previews.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import android.graphics.Color as AndroidColor
import android.net.Uri

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import br.com.brisatia.ubookapp.enums.ShareSocialNetwork
import br.com.brisatia.ubookapp.model.ShareStoryItem
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels.ShareStoryForProductViewModel
import br.com.brisatia.ubookapp.utils.AppUtil

import coil3.compose.AsyncImage

/**
 * The screen that shares a product to a social network's story: a preview of the story, with the
 * product cover over the chosen background, the backgrounds to pick from and the share button.
 * The background list and the choice live in the view model, so they survive a rotation.
 */
@Composable
fun ScreenShareStoryForProduct(
    viewModel: ShareStoryForProductViewModel,
    onSharePressed: (ShareStoryItem) -> Unit,
    onClosePressed: () -> Unit
) {
    val items by viewModel.listData.collectAsState()
    val selectedIndex by viewModel.selectedIndex.collectAsState()
    val isLandscape by viewModel.isLandscape.collectAsState()
    // A null list is shown as empty.
    val list = items ?: arrayListOf()
    // getOrNull makes an index outside the list yield null instead of throwing, for example index
    // 0 before any items arrive. The result is no background and a disabled share button.
    val selected = list.getOrNull(selectedIndex)

    CheckOrientationCompose()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The story keeps the 9:16 shape of a phone screen; in landscape it gets less of the
            // height so the choices and the button still fit.
            Box(
                modifier = Modifier
                    .weight(if (isLandscape) 0.6f else 1f)
                    .padding(top = 56.dp, bottom = 16.dp)
                    .aspectRatio(9f / 16f)
                    .clip(RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center
            ) {
                // The background is composed before the cover, so the cover is drawn on top,
                // centred by the Box.
                selected?.let { StoryBackground(it) }
                // In Compose previews, where LocalInspectionMode is true, the network cover is
                // skipped.
                if (!LocalInspectionMode.current) {
                    AsyncImage(
                        model = AppUtil.getProductUrl(viewModel.product),
                        contentDescription = viewModel.product.title,
                        contentScale = ContentScale.Fit,
                        modifier = Modifier
                            .fillMaxWidth(0.6f)
                            .clip(RoundedCornerShape(8.dp))
                    )
                }
            }

            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A tap only writes the index into the view model. The new value comes back
                // through selectedIndex and redraws both the preview and the outlines.
                itemsIndexed(list) { index, item ->
                    StoryBackgroundChoice(
                        item = item,
                        isSelected = index == selectedIndex,
                        onClick = { viewModel.setSelectedIndex(index) }
                    )
                }
            }

            // The click also checks for a selected item, on top of enabled, so onSharePressed
            // never receives null.
            Button(
                onClick = { selected?.let(onSharePressed) },
                enabled = selected != null,
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                modifier = Modifier.padding(16.dp),
                content = ComposableSingletonsShareStoryForProductComposableKt.`lambda$854964880`
            )
        }

        // Declared after the Column in the same Box, so the close button is drawn over the preview
        // in the top-left corner.
        IconButton(
            onClick = onClosePressed,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(8.dp)
        ) {
            // An empty contentDescription is still a description, so accessibility services
            // announce it as an empty label.
            Icon(imageVector = Icons.Default.Close, contentDescription = "", tint = Color.White)
        }
    }
}

/**
 * The chosen background drawn full size: the two-colour gradient, the picture, or the video
 * playing in a loop without sound.
 */
@Composable
private fun StoryBackground(item: ShareStoryItem) {
    when (item.type) {
        ShareStoryItem.ShareStoryItemType.COLOR -> Box(
            modifier = Modifier
                .fillMaxSize()
                .background(gradientOf(item))
        )
        // Pictures are looked up by name among the app's drawables at draw time.
        ShareStoryItem.ShareStoryItemType.IMAGE -> DrawableByName(item.image)
        ShareStoryItem.ShareStoryItemType.VIDEO -> StoryVideo(item.video)
    }
}

/**
 * Plays the bundled video of "share-story" in a loop. The player is bound to the screen's
 * lifecycle: paused when the screen stops, resumed when it starts again, released when it leaves.
 */
@Composable
private fun StoryVideo(video: String) {
    val context = LocalContext.current
    // Previews get no player at all, so no ExoPlayer is built outside a running app.
    if (LocalInspectionMode.current) return
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the video name: recompositions reuse the same player, and only a different name
    // builds a new one.
    val exoPlayer = remember(video) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(Uri.parse("asset:///share-story/$video")))
            // REPEAT_MODE_ONE loops the single item, volume 0 mutes it, and playWhenReady with
            // prepare() starts playback as soon as it is buffered.
            repeatMode = Player.REPEAT_MODE_ONE
            volume = 0f
            playWhenReady = true
            prepare()
        }
    }
    // Keyed on both the player and the lifecycle, so a new player or a new lifecycle owner drops
    // the old observer and registers a fresh one.
    DisposableEffect(exoPlayer, lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // ON_START resumes playback when the screen comes back, and ON_STOP pauses it
                // while the screen is hidden.
                Lifecycle.Event.ON_START -> exoPlayer.play()
                Lifecycle.Event.ON_STOP -> exoPlayer.pause()
                else -> {}
            }
        }
        lifecycle.addObserver(observer)
        // The effect block must end with a DisposableEffectResult. ExoPlayerDisposableEffect
        // supplies it and is handed the lifecycle, the observer and the player for the dispose
        // step.
        ExoPlayerDisposableEffect(lifecycle, observer, exoPlayer)
    }
    // The PlayerView is created once by the factory with the player from the first composition.
    // Its controls are hidden, and ZOOM fills the story frame by cropping the video.
    AndroidView(
        factory = {
            PlayerView(it).apply {
                player = exoPlayer
                useController = false
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            }
        },
        modifier = Modifier.fillMaxSize()
    )
}

/**
 * A small thumbnail of one background; the chosen one is outlined. Videos show their still
 * picture, named by the item's image.
 */
@Composable
private fun StoryBackgroundChoice(item: ShareStoryItem, isSelected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(8.dp)
    // Unselected thumbnails get a 0 dp transparent border, so choosing one adds the 2 dp white
    // outline without changing the thumbnail's 54 by 96 dp size.
    Box(
        modifier = Modifier
            .width(54.dp)
            .height(96.dp)
            .clip(shape)
            .border(width = if (isSelected) 2.dp else 0.dp, color = if (isSelected) Color.White else Color.Transparent, shape = shape)
            .clickable(onClick = onClick)
    ) {
        // Videos take the drawable branch and show the picture named by item.image, not the video
        // itself.
        if (item.type == ShareStoryItem.ShareStoryItemType.COLOR) {
            Box(modifier = Modifier.fillMaxSize().background(gradientOf(item)))
        } else {
            DrawableByName(item.image)
        }
    }
}

/**
 * Each colour string goes through android.graphics.Color.parseColor, and the list runs from top to
 * bottom. For example, "#FF0000" then "#0000FF" gives red at the top and blue at the bottom.
 */
private fun gradientOf(item: ShareStoryItem): Brush =
    Brush.verticalGradient(item.colors.map { Color(AndroidColor.parseColor(it)) })

/**
 * Fills the space with the drawable of that name; a name with no drawable draws nothing.
 */
@Composable
private fun DrawableByName(name: String) {
    val context = LocalContext.current
    // getIdentifier returns 0 when no drawable has that name. remember keyed on the name keeps the
    // lookup from running on every recomposition.
    @DrawableRes val id = remember(name) { context.resources.getIdentifier(name, "drawable", context.packageName) }
    if (id == 0) return
    Image(
        painter = painterResource(id),
        contentDescription = "",
        contentScale = ContentScale.Crop,
        modifier = Modifier.fillMaxSize()
    )
}

/**
 * A view model for previews: no product, the network set to Instagram and three picture
 * backgrounds, the first chosen.
 */
internal fun createShareStoryForProductViewModelPreviewViewModel(): ShareStoryForProductViewModel =
    ShareStoryForProductViewModel().apply {
        // No product is set here, which is fine for previews because the cover image is skipped in
        // inspection mode.
        socialNetwork = ShareSocialNetwork.INSTAGRAM
        // Picture items only, so the empty video name and empty colour list are never read.
        listData.value = arrayListOf(
            ShareStoryItem(ShareStoryItem.ShareStoryItemType.IMAGE, "share_story_for_product_background_1", "", arrayListOf()),
            ShareStoryItem(ShareStoryItem.ShareStoryItemType.IMAGE, "share_story_for_product_background_2", "", arrayListOf()),
            ShareStoryItem(ShareStoryItem.ShareStoryItemType.IMAGE, "share_story_for_product_background_3", "", arrayListOf())
        )
    }
