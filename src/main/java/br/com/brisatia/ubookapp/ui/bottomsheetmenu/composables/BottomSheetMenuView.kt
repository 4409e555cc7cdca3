/*
 * Renders a bottom sheet menu in Compose from the list exposed by BottomSheetMenuViewModel.items,
 * so each new list the model emits recomposes the sheet. The type of each entry picks one private
 * row composable: switch, centered title, left title, description, radio group, button or red
 * button. Entries that carry sub-items emit one row per sub-item. Every interactive row reports
 * back through viewModel.setSelectedIndex with the entry's index, the entry itself and the
 * sub-item's index, and button rows then run their own onClick. A cancel button below the list,
 * labelled from viewModel.config.cancelButtonTitle, hands control back through the caller's
 * onCloseClick.
 */
package br.com.brisatia.ubookapp.ui.bottomsheetmenu.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.BottomSheetMenuItemTypeEnum
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuButtonItem
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuItem
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuRadioGroupItem
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.models.BottomSheetMenuSwitchItem
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.viewsmodels.BottomSheetMenuViewModel
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose

import com.google.accompanist.themeadapter.appcompat.AppCompatTheme

@Composable
fun BottomSheetMenuView(
    viewModel: BottomSheetMenuViewModel,
    onCloseClick: () -> Unit
) {
    // collectAsState is called without an initial value, so items is read from a StateFlow, and
    // each list it emits recomposes the whole sheet.
    val items by viewModel.items.collectAsState()
    // The scroll state is remembered so the list keeps its scroll position across recompositions.
    val scrollState = rememberScrollState()

    CheckOrientationCompose()

    //region Layout
    Column(
        modifier = Modifier
            .clip(
                RoundedCornerShape(
                    topStart = 12.dp,
                    topEnd = 12.dp,
                    bottomStart = 0.dp,
                    bottomEnd = 0.dp
                )
            )
            .background(Color(0xFF181818))
    ) {
        //region Navigation Bar
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 0.dp)
        ) {
            // This column holds only a 15dp spacer, which is the gap above the first menu row.
            Spacer(modifier = Modifier.height(15.dp))
        }
        //endregion
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Transparent)
        ) {
            // Only this inner column scrolls, so the cancel button and the bottom spacer sit
            // outside the scrolled content.
            Column(
                modifier = Modifier
                    .verticalScroll(scrollState)
                    .fillMaxWidth()
                    .padding(
                        start = 20.dp,
                        top = 0.dp,
                        end = 20.dp,
                        bottom = 0.dp
                    )
            ) {
                // The loop runs over indices rather than elements because the outer index i is
                // passed to setSelectedIndex.
                for (i in items.indices) {
                    val item = items[i]

                    when (item.type) {
                        BottomSheetMenuItemTypeEnum.SWITCH -> {
                            // This local items shadows the collected list; a null switchItems
                            // renders no rows for this entry.
                            val items = items[i].switchItems
                            items?.forEachIndexed { j, switchItem ->
                                ListSwitchItem(switchItem) {
                                    // Both indices go back to the model, e.g. the second switch of
                                    // the third entry calls setSelectedIndex(2, item, 1).
                                    viewModel.setSelectedIndex(i, item, j)
                                }
                            }
                        }
                        BottomSheetMenuItemTypeEnum.TITLE -> {
                            ListTitleItem(item.text)
                        }
                        BottomSheetMenuItemTypeEnum.TITLE_LEFT -> {
                            ListTitleLeftItem(item.text)
                        }
                        BottomSheetMenuItemTypeEnum.DESCRIPTION -> {
                            ListDescriptionItem(item.text)
                        }
                        BottomSheetMenuItemTypeEnum.RADIO_GROUP -> {
                            // selected holds the radio sub-item drawn as chosen; it starts as
                            // null, so with no flagged sub-item and no tap, no row is marked.
                            val selected = remember {
                                mutableStateOf<BottomSheetMenuRadioGroupItem?>(null)
                            }

                            val items = items[i].radioGroupItems
                            items?.forEachIndexed { j, radioItem ->

                                if (radioItem.selected) {
                                    selected.value = radioItem
                                }

                                ListRadioGroupItem(
                                    item = radioItem,
                                    selectedItem = selected.value
                                ) {
                                    // The model is told first, then the tapped row becomes the
                                    // local choice so the checkmark moves to it. The flag check
                                    // above runs again on each composition, so a sub-item still
                                    // flagged in the model's data is written back over the tapped
                                    // one.
                                    viewModel.setSelectedIndex(i, item, j)
                                    selected.value = radioItem
                                }
                            }
                        }
                        BottomSheetMenuItemTypeEnum.BUTTON -> {
                            val items = items[i].buttonItems
                            items?.forEachIndexed { j, buttonItem ->
                                ListButtonItem(buttonItem) {
                                    viewModel.setSelectedIndex(i, item, j)
                                    // The view model hears about the tap before the sub-item's own
                                    // onClick runs.
                                    buttonItem.onClick()
                                }
                            }
                        }
                        // Behaves the same as BUTTON, with only the row style differing: red text.
                        BottomSheetMenuItemTypeEnum.BUTTON_RED -> {
                            val items = items[i].buttonItems
                            items?.forEachIndexed { j, buttonItem ->
                                ListRedButtonItem(buttonItem) {
                                    viewModel.setSelectedIndex(i, item, j)
                                    buttonItem.onClick()
                                }
                            }
                        }
                    }
                }
            }
        }
        //region Especific
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The cancel button only forwards to onCloseClick; setSelectedIndex is not called.
            TextButton(
                onClick = onCloseClick,
                modifier = Modifier
                    .background(Color.Transparent)
                    .height(50.dp)
            ) {
                Text(
                    text = viewModel.config.cancelButtonTitle,
                    color = Color.White,
                    fontSize = 16.sp
                )
            }
        }
        //endregion
        Spacer(modifier = Modifier.height(20.dp))
    }
    //endregion
}

