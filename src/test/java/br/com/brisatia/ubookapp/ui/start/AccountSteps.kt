/*
 * Supplies the steps the account tests share: a JUnit rule that resets the logged-in customer and
 * marketplace, helpers that wait for the next app screen, and taps on Compose nodes found through
 * their semantics. Navigation helpers such as open, openAccount and openSettings tap something and
 * then pass through nextScreen, which uses waitForScreen to skip system and SDK screens before it
 * starts the next app screen. The Google and Facebook answers find the sign-in screen among the
 * starts recorded for a result and hand back a result built from a token, the way those SDKs
 * deliver a granted sign-in. Every step ends by idling the main looper, so whatever the tap or
 * result set off has run before the next step.
 */
package br.com.brisatia.ubookapp.ui.start

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import java.util.Date
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * The account jobs' steps as a person takes them: waits for the answer of a call made in the
 * background, reads the message dialog, taps icon buttons and check boxes, and answers the Google
 * and Facebook sign-in screens with a token where their SDK's result arrives.
 */
object AccountSteps {

    /**
     * Starts each test as a new user: the host keeps one JVM for all tests, and the core's
     * remembered customer and marketplace would otherwise outlive the test that set them.
     */
    class NewUser : ExternalResource() {
        /**
         * Resetting both before and after keeps one test's customer out of the next, even when the
         * earlier test fails halfway through.
         */
        override fun before() = forget()
        override fun after() = forget()

        private fun forget() {
            // Logs the remembered customer out of the core.
            CustomerHelper.onCustomerLogout()
            SharedDataHelper.setMarketplace("")
            // The empty marketplace is set first and then stored, so what gets stored is the reset
            // value and not the one the last test picked.
            SharedDataHelper.storeMarketplace()
        }
    }

    /** Waits for the activity that [activity] starts and starts it as the system would. */
    fun nextScreen(activity: Activity, covers: Boolean = false): Activity {
        // Waits first, since Screen.next is only called once an app screen is known to be pending.
        waitForScreen(activity)
        // covers is passed on to Screen.next unchanged; the !! fails the test if no screen was
        // started.
        return Screen.next(activity, covers)!!
    }

    /**
     * Waits until [activity] starts one of the app's screens; the system's screens (a permission
     * request) and the sign-in SDKs' screens, answered by the test, pass.
     */
    private fun waitForScreen(activity: Activity) = Screen.waitFor("a screen after ${activity.javaClass.simpleName}") {
        val shadow = shadowOf(activity)
        // An intent counts as an app screen only when its component's class name starts with the
        // app's package.
        fun appScreen(intent: Intent) = intent.component?.className?.startsWith("br.com.brisatia.ubookapp.") == true
        // Peeks, and removes the next start only while it is not an app screen, so a permission
        // request or SDK screen ahead of the app's screen is skipped.
        while (shadow.peekNextStartedActivity()?.let { !appScreen(it) } == true) shadow.nextStartedActivity
        // The app screen is only peeked, never removed, and stays in place for Screen.next or
        // reachesMain to take.
        shadow.peekNextStartedActivity() != null
    }

    /**
     * Checks that [activity] goes on to the main screen; the main screen itself (its content is
     * another part's) is not started.
     */
    fun reachesMain(activity: Activity) {
        waitForScreen(activity)
        // Takes the start off the list without launching it, so the main screen's own content is
        // never built here.
        val intent = shadowOf(activity).nextStartedActivity
        // The intent is the assertion message, so a failure names the screen that was started
        // instead.
        assertEquals(intent.toString(), MainActivity::class.java.name, intent.component?.className)
    }

    /** Taps the text on [activity] and returns the screen that it opens. */
    fun open(activity: Activity, text: String): Activity {
        Screen.tap(activity, text)
        // Nothing is checked about which screen opens; the caller checks its class.
        return nextScreen(activity)
    }

    /** The account screen, as the main screen's account button (its featured page's toolbar) opens it. */
    fun openAccount(main: Activity): Activity {
        Screen.tap(main, R.id.btAccountRight)
        // The account screen is started with covers set.
        return nextScreen(main, covers = true)
    }

    /** The settings, as the account screen's settings button opens them. */
    fun openSettings(account: Activity): Activity {
        // The settings button is a Compose icon and is found by its accessibility description, not
        // by any visible text.
        tapIcon(account, account.getString(R.string.accessibility_toolbar_account_settings_button))
        return nextScreen(account)
    }

