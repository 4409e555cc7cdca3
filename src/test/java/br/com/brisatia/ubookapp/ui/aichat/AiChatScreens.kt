/*
 * Helpers the AI chat tests share, all working through Compose semantics rather than views.
 * openHome launches the program and waits for the chat toolbar title. send writes into the last
 * enabled text field and fires its IME action. node and click find nodes by text and trigger their
 * click action. Every action is followed by Screen.idle, so the next lookup sees the recomposed
 * tree.
 */
package br.com.brisatia.ubookapp.ui.aichat

import android.app.Activity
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
import org.junit.Assert.assertEquals

/**
 * What the AI chat's tests share: the chat's home opened from the main screen, the message field
 * typed into and sent; the chat's screens are Compose, which Screen's waits measure.
 */
internal object AiChatScreens {
    const val EMAIL = "demo@brisatia.test"

    /** The main screen's AI chat entry: the center of its bottom bar. */
    fun openHome(server: ApiServer): Activity {
        val activity = ProgramStart.launch(server)
        // Fails early if the launch lands anywhere but the main screen, where the bottom bar's
        // cover image opens the chat.
        assertEquals(MainActivity::class.java, activity.javaClass)
        Screen.tap(activity, R.id.productCoverImageDefault)
        Screen.waitUntil(activity) { Screen.shows(activity, activity.getString(R.string.ai_chat_toolbar_title)) }
        return activity
    }

    /** Types [text] into the message field and sends it with the keyboard's action. */
    fun send(activity: Activity, text: String) {
        // The last matching field is used; it is looked up again after Screen.idle, so the IME
        // action goes to the node of the recomposed tree.
        fields(activity).last().config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        Screen.idle()
        fields(activity).last().config[SemanticsActions.OnImeAction].action?.invoke()
        Screen.idle()
    }

    /** The text fields on show that take typing. */
    fun fields(activity: Activity): List<SemanticsNode> = Screen.nodes(activity).filter {
        // A field counts only if it takes SetText and has no Disabled property, so the list stays
        // empty until the screen enables one. The tests wait on that before calling send, whose
        // last() would throw on an empty list.
        it.config.getOrNull(SemanticsActions.SetText) != null && it.config.getOrNull(SemanticsProperties.Disabled) == null
    }

    /** The Compose node on show, dialogs included, that shows [text]; null if none. */
    fun node(activity: Activity, text: String): SemanticsNode? =
        Screen.nodes(activity).lastOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

    /** Taps a Compose node by its click action, or the nearest node holding it that has one. */
    fun click(node: SemanticsNode) {
        var target: SemanticsNode? = node
        // Walks up the parents until a node with OnClick is found, since a text node often sits
        // inside its clickable container; if no node up to the root has one, target ends null and
        // the !! below throws.
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        target!!.config[SemanticsActions.OnClick].action?.invoke()
        Screen.idle()
    }
}
