/*
 * Holds three composable lambdas that each draw a 40 dp icon from a different download drawable.
 * Since they are vals of an object, each lambda is built once and shared by every caller.
 */
package br.com.brisatia.ubookapp.ui.purchasehistory.composables

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import br.com.brisatia.ubookapp.R

object ComposableSingletonsPurchaseHistoryListComposableKt {
    internal val downloadIconLambda =
        @Composable {
            // Color.Unspecified applies no tint, so the drawable keeps its own colors. A null
            // contentDescription means screen readers skip the icon.
            Icon(
                painter = painterResource(id = R.drawable.kids_ic_download),
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = Color.Unspecified,
            )
        }

    /**
     * Same size and tint rules as downloadIconLambda, with the cancel drawable.
     */
    internal val downloadCancelIconLambda =
        @Composable {
            Icon(
                painter = painterResource(id = R.drawable.kids_ic_download_cancel),
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = Color.Unspecified,
            )
        }

    /**
     * Same size and tint rules again, with the success drawable.
     */
    internal val downloadSuccessIconLambda =
        @Composable {
            Icon(
                painter = painterResource(id = R.drawable.kids_ic_download_success),
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = Color.Unspecified,
            )
        }
}
