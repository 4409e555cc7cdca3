package br.com.brisatia.ubookapp.ui.stories.composables

import androidx.compose.runtime.Composable

// Shared composable lambda that shows the story view with the "Stories" title
internal val storyViewContent: @Composable () -> Unit = {
    StoryView("Stories", null)
}
