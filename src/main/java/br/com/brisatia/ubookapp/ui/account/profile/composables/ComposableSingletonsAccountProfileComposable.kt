/*
 * Draws one header row with the associated-accounts label in uppercase on the left and a white
 * right-arrow icon on the right, both vertically centred.
 */
package br.com.brisatia.ubookapp.ui.account.profile.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

@Composable
fun AssociatedAccountsRow() {
    // SpaceBetween only spreads the label and icon apart when the caller gives the row more width
    // than they need, since no width modifier is set here.
    Row(
        modifier = Modifier.padding(horizontal = 15.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // uppercase() converts with the invariant locale, not the device locale.
        Text(
            text = stringResource(R.string.associated_accounts).uppercase(),
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
            color = Color.White,
            fontSize = 13.sp,
            letterSpacing = 0.1.sp,
        )

        // The icon reuses the label's string as its content description, so screen readers
        // announce the same text.
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.ic_arrow_right),
            contentDescription = stringResource(R.string.associated_accounts),
            tint = Color.White
        )
    }
}
