package br.com.brisatia.ubookapp

import apiserver.ApiServer
import com.brisatia.systemservice.CustomerSystemService
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass

/**
 * What the tests of a returning customer's jobs share: the API stand-in runs for the whole class
 * (its address is a setting the app reads as it starts, so it runs first) and the demo account is
 * logged in before each test, as the program of a customer who logged in before would find it.
 */
abstract class ReturningCustomerTest {

    companion object {
        const val DEMO_EMAIL = "demo@brisatia.test"

        lateinit var server: ApiServer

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
        assertTrue(CustomerSystemService.login(DEMO_EMAIL, "demo1234", "test-device").response.success)
    }
}
