/*
 * Draws the product details top bar as two TopAppBars stacked in a Box. The lower one is a
 * backdrop: it blurs the content behind it through the optional haze state and darkens as
 * scrollProgress rises. The upper one lays a black-to-transparent gradient over it and holds the
 * back button and the share action. It shows a single-line white title only once scrollProgress
 * reaches 1f. The title is the chapter title when the view model has a productChapter, otherwise
 * the product title, and nothing is drawn at all while the product is null.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect

/**
 * scrollProgress drives every fade here. At 0.5f the backdrop gradient is black at alpha 0.5 and
 * the haze tint is black at alpha 0.4. scrollBehavior goes only to the upper bar, so the backdrop
 * bar never collapses with it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductDetailsTopBarCell(
    scrollBehavior: TopAppBarScrollBehavior,
    viewModel: ProductDetailsViewModel,
    hazeState: HazeState? = null,
    scrollProgress: Float = 0f, // 0f == scrollada pro topo, 1f == collapsed
    onBackSelected: () -> Unit,
    onShareSelected: () -> Unit
) {
    // A null product draws nothing and skips both branches, even when a productChapter is set.
    val product = viewModel.product ?: return

    // (Opcional) quando estiver totalmente collapsed, estamos bem próximos do topo
    val isCollapsed = scrollProgress >= 1f

    // Keyed on scrollProgress, so the haze style is rebuilt whenever the progress changes and
    // reused otherwise. At 0f the tint is fully transparent, which leaves only the 3.dp blur.
    val style = remember(scrollProgress) {
        // The tint peaks at 0.8 alpha when fully collapsed, so the blur stays faintly visible
        // under it. The backdrop's own gradient still reaches full alpha at 1f.
        val background = Color.Black.copy(0.8f * scrollProgress)
        HazeStyle(
            blurRadius = 3.dp,
            tint = HazeTint(background),
            noiseFactor = 0f,
        )
    }

    // Both branches build the same two bars and differ only in where the collapsed title comes
    // from, so a change to one branch has to be copied into the other.
    if (viewModel.productChapter != null) {
        // Box draws its children in order, so the backdrop bar sits beneath the gradient bar that
        // carries the title and buttons.
        Box(contentAlignment = Alignment.TopStart) {
            // Backdrop com blur + escurecimento progressivo
            TopAppBar(
                title = {},
                modifier = Modifier
                    .then(if (hazeState != null) Modifier.hazeEffect(state = hazeState, style = style) else Modifier)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.Black.copy(alpha = scrollProgress),
                                Color.Black.copy(alpha = scrollProgress)
                            )
                        )
                    ),
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    scrolledContainerColor = Color.Transparent,
                    navigationIconContentColor = Color.Transparent,
                    titleContentColor = Color.Transparent,
                    actionIconContentColor = Color.Transparent,
                )
            )

            // ---------- CustomTopBar (gradiente escuro + título + ícones) ----------
            TopAppBar(
                // O conteúdo central (título)
                title = {
                    if (isCollapsed) {
                        // productChapter is read again inside the title lambda, so it is
                        // null-checked here a second time. If it is null at that point, the title
                        // slot stays empty.
                        viewModel.productChapter?.let {
                            Text(
                                text = it.title,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                color = Color.White,
                            )
                        }
                    }
                },
                modifier = Modifier
                    .background(
                        brush = Brush.verticalGradient(
                            colorStops = arrayOf(
                                0f to Color.Black,
                                1f to Color.Transparent
                            )
                        )
                    ),
                navigationIcon = {
                    IconButton(onClick = { onBackSelected() }) {}
                },
                actions = {
                    ProductDetailsShareAction(onShareSelected)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    scrolledContainerColor = Color.Transparent,
                    navigationIconContentColor = Color.Transparent,
                    titleContentColor = Color.Transparent,
                    actionIconContentColor = Color.Transparent,
                ),
                scrollBehavior = scrollBehavior,
            )
        }
    } else {
        // This is the branch without a chapter. The backdrop is identical to the chapter branch,
        // and only the collapsed title differs.
        Box(contentAlignment = Alignment.TopStart) {
            // Backdrop com blur + escurecimento progressivo
            TopAppBar(
                title = {},
                modifier = Modifier
                    .then(if (hazeState != null) Modifier.hazeEffect(state = hazeState, style = style) else Modifier)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.Black.copy(alpha = scrollProgress),
                                Color.Black.copy(alpha = scrollProgress)
                            )
                        )
                    ),
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    scrolledContainerColor = Color.Transparent,
                    navigationIconContentColor = Color.Transparent,
                    titleContentColor = Color.Transparent,
                    actionIconContentColor = Color.Transparent,
                )
            )

            // ---------- CustomTopBar (gradiente escuro + título + ícones) ----------
            TopAppBar(
                // O conteúdo central (título)
                title = {
                    if (isCollapsed) {
                        // product is the non-null value captured after the early return, so no
                        // further check is needed here.
                        Text(
                            text = product.title,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            color = Color.White,
                        )
                    }
                },
                modifier = Modifier
                    .background(
                        brush = Brush.verticalGradient(
                            colorStops = arrayOf(
                                0f to Color.Black,
                                1f to Color.Transparent
                            )
                        )
                    ),
                navigationIcon = {
                    IconButton(onClick = { onBackSelected() }) {}
                },
                actions = {
                    ProductDetailsShareAction(onShareSelected)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    scrolledContainerColor = Color.Transparent,
                    navigationIconContentColor = Color.Transparent,
                    titleContentColor = Color.Transparent,
                    actionIconContentColor = Color.Transparent,
                ),
                scrollBehavior = scrollBehavior,
            )
        }
    }
}

/**
 * Both branches use this as their only action, so the share condition lives in one place.
 */
@Composable
private fun ProductDetailsShareAction(onShareSelected: () -> Unit) {
    // Share só quando o ambiente permite
    if (EnvironmentUtil.canShareContent()) {
        // When EnvironmentUtil.canShareContent() is false, the actions slot stays empty and the
        // bar shows only the back button and the title.
        IconButton(onClick = { onShareSelected() }) {}
    }
}
