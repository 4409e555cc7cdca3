/*
 * Drives the product details' AI chat on a launched program. The product is opened from the
 * shelves, the chat button tapped, a suggested question tapped, and the answer's opening line
 * awaited. Then the server's stored threads for the account are read to confirm one thread tied to
 * the product's catalog id, holding a question followed by an answer.
 */
package br.com.brisatia.ubookapp.ui.aichat

import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.aichat.AiChatScreens.EMAIL
import br.com.brisatia.ubookapp.Screen.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The AI chat from a product's details (their AI chat button, OpenAiChat), for a returning
 * customer: the chat opens on the product's thread with its suggested questions, and one of them
 * is answered from the product's data.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class AiChatDetailsTest : ReturningCustomerTest() {

    @Test
    fun aSuggestedQuestionOnAProductIsAnsweredFromItsData() {
        val details = ProgramStart.launch(server)
        // Its details open over the main screen from the product's place on a shelf.
        Screen.openFromShelves(details, "Pequenos Hábitos, Grandes Manhãs")
        // Upper-cased because Screen.shows matches the text as the button shows it, in capitals.
        val button = details.getString(R.string.product_details_go_to_ai_chat).uppercase()
        waitUntil(details) { Screen.shows(details, button) }

        Screen.tap(details, button)
        val question = "Quantos capítulos tem \"Pequenos Hábitos, Grandes Manhãs\"?"
        waitUntil(details) { Screen.shows(details, question) }
        Screen.tap(details, question)
        waitUntil(details) { Screen.shows(details, "Pequenos Hábitos, Grandes Manhãs tem 5 capítulos:") }

        // single() fails the test unless the account holds exactly one thread, so tapping the
        // suggested question must not have opened a second one.
        val thread = server.store().aiChatThreads(EMAIL).single()
        assertEquals(1002L, (thread["catalogId"] as Number).toLong())
        // Each stored message is a map whose "type" entry gives its kind; the order checks that
        // the answer follows the question.
        assertEquals(listOf("question", "answer"), (thread["messages"] as List<*>).map { (it as Map<*, *>)["type"] })
    }
}
