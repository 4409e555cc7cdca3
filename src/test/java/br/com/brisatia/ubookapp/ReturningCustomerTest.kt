/*
 * Base for tests that need a logged-in session: JUnit runs logIn before each test, after
 * ServerTest's own Before methods, and the test fails when the login response is not a success.
 */
package br.com.brisatia.ubookapp

import com.brisatia.systemservice.CustomerSystemService
import org.junit.Assert.assertTrue
import org.junit.Before

/**
 * What the tests of a returning customer's jobs share: the API stand-in (from [ServerTest]) and the
 * demo account logged in before each test, as the program of a customer who logged in before would
 * find it.
 */
abstract class ReturningCustomerTest : ServerTest() {

    companion object {
        const val DEMO_EMAIL = "demo@brisatia.test"
    }

    @Before
    fun logIn() {
        assertTrue(CustomerSystemService.login(DEMO_EMAIL, "demo1234", "test-device").response.success)
    }
}
