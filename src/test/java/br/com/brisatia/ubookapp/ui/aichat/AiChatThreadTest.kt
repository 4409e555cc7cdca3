/*
 * Seeds one answered thread through AiChatSystemService and checks in the server's store that its
 * messages are not all read. It then opens the thread from the chat's home and checks that they
 * all are. Finally it plays the answer's audio by its Play button, waiting for the player to
 * report that answer's uuid, and requests the media stream with another token to get a 404.
 */
package br.com.brisatia.ubookapp.ui.aichat

import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import br.com.brisatia.ubookapp.ui.aichat.AiChatScreens.EMAIL
import br.com.brisatia.ubookapp.ui.library.PlayerTest
import java.net.HttpURLConnection
import java.net.URL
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
 * The AI chat's threads from the program's start, for a returning customer with a thread asked
 * before: opened from the chat's home, it shows its messages and they are marked read, and the
 * answer's play button plays its audio.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class AiChatThreadTest : ReturningCustomerTest() {

    @Test
    fun aThreadOpenedFromTheHomeHasItsMessagesMarkedRead() {
        val answered = AiChatSystemService.initialize(AiChatQuestion("", "Quem narra O Farol de Vidro?", "female_1"))
        assertTrue(answered.response.success)
        // Before the thread is opened, at least one message must be unread, or the later check
        // would prove nothing.
        assertEquals(false, server.store().aiChatThreads(EMAIL).last()["messages"].let { (it as List<*>).all { m -> (m as Map<*, *>)["read"] == true } })

        val activity = openHome(server)
        waitUntil(activity) { Screen.shows(activity, "Quem narra O Farol de Vidro?") }
        Screen.tap(activity, "Quem narra O Farol de Vidro?")
        waitUntil(activity) { Screen.shows(activity, "Helena Marquetti") }

        val thread = server.store().aiChatThreads(EMAIL).last()
        // The store is read after the thread's messages are on show, so the read marks come from
        // opening it.
        assertTrue((thread["messages"] as List<*>).all { (it as Map<*, *>)["read"] == true })

        // The answer's play button plays its audio, streamed by the token the server gave; another token is refused.
        val answer = (thread["messages"] as List<*>).map { it as Map<*, *> }.last()["uuid"]
        // The tap runs inside waitForPlaying's block, and the match is on the answer message's
        // uuid, so audio of any other message would not satisfy it; the last Play node on screen
        // is the one clicked.
        Screen.waitForPlaying("the answer's audio", match = { it.aiChatMessage?.uuid == answer }) {
            AiChatScreens.click(Screen.nodes(activity).last { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Play") == true })
        }
        val other = URL("http://127.0.0.1:${server.port()}/dimo/media/stream/another?voice=female_1").openConnection() as HttpURLConnection
        // A direct request with a token the server never gave must get 404.
        assertEquals(404, other.responseCode)
    }
}
