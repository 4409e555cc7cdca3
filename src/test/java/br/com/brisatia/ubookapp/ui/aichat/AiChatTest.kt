package br.com.brisatia.ubookapp.ui.aichat

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import apiserver.ApiServer
import com.brisatia.domain.AiChatQuestion
import com.brisatia.systemservice.AiChatSystemService
import com.brisatia.systemservice.CustomerSystemService
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The AI chat from the program's start, for a returning customer (the demo account): a question
 * asked from the main screen gets the answer the API stand-in builds from the catalog. Compose's
 * state reaches one program's screens, so each class here runs one test.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class AiChatTest {

    companion object {
        private const val EMAIL = "demo@brisatia.test"
        private lateinit var server: ApiServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ApiServer.start(0)
            System.setProperty("brisatia.api.url", "http://127.0.0.1:${server.port()}")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    @Before
    fun logIn() {
        assertTrue(CustomerSystemService.login(EMAIL, "demo1234", "test-device").response.success)
    }

    @Test
    fun aQuestionAskedFromTheMainScreenIsAnsweredFromTheCatalog() {
        val activity = openAiChatHome()
        val placeholder = activity.getString(R.string.ai_chat_new_message_placeholder)
        Screen.tap(activity, placeholder)
        waitUntil(activity) { fields(activity).isNotEmpty() }

        // A blank question is not sent: the server holds no new thread.
        val before = server.store().aiChatThreads(EMAIL).size
        send(activity, "   ")
        assertEquals(before, server.store().aiChatThreads(EMAIL).size)

        send(activity, "Há algum livro sobre um farol?")
        waitUntil(activity) { Screen.shows(activity, "Helena Marquetti") }
        assertTrue(Screen.shows(activity, "Há algum livro sobre um farol?"))
        val threads = server.store().aiChatThreads(EMAIL)
        assertEquals(before + 1, threads.size)
        val messages = threads.last()["messages"] as List<*>
        assertEquals(listOf("question", "answer"), messages.map { (it as Map<*, *>)["type"] })
    }

    /** The main screen's AI chat entry: the center of its bottom bar. */
    private fun openAiChatHome(): Activity {
        val activity = ProgramStart.launch(server)
        assertEquals(MainActivity::class.java, activity.javaClass)
        Screen.tap(activity, R.id.productCoverImageDefault)
        waitUntil(activity) { Screen.shows(activity, activity.getString(R.string.ai_chat_toolbar_title)) }
        return activity
    }

    /** Types [text] into the message field and sends it with the keyboard's action. */
    private fun send(activity: Activity, text: String) {
        fields(activity).last().config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        Screen.idle()
        fields(activity).last().config[SemanticsActions.OnImeAction].action?.invoke()
        Screen.idle()
    }

    private fun fields(activity: Activity): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun visit(node: SemanticsNode) {
            if (node.config.getOrNull(SemanticsActions.SetText) != null && node.config.getOrNull(SemanticsProperties.Disabled) == null) out += node
            node.children.forEach { visit(it) }
        }
        forEachRoot(activity.window.decorView) { visit(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    private fun forEachRoot(view: View, action: (RootForTest) -> Unit) {
        if (view.visibility != View.VISIBLE) return
        if (view is RootForTest) action(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) forEachRoot(view.getChildAt(i), action)
    }

    /**
     * Lets the main thread run until [done] holds, while the screen's background calls answer.
     * Compose measures what changed when the screen draws, which the host does not do on its own.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun waitUntil(activity: Activity, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > end) error("timed out on ${activity.javaClass.simpleName}: ${ProgramStart.texts(activity)}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            forEachRoot(activity.window.decorView) { it.measureAndLayoutForTest() }
            Thread.sleep(50)
        }
    }
}
