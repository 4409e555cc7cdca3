/*
 * Gives every server-backed test class one ApiServer for the whole class. startServer starts the
 * server and publishes its base URL as a system property before any test launches the program, and
 * stopServer ends it after the last test. newAccount signs a fresh customer up over HTTP.
 * logInFromStart drives the intro's log-in screen with such an account, while returningCustomer
 * logs it in through the core directly. Because the server field is lateinit, every helper may run
 * only after startServer has set it.
 */
package br.com.brisatia.ubookapp

import android.app.Activity
import apiserver.ApiServer
import br.com.brisatia.ubookapp.ui.start.AccountSteps
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.BeforeClass

/**
 * What the tests that talk to the API stand-in share: it runs for the whole class, started before
 * the program since its address is a setting the app reads as it starts; and a customer whose
 * account the server holds, who logs in from the program's start.
 */
abstract class ServerTest {

    companion object {
        /**
         * The one password every account made here shares: newAccount signs up with it, and both
         * log-in helpers default to it.
         */
        const val PASSWORD = "segredo1"

        /**
         * Shared by all tests of a class and set only in startServer; reading it before then
         * throws UninitializedPropertyAccessException.
         */
        lateinit var server: ApiServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The URL below reads the port from server.port() rather than from the argument passed
            // here, so it must be built after start returns.
            server = ApiServer.start(0)
            // Set before any test launches the program, because the app reads this property as it
            // starts.
            System.setProperty("brisatia.api.url", "http://127.0.0.1:${server.port()}")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()

        /**
         * A new account on the server, made before the program starts (a subscriber when the
         * test's own call on the store grants it); answers its e-mail.
         */
        fun newAccount(subscriber: Boolean = false): String {
            // nanoTime gives successive calls different addresses, so a second sign-up in the same
            // run does not reuse an earlier e-mail.
            val email = "leitor-${System.nanoTime()}@brisatia.test"
            val connection = URL("http://127.0.0.1:${server.port()}/customer/signup").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // use closes the request stream once the JSON body is written; the response is read
            // only after that.
            connection.outputStream.use {
                it.write(JSONObject(mapOf("nickname" to "Leitora", "email" to email, "password" to PASSWORD,
                    "passwordConfirm" to PASSWORD, "termsAccepted" to true, "deviceId" to "test")).toString().toByteArray())
            }
            // Reading the input stream sends the request and waits for the answer. A status of 400
            // or above makes HttpURLConnection throw IOException here instead of returning the
            // body.
            val answer = JSONObject(connection.inputStream.bufferedReader().readText())
            // A successful HTTP answer can still report failure in its success field; check then
            // throws IllegalStateException carrying the whole answer.
            check(answer.getBoolean("success")) { "signup failed: $answer" }
            // The subscription is granted in the server's store only after the sign-up succeeded,
            // so the e-mail is already registered there.
            if (subscriber) server.store().grantSubscription(email)
            return email
        }

        /**
         * Starts the program as a new user (the previous test's customer forgotten) and logs [email]
         * in from the intro's log-in screen, as a customer does; answers the main screen.
         */
        fun logInFromStart(email: String, password: String = PASSWORD): Activity {
            // Clears any customer the core still holds, so the program opens on the intro rather
            // than on the main screen.
            CustomerHelper.onCustomerLogout()
            val intro = ProgramStart.launch(server)
            val login = AccountSteps.open(intro, intro.getString(R.string.button_login))
            // The log-in screen's text fields are reached by index: 0 takes the e-mail and 1 the
            // password.
            Screen.typeCompose(login, 0, email)
            Screen.typeCompose(login, 1, password)
            Screen.tap(login, login.getString(R.string.button_login))
            return AccountSteps.nextScreen(login)
        }

        /**
         * A returning customer: [email] logged in the core before the program starts, as a
         * customer who logged in before finds it; answers the customer.
         */
        fun returningCustomer(email: String = newAccount()) =
            CustomerSystemService.login(email, PASSWORD, "test").customer.also { check(it.customerId > 0) { "log-in failed" } }
    }
}
