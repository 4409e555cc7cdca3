/*
 * Shows an optional bold title above a Storyly story bar, or a gray placeholder box when rendered
 * in inspection mode such as a preview. User data for the SDK (subscription state and customer id)
 * is built once per inspection-mode flag and passed into the StorylyConfig. The StorylyView is
 * remembered per context, so recompositions reuse one instance, and the listener hides or shows
 * that instance. The AndroidView factory sets layout, padding, token, styling and listener on it,
 * and story action URLs are opened with the given reference screen.
 */
package br.com.brisatia.ubookapp.ui.stories.composables

import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.Utils
import com.appsamurai.storyly.Story
import com.appsamurai.storyly.StoryGroup
import com.appsamurai.storyly.StorylyDataSource
import com.appsamurai.storyly.StorylyInit
import com.appsamurai.storyly.StorylyListener
import com.appsamurai.storyly.StorylyView
import com.appsamurai.storyly.config.StorylyConfig
import com.appsamurai.storyly.config.styling.group.StorylyStoryGroupStyling
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.util.Logger

@Composable
fun StoryView(title: String, refScreen: ReferenceScreen?) {
    val context = LocalContext.current

    val isInEditMode =
        LocalInspectionMode.current

    // Keyed on the inspection flag, so the map is built once rather than on every recomposition;
    // the inspection branch uses fixed values and never calls CustomerHelper or ApplicationCore.
    val userData = remember(isInEditMode) {
        if (isInEditMode) {
            mapOf(
                "has_active_subscription" to "YES",
                "customer_id" to "0"
            )
        } else {
            mapOf(
                "has_active_subscription" to if (!CustomerHelper.isAppSubscriptionActive()) {
                    "NO"
                } else {
                    "YES"
                },
                "customer_id" to ApplicationCore.shared().getCustomer().customerId.toString(),
            )
        }
    }
    // Remembered per context so the factory below configures the same instance the listener later
    // shows or hides through `view`.
    val view = remember(context) { StorylyView(context) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(bottom = 10.dp)
    ) {
        // An empty title skips the Text entirely, so its start and bottom padding take no space
        // either.
        if (title.isNotEmpty()) {
            Text(
                text = title,
                modifier = Modifier.padding(
                    start = 16.dp,
                    bottom = 8.dp
                ),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // In inspection mode a 120 dp gray box stands in for the SDK view, so no Storyly token,
        // network or customer data is needed to render.
        if (isInEditMode) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp)
                    .padding(horizontal = 18.dp)
                    .background(Color.Gray)
            )
        } else {
            AndroidView(
                factory = {
                    view.apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )

                        // setPadding takes pixels and 18.dp.value is the plain float 18, so the
                        // view gets 18 px top and bottom with no density scaling.
                        setPadding(0, 18.dp.value.toInt(), 0, 18.dp.value.toInt())

                        // `it` is the factory's Context, used to read the token from string
                        // resources.
                        val storyToken = it.getString(R.string.storyly_token)

                        // Initialize Storyly by adding StorylyInit.
                        val storylyConfig = StorylyConfig.Builder()
                            .setStoryGroupStyling(
                                StorylyStoryGroupStyling.Builder()
                                    .setTitleVisibility(true)
                                    .setTitleNotSeenColor(android.graphics.Color.parseColor("#FFFFFF"))
                                    .setTitleSeenColor(android.graphics.Color.parseColor("#C0C0C0"))
                                    .build()
                            )
                            .setUserData(userData)
                            .build()

                        // There is no update block, so the token, styling and userData are applied
                        // only when the factory runs, not when later recompositions happen.
                        setStorylyInit(StorylyInit(storyToken, storylyConfig))

                        setStorylyListener(object : StorylyListener {
                            override fun storylyLoaded(
                                storylyView: StorylyView,
                                storyGroupList: List<StoryGroup>,
                                dataSource: StorylyDataSource
                            ) {
                                // The braces are literal text inside the string, so the log reads
                                // like "Size: {3}".
                                Logger.d("[StoryView: storylyLoaded] Storyly Loaded - Size: {${storyGroupList.size}} - Source: {$dataSource}")

                                // Check count of story groups.
                                if (storyGroupList.isEmpty()) {
                                    // With zero story groups the view is GONE and takes no layout
                                    // space, leaving only the title if one was given; any
                                    // non-empty list makes it VISIBLE.
                                    view.visibility = View.GONE
                                } else {
                                    view.visibility = View.VISIBLE
                                    Logger.d("[StoryView: storylyLoaded] StorylyView is visible")
                                }
                            }

                            override fun storylyLoadFailed(
                                storylyView: StorylyView,
                                errorMessage: String
                            ) {
                                // A failed load is only logged; visibility is left as it was, so
                                // the view keeps whatever state it had.
                                Logger.d("[StoryView: storylyLoadFailed] Storyly Not Loaded - Error: {$errorMessage}")
                            }

                            override fun storylyActionClicked(
                                storylyView: StorylyView,
                                story: Story
                            ) {
                                super.storylyActionClicked(storylyView, story)
                                Logger.d("[StoryView: storylyActionClicked] Storyly Clicked")
                                // Only stories with an action URL open the external link with
                                // refScreen and then close the story viewer; without a URL the
                                // click is just logged.
                                story.actionUrl?.let { actionUrl ->
                                    Utils.openExternalURL(
                                        storylyView.context,
                                        actionUrl,
                                        refScreen
                                    )
                                    storylyView.closeStory()
                                }
                            }
                        })
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
            )
        }
    }
}

@Preview
@Composable
private fun StoryViewPreview() {
    AppCompatTheme {
        // Previews run with LocalInspectionMode set, so this shows the title "Teste" above the
        // gray placeholder box.
        StoryView(
            title = "Teste",
            refScreen = null
        )
    }
}