//region Components

@Composable
private fun ListRadioGroupItem(
    item: BottomSheetMenuRadioGroupItem,
    selectedItem: BottomSheetMenuRadioGroupItem?,
    onClick: () -> Unit
) {
    // The whole row is clickable. The bold weight and the check icon both depend on item ==
    // selectedItem, so the equality defined by BottomSheetMenuRadioGroupItem decides which row is
    // marked.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(Color.Transparent),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = item.text,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(
                    horizontal = 0.dp,
                    vertical = 12.dp
                ),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = if (item == selectedItem) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Left
        )
        if (item == selectedItem) {
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.ic_bottom_sheet_menu_check),
                contentDescription = "",
                modifier = Modifier
                    .size(24.dp),
                tint = Color.White
            )
        }
    }
}

@Composable
private fun ListButtonItem(
    item: BottomSheetMenuButtonItem,
    onClick: () -> Unit
) {
    // Plain action row: centered 14sp white text across the full width, with the whole row taking
    // the tap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(Color.Transparent),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = item.text,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(
                    horizontal = 0.dp,
                    vertical = 12.dp
                ),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun ListRedButtonItem(
    item: BottomSheetMenuButtonItem,
    onClick: () -> Unit
) {
    // Same layout and tap handling as ListButtonItem; only the text colour differs.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(Color.Transparent),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = item.text,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(
                    horizontal = 0.dp,
                    vertical = 12.dp
                ),
            color = Color.Red,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun ListTitleItem(item: String) {
    // Non-interactive header: centered 16sp grey text with no click handler.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Transparent),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = item,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(
                    horizontal = 0.dp,
                    vertical = 12.dp
                ),
            color = Color(0xFF999999),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun ListTitleLeftItem(item: String) {
    // Same as ListTitleItem, but start-aligned and 14sp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Transparent),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = item,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(
                    horizontal = 0.dp,
                    vertical = 12.dp
                ),
            color = Color(0xFF999999),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Start
        )
    }
}

@Composable
private fun ListDescriptionItem(item: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Transparent),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Unlike the other rows, this Text has no fillMaxWidth or weight, so it takes only its own
        // width at the start of the row, in 11sp darker grey.
        Text(
            text = item,
            color = Color(0xFF808080),
            fontSize = 11.sp,
            textAlign = TextAlign.Start
        )
    }
}

@Composable
private fun ListSwitchItem(
    item: BottomSheetMenuSwitchItem,
    onClick: () -> Unit
) {
    //region States
    val enabled = remember(item.enabled) {
        mutableStateOf(item.enabled)
    }
    //endregion

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Transparent),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = item.text,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(
                    horizontal = 0.dp,
                    vertical = 12.dp
                ),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Left
        )
        // Only the Switch reacts to taps, not the row. It stores the new checked value locally,
        // then calls onClick, which reaches setSelectedIndex without passing the new value.
        Switch(
            checked = enabled.value,
            onCheckedChange = {
                enabled.value = it
                onClick()
            },
            colors = SwitchDefaults.colors(
                uncheckedTrackColor = Color.Gray,
            ),
        )
    }
}
//endregion

//region Preview

@Preview(showBackground = true)
@Composable
private fun Preview(
    @PreviewParameter(provider = FakeViewModel::class)
    model: BottomSheetMenuViewModel
) {
    // The preview gets its view model from FakeViewModel through PreviewParameter and wraps the
    // sheet in AppCompatTheme; a no-op close callback keeps the preview self-contained.
    AppCompatTheme {
        BottomSheetMenuView(
            viewModel = model,
            onCloseClick = {}
        )
    }
}
//endregion
