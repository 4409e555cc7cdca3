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
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import apiserver.ApiServer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * What the AI chat's tests share: the chat's home opened from the main screen, the message field
 * typed into and sent, and the wait while the screen's background calls answer. The chat's
 * screens are Compose, which the host measures only when told to.
 */
internal object AiChatScreens {
    const val EMAIL = "demo@brisatia.test"

    /** The main screen's AI chat entry: the center of its bottom bar. */
    fun openHome(server: ApiServer): Activity {
        val activity = ProgramStart.launch(server)
        assertEquals(MainActivity::class.java, activity.javaClass)
        Screen.tap(activity, R.id.productCoverImageDefault)
        waitUntil(activity) { Screen.shows(activity, activity.getString(R.string.ai_chat_toolbar_title)) }
        return activity
    }

    /** Types [text] into the message field and sends it with the keyboard's action. */
    fun send(activity: Activity, text: String) {
        fields(activity).last().config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        Screen.idle()
        fields(activity).last().config[SemanticsActions.OnImeAction].action?.invoke()
        Screen.idle()
    }

    /** The text fields on show that take typing. */
    fun fields(activity: Activity): List<SemanticsNode> = nodes(activity).filter {
        it.config.getOrNull(SemanticsActions.SetText) != null && it.config.getOrNull(SemanticsProperties.Disabled) == null
    }

    /** Every Compose node on show, the screen's then its open dialogs', parents before their children. */
    fun nodes(activity: Activity): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun visit(node: SemanticsNode) {
            out += node
            node.children.forEach { visit(it) }
        }
        val windows = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        windows.forEach { window -> forEachRoot(window) { visit(it.semanticsOwner.unmergedRootSemanticsNode) } }
        return out
    }

    /** The Compose node on show, dialogs included, that shows [text]; null if none. */
    fun node(activity: Activity, text: String): SemanticsNode? =
        nodes(activity).lastOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

    /** Taps a Compose node by its click action, or the nearest node holding it that has one. */
    fun click(node: SemanticsNode) {
        var target: SemanticsNode? = node
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        target!!.config[SemanticsActions.OnClick].action?.invoke()
        Screen.idle()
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
    fun waitUntil(activity: Activity, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > end) error("timed out on ${activity.javaClass.simpleName}: ${ProgramStart.texts(activity)}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            (listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().map { it.window!!.decorView })
                .forEach { window -> forEachRoot(window) { it.measureAndLayoutForTest() } }
            Thread.sleep(50)
        }
    }
}