    /** Waits for the message dialog and checks that it says [message]; then closes it. */
    fun expectMessage(message: String) {
        Screen.waitFor("the message \"$message\"") { Screen.dialogTexts().contains(message) }
        // The newest dialog is assumed to be the message, and it is closed so that it does not
        // cover the next step.
        Screen.dialogs().last().dismiss()
        Screen.idle()
    }

    /** Taps the button that shows [text] on the dialog on show, once it shows. */
    fun tapInDialog(text: String) {
        // Waits first, so a dialog still opening after a background call is not missed.
        Screen.waitFor("a dialog with \"$text\"") { Screen.dialogTexts().contains(text) }
        Screen.tapInDialog(text)
    }

    /** Taps the Compose node described as [description] (an icon button). */
    fun tapIcon(activity: Activity, description: String) {
        // contains rather than equality, so a node whose description list holds the text also
        // matches; first throws if no node has it.
        val node = Screen.nodes(activity).first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(description) == true }
        var target: SemanticsNode? = node
        // The description often sits on a child of the clickable node, so the walk climbs parents
        // until it reaches one with OnClick; when none has it, target ends as null and the next
        // line throws.
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        target!!.config[SemanticsActions.OnClick].action?.invoke()
        Screen.idle()
    }

    /** Ticks the first check box on screen. */
    fun tick(activity: Activity) {
        // Takes the first node that has a toggle state; first throws if there is no check box on
        // screen.
        Screen.nodes(activity).first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
            .config[SemanticsActions.OnClick].action?.invoke()
        Screen.idle()
    }

    /** The screen that [activity] opened for a result, past system screens (a permission request). */
    private fun startedForResult(activity: Activity, what: String): org.robolectric.shadows.ShadowActivity.IntentForResult {
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        Screen.waitFor(what) {
            // nextStartedActivityForResult removes each entry it returns, so entries skipped below
            // are gone for good.
            started = shadowOf(activity).nextStartedActivityForResult
            // The host records every start in one list: the screens started without a request
            // code (the log-in screen itself) and the system's screens pass too.
            while (started != null && (started!!.requestCode < 0 || started!!.intent.component == null)) {
                started = shadowOf(activity).nextStartedActivityForResult
            }
            started != null
        }
        // Returns the first start that has a request code and names a component.
        return started!!
    }

    /**
     * Answers the Google sign-in screen that [activity] opened as the account chooser would: an
     * account whose ID token is [idToken] (the stand-in's form "google:ID[:EMAIL]").
     */
    fun answerGoogle(activity: Activity, idToken: String) {
        val started = startedForResult(activity, "the Google sign-in screen")
        val email = idToken.split(":").getOrElse(2) { "" }
        val account = GoogleSignInAccount.zaa("account-1", idToken, email, email, email, "", null, Long.MAX_VALUE / 2000, "account-1", HashSet<Any?>())
        // The result goes back under the same intent that was started, so it reaches the request
        // code that intent was started with.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        Screen.idle()
    }

    /**
     * Answers the Facebook log-in screen that [activity] opened as the SDK's screen would: the
     * log-in it was asked for, granted with [accessToken] (the stand-in's form "facebook:ID[:EMAIL]").
     */
    fun answerFacebook(activity: Activity, accessToken: String) {
        val started = startedForResult(activity, "the Facebook log-in screen")
        // The SDK puts its request in a bundle extra; when the bundle is missing, the error shows
        // the intent and its extra keys.
        val request = (started.intent.getBundleExtra(LoginFragment.REQUEST_KEY) ?: error("${started.intent} ${started.intent.extras?.keySet()}"))
            .getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        val token = AccessToken(accessToken, request.applicationId, accessToken.split(":")[1], request.permissions, emptyList(), emptyList(),
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, Date(System.currentTimeMillis() + 3_600_000), Date(), Date(System.currentTimeMillis() + 3_600_000))
        // The result is built from the request it answers, the way the SDK pairs a granted log-in
        // with its request.
        val result = LoginClient.Result.createTokenResult(request, token)
        // Hands the result back under the same key the log-in screen's result uses, with
        // RESULT_OK, on the intent that started it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
        Screen.idle()
    }
}
