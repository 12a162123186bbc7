/*
 * Runs a local HTTP server in place of the weather API and points fetchWeather at it through the
 * weather.api.url system property. The server records each request body and answers with a status
 * and body that a test can change midway. One test sees a refresh fill the widget and a failed one
 * leave it as it was. The other sees fetchWeather report a failure for an error status, an
 * unparsable body and a stopped server.
 */
package dev.prironex.weather

import com.sun.net.httpserver.HttpServer
import dev.prironex.weather.UVIAppWidgetTest.Companion.LYON
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class RefreshActionTest {
    /**
     * These are volatile because the server's handler thread reads and writes them while the test
     * thread changes them.
     */
    @Volatile private var status = 200
    @Volatile private var body = ""
    @Volatile private var requests = listOf<String>()
    /**
     * Port 0 lets the system pick a free port, read back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/getMeteo") { exchange ->
            requests = requests + exchange.requestBody.readBytes().decodeToString()
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    @Before
    fun pointFetchWeatherAtTheServer() {
        System.setProperty("weather.api.url", "http://127.0.0.1:${server.address.port}/api/getMeteo")
    }

    @After
    fun stopServer() {
        server.stop(0)
        System.clearProperty("weather.api.url")
    }

    @Test
    fun refreshFillsTheWidgetAndAFailedRefreshKeepsIt() {
        Launcher.context.getSharedPreferences(WidgetConfig.SETTINGS, 0).edit()
            .putString("userId", "u1").putString("slots", "12:00, 15:00").commit()
        // Two entries, the second a copy with Nice in place of Lyon, so that Previous and Next
        // appear.
        body = "[$LYON,${LYON.replace("Lyon", "Nice")}]"
        val id = Launcher.bind(UVIAppWidgetReceiver::class.java, 300, 150)
        Launcher.update(id)
        // Before the tap the widget holds no list; waiting for Refresh makes sure the button is
        // there.
        Launcher.waitFor(id) { "Refresh" in it }

        Launcher.tap(id, "Refresh")
        assertTrue(Launcher.waitFor(id) { "Lyon" in it }.containsAll(listOf("Previous", "Next")))
        // The request carries the user id and the slots trimmed of the space after the comma.
        assertEquals(listOf("""{"userId":"u1","slots":["12:00","15:00"]}"""), requests)

        status = 500
        Launcher.tap(id, "Refresh")
        // The failed request has arrived; the sleep gives the failure path time to end, so the
        // check below would see any redraw.
        Launcher.waitFor(id) { requests.size == 2 }
        Thread.sleep(500)
        assertTrue(Launcher.waitFor(id) { it.isNotEmpty() }.contains("Lyon"))
    }

    @Test
    fun fetchWeatherReturnsEachFailure() = runBlocking {
        status = 500
        // A status other than 200 fails with the status in the message.
        assertEquals("Erreur réseau: 500", fetchWeather("u1", listOf("12:00")).exceptionOrNull()?.message)
        status = 200
        body = "not json"
        assertTrue(fetchWeather("u1", listOf("12:00")).isFailure)
        // With the server stopped, the connection itself fails.
        server.stop(0)
        assertTrue(fetchWeather("u1", listOf("12:00")).isFailure)
    }
}
