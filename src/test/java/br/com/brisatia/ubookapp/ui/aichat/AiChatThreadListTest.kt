/*
 * Seeds two threads through AiChatSystemService before launch, opens the thread list from the
 * chat's home and works it through Compose semantics. rowButtons finds a row by its title and the
 * two buttons placed just before it. rename fills the dialog's field and presses OK, and titles
 * reads the server's stored titles to check what each action kept. The list must be fully shown
 * before any row button is used, which the wait on both buttons ensures.
 */
package br.com.brisatia.ubookapp.ui.aichat

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import android.app.Activity
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.aichat.AiChatScreens.EMAIL
import br.com.brisatia.ubookapp.ui.aichat.AiChatScreens.click
import br.com.brisatia.ubookapp.ui.aichat.AiChatScreens.fields
import br.com.brisatia.ubookapp.ui.aichat.AiChatScreens.node
import br.com.brisatia.ubookapp.Screen.nodes
import br.com.brisatia.ubookapp.ui.aichat.AiChatScreens.openHome
import br.com.brisatia.ubookapp.Screen.waitUntil
import com.brisatia.domain.AiChatQuestion
import com.brisatia.systemservice.AiChatSystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The AI chat's list of threads, opened from the chat's home, for a returning customer with two
 * threads: one renamed (a blank name is not sent) and one removed through the buttons under each
 * row, on the server too.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class AiChatThreadListTest : ReturningCustomerTest() {

    @Test
    fun aThreadIsRenamedAndAnotherRemovedFromTheList() {
        // Both threads are created on the server before the program starts, so the home shows them
        // when it first loads.
        assertTrue(AiChatSystemService.initialize(AiChatQuestion("", "Quem narra O Farol de Vidro?", "female_1")).response.success)
        assertTrue(AiChatSystemService.initialize(AiChatQuestion("", "Livros de culinária", "female_1")).response.success)

        val activity = openHome(server)
        waitUntil(activity) { Screen.shows(activity, "Livros de culinária") }
        // The history button of the home's bar (the first of its two menu icons) opens the list.
        click(nodes(activity).first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Opção de menu") == true }
            .let { it.parent!! })
        // The list counts as loaded once a text field is on show and the second thread's row has
        // both its buttons.
        waitUntil(activity) { fields(activity).isNotEmpty() && rowButtons(activity, "Livros de culinária").size == 2 }

        // Renaming: a blank name leaves the title; a name is kept on the server.
        click(rowButtons(activity, "Quem narra O Farol de Vidro?")[0])
        // A whitespace-only name; once the dialog has closed, the stored titles must be unchanged.
        rename(activity, "  ")
        assertEquals(setOf("Quem narra O Farol de Vidro?", "Livros de culinária"), titles())
        click(rowButtons(activity, "Quem narra O Farol de Vidro?")[0])
        rename(activity, "O narrador do farol")
        // Index 0 of rowButtons is rename and index 1 is remove, by their order among the row's
        // siblings; after the rename, the old title must match no row.
        waitUntil(activity) { rowButtons(activity, "O narrador do farol").size == 2 }
        assertTrue(rowButtons(activity, "Quem narra O Farol de Vidro?").isEmpty())
        assertEquals(setOf("O narrador do farol", "Livros de culinária"), titles())

        // Removing, once confirmed, takes the thread off the list and the server.
        click(rowButtons(activity, "Livros de culinária")[1])
        waitUntil(activity) { node(activity, activity.getString(R.string.dialog_yes_button)) != null }
        // The confirm dialog's yes button is found by its resource text and clicked through its
        // clickable ancestor.
        click(node(activity, activity.getString(R.string.dialog_yes_button))!!)
        waitUntil(activity) { rowButtons(activity, "Livros de culinária").isEmpty() }
        assertEquals(setOf("O narrador do farol"), titles())
    }

    /**
     * Titles are read from the server's store rather than the screen, so each check proves the
     * change reached the server; a set makes their order irrelevant.
     */
    private fun titles() = server.store().aiChatThreads(EMAIL).map { it["title"] }.toSet()

    /**
     * The rename and remove buttons that lie under the list's row of the thread titled [title]
     * (the list's items hold them just before the row); none if the list has no such row.
     */
    private fun rowButtons(activity: Activity, title: String): List<SemanticsNode> {
        for (row in nodes(activity)) {
            // A row qualifies when one of its direct children shows exactly the title; deeper
            // descendants are not searched.
            if (row.children.none { c -> c.config.getOrNull(SemanticsProperties.Text)?.any { it.text == title } == true }) continue
            val siblings = row.parent?.children ?: continue
            // The row is in its parent's children, so i is at least 0; a row at index 0 gives an
            // empty sublist and the search moves on.
            val i = siblings.indexOfFirst { it.id == row.id }
            // Takes at most the two siblings before the row, clamped at index 0, and keeps only
            // Button-role nodes; for example, a row at index 5 looks at siblings 3 and 4.
            val buttons = siblings.subList(maxOf(0, i - 2), i).filter { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }
            // Anything but exactly two buttons means this match is not a list row, so the search
            // goes on through later nodes.
            if (buttons.size == 2) return buttons
        }
        return emptyList()
    }

    /** Types [name] into the rename dialog's field and confirms it. */
    private fun rename(activity: Activity, name: String) {
        val ok = activity.getString(R.string.dialog_ok_button)
        waitUntil(activity) { node(activity, ok) != null }
        fields(activity).last().config[SemanticsActions.SetText].action?.invoke(AnnotatedString(name))
        Screen.idle()
        click(node(activity, ok)!!)
        // Waits for the OK button to vanish, so the next step sees the list and not the dialog.
        waitUntil(activity) { node(activity, ok) == null }
    }
}
