/*
 * Asks a question through the chat's message field and checks the stored threads before and after.
 * A whitespace-only send leaves the thread count unchanged, and a real question adds one thread
 * holding a question and an answer. It then calls AiChatSystemService directly to use up the
 * account's free questions: the retry, the removal and four new questions are counted together, so
 * the limit is hit on the fourth.
 */
package br.com.brisatia.ubookapp.ui.aichat

import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.aichat.AiChatScreens.EMAIL
import br.com.brisatia.ubookapp.ui.aichat.AiChatScreens.fields
import br.com.brisatia.ubookapp.ui.aichat.AiChatScreens.openHome
import br.com.brisatia.ubookapp.ui.aichat.AiChatScreens.send
import br.com.brisatia.ubookapp.Screen.waitUntil
import com.brisatia.domain.AiChatQuestion
import com.brisatia.systemservice.AiChatSystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The AI chat from the program's start, for a returning customer (the demo account): a question
 * asked from the main screen gets the answer the API stand-in builds from the catalog, within the
 * account's free questions. Compose's
 * state reaches one program's screens, so each class here runs one test.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class AiChatTest : ReturningCustomerTest() {

    @Test
    fun aQuestionAskedFromTheMainScreenIsAnsweredFromTheCatalog() {
        val activity = openHome(server)
        val placeholder = activity.getString(R.string.ai_chat_new_message_placeholder)
        Screen.tap(activity, placeholder)
        // The placeholder tap brings up the message field; without this wait, send would call
        // last() on an empty field list.
        waitUntil(activity) { fields(activity).isNotEmpty() }

        // A blank question is not sent: the server holds no new thread.
        val before = server.store().aiChatThreads(EMAIL).size
        // Three spaces; the count taken just before must be the same right after.
        send(activity, "   ")
        assertEquals(before, server.store().aiChatThreads(EMAIL).size)

        send(activity, "Há algum livro sobre um farol?")
        // The answer's text is awaited before the store is read, so the thread and both its
        // messages are already saved.
        waitUntil(activity) { Screen.shows(activity, "Helena Marquetti") }
        assertTrue(Screen.shows(activity, "Há algum livro sobre um farol?"))
        val threads = server.store().aiChatThreads(EMAIL)
        assertEquals(before + 1, threads.size)
        val messages = threads.last()["messages"] as List<*>
        assertEquals(listOf("question", "answer"), messages.map { (it as Map<*, *>)["type"] })

        // The free questions count every question the account asked, a retry too, its removed threads' as well.
        assertTrue(AiChatSystemService.retry((messages.last() as Map<*, *>)["uuid"] as String).response.success)
        assertTrue(AiChatSystemService.removeThread(threads.last()["uuid"] as String, false).response.success)
        val asked = (1..4).map { AiChatSystemService.initialize(AiChatQuestion("", "Quem narra O Farol de Vidro?", "female_1")) }
        // With the earlier question and its retry already counted, three more succeed with an
        // empty message and the fourth is refused; removing the thread did not give a question
        // back.
        assertEquals(listOf("", "", "", "reach_free_message_limit"), asked.map { it.response.message })
        // Retrying the first of these answers is refused too once the limit is reached, so retries
        // draw on the same count.
        assertEquals("reach_free_message_limit", AiChatSystemService.retry(asked.first().answer.uuid).response.message)
    }
}
