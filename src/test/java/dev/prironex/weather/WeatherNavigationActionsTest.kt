/*
 * Checks the UV widget's Previous and Next buttons on a list of three cities. Next steps forward
 * and wraps from the last entry to the first. Previous wraps from the first to the last. A single
 * entry shows neither button.
 */
package dev.prironex.weather

import dev.prironex.weather.UVIAppWidgetTest.Companion.LYON
import dev.prironex.weather.UVIAppWidgetTest.Companion.bindWithWeather
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeatherNavigationActionsTest {
    private val cities = listOf("Lyon", "Nice", "Brest")

    private fun tapAndWait(id: Int, button: String, expectedCity: String) {
        Launcher.tap(id, button)
        // The redraw comes after the tap returns, so the helper waits for the expected city.
        Launcher.waitFor(id) { expectedCity in it }
    }

    @Test
    fun nextAndPreviousMoveThroughTheEntriesAndWrapAround() {
        val id = bindWithWeather(cities.joinToString(",", "[", "]") { LYON.replace("Lyon", it) })
        Launcher.waitFor(id) { "Lyon" in it }
        tapAndWait(id, "Next", "Nice")
        tapAndWait(id, "Next", "Brest")
        // A third Next from Brest wraps round to Lyon, and Previous from Lyon wraps back to Brest.
        tapAndWait(id, "Next", "Lyon")
        tapAndWait(id, "Previous", "Brest")
    }

    @Test
    fun withOneEntryThereIsNoPreviousOrNext() {
        val id = bindWithWeather("[$LYON]", 300, 150)
        val texts = Launcher.waitFor(id) { "Lyon" in it }
        assertFalse(texts.toString(), "Previous" in texts || "Next" in texts)
    }
}
