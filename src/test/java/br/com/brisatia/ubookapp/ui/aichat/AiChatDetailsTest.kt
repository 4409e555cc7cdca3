package br.com.brisatia.ubookapp.ui.aichat

import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.aichat.AiChatScreens.EMAIL
import br.com.brisatia.ubookapp.ui.aichat.AiChatScreens.waitUntil
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.core.ApiClient
import com.brisatia.core.RecordJson
import com.brisatia.domain.Product
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The AI chat from a product's details (OpenAiChat), for a returning customer: the chat opens on
 * the product's thread with its suggested questions, and one of them is answered from the
 * product's data.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class AiChatDetailsTest : ReturningCustomerTest() {

    @Test
    fun aSuggestedQuestionOnAProductIsAnsweredFromItsData() {
        val main = ProgramStart.launch(server)
        // The product lies past the carousel's visible width: its details open as its tap opens
        // them, over the main screen.
        val product = RecordJson.fromJson(ApiClient.get("/products/1002").data.getJSONObject("product"), Product::class.java)
        AppUtil.processProductAction(main, product, null, null, null, null)
        val details = main
        val button = details.getString(R.string.product_details_go_to_ai_chat).uppercase()
        waitUntil(details) { Screen.shows(details, button) }

        Screen.tap(details, button)
        val question = "Quem escreveu \"Pequenos Hábitos, Grandes Manhãs\"?"
        waitUntil(details) { Screen.shows(details, question) }
        Screen.tap(details, question)
        waitUntil(details) { Screen.shows(details, "foi escrito por") }

        val thread = server.store().aiChatThreads(EMAIL).single()
        assertEquals(1002L, (thread["catalogId"] as Number).toLong())
        assertEquals(listOf("question", "answer"), (thread["messages"] as List<*>).map { (it as Map<*, *>)["type"] })
    }
}
