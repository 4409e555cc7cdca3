package br.com.brisatia.ubookapp

import apiserver.ApiServer
import org.junit.AfterClass
import org.junit.BeforeClass

/**
 * What the tests that talk to the API stand-in share: it runs for the whole class, started before
 * the program since its address is a setting the app reads as it starts.
 */
abstract class ServerTest {

    companion object {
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
}
