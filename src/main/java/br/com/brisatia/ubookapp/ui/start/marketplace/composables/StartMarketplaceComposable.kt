/*
 * Shows a black, scrollable list of marketplaces under a top bar with a back arrow and a centered
 * title. ScreenMarketplace collects the view model's listData and sorts the items by their
 * localized titles. It finds each item's icon and title resources by name and hands their ids to
 * ItemMarketplace. Tapping a row calls viewModel.selectMarketplace with that item and then
 * onClickMarketplace.
 */
package br.com.brisatia.ubookapp.ui.start.marketplace.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.marketplace.viewmodels.StartMarketplaceViewModel
import com.cioccarellia.kite.Kite

@Composable
fun ScreenMarketplace(
  viewModel: StartMarketplaceViewModel,
  onClickMarketplace: () -> Unit,
  onBackPressed: () -> Unit
) {
  // collectAsState makes the screen recompose when listData emits; while the value is null the
  // column stays empty.
  val itens = viewModel.listData.collectAsState().value?.toList()
  val ctx = LocalContext.current
  val res = ctx.resources
  // Remembered so the scroll position survives recomposition when the list updates.
  val scrollState = rememberScrollState()
  CheckOrientationCompose()
  Scaffold(
    topBar = { AppBar(onBackPressed) }
  )
  { innerPadding ->
    Surface(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
      Column(
        Modifier
          .background(color = Color.Black)
          .fillMaxHeight()
          .verticalScroll(scrollState)
      ) {
        // Sort by the localized title, resolved from the resource name
        itens?.sortedBy { it ->
          val marketplaceTitle = Kite.string.get(
            res.getIdentifier(
              "marketplace_title_" + it.title,
              "string", ctx.packageName
            )
          )
          // The sort key is the text Kite.string.get returns for the id found from
          // "marketplace_title_" plus the item's title, so a title of "x" sorts by the text of
          // marketplace_title_x.
          marketplaceTitle
        }?.forEachIndexed { index, it ->
          val marketplaceIcon = res.getIdentifier(
            "ic_marketplace_" + it.imageResource,
            "drawable", ctx.packageName
          )
          // Only the resource id is passed on; ItemMarketplace turns it into text with
          // stringResource. Each item's title and imageResource must match bundled resource names,
          // because getIdentifier returns 0 when no resource has that name.
          val marketplaceTitle = res.getIdentifier(
            "marketplace_title_" + it.title,
            "string", ctx.packageName
          )
          // The index comes from the sorted list but is compared with the unsorted list's
          // lastIndex; both lists are the same size, so with 3 items only index 2 counts as last.
          val isLastItem = index == itens?.lastIndex
          // The selection is stored in the view model before the caller's callback runs.
          ItemMarketplace(
            onClickMarketplace = {
              viewModel.selectMarketplace(it)
              onClickMarketplace()
            },
            icon = marketplaceIcon,
            title = marketplaceTitle,
            isLastItem = isLastItem
          )
        }
      }
    }
  }
}

@Composable
fun AppBar(onBackPressed: () -> Unit) {
  // Box stacks its children, so the full-width title stays centered across the whole bar, not just
  // the space beside the arrow.
  Box(
    Modifier
      .background(color = Color.Black)
      .padding(start = 0.dp, top = 14.dp, end = 0.dp, bottom = 14.dp)
  ) {
    Icon(
      imageVector = Icons.Default.ArrowBack,
      contentDescription = stringResource(R.string.accessibility_back_button),
      modifier = Modifier.padding(start = 12.dp).clickable { onBackPressed() },
      tint = Color.White
    )
    Text(
      text = stringResource(R.string.title_activity_marketplace_list),
      Modifier.fillMaxWidth(),
      color = Color.White,
      fontSize = 20.sp,
      fontWeight = FontWeight(500),
      letterSpacing = 0.1.sp,
      textAlign = TextAlign.Center,
    )
  }
}

@Composable
private fun ItemMarketplace(
  onClickMarketplace: () -> Unit,
  icon: Int,
  title: Int,
  isLastItem: Boolean
) {
  Column {
    // Here clickable comes before padding, so the whole row, padding included, responds to taps.
    Row (
      modifier = Modifier
        .fillMaxWidth()
        .clickable { onClickMarketplace() }
        .padding(start = 18.dp, top = 16.dp, end = 18.dp, bottom = 16.dp),
    ) {
      Image(
        painter = painterResource(icon),
        contentDescription = "",
        modifier = Modifier
          .width(24.dp)
          .align(Alignment.CenterVertically)
      )
      Text(
        text = stringResource(title),
        Modifier
          .padding(start = 12.dp, top = 0.dp, end = 0.dp, bottom = 0.dp)
          .align(Alignment.CenterVertically),
        color = Color.White,
        fontSize = 16.sp,
        letterSpacing = 0.1.sp,
      )
    }
    // Draws a divider under every row except the last.
    if (!isLastItem) {
      HorizontalDivider(thickness = 1.dp, color = Color.DarkGray)
    }
  }
}
