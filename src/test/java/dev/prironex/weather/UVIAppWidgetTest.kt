/*
 * Checks the UV widget drawn from a weather list placed straight into its Glance state. It covers
 * the texts each of three sizes shows for one entry, the placeholders with no list and no skin,
 * and SkinType's exposure time worked out from the sunburn dose. Its companion gives the other
 * test classes a sample entry and a binding helper.
 */
package dev.prironex.weather

import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UVIAppWidgetTest {
    companion object {
        const val SMALL = 110
        const val LYON = """{"city":"Lyon","date":"2026-07-14T12:00:00","uvi":6.27,"uviMaxDay":7.81}"""

        /** Binds a UV widget holding that weather list, as Refresh leaves it, and shows it. */
        fun bindWithWeather(weatherJson: String?, widthDp: Int = SMALL, heightDp: Int = SMALL): Int {
            val id = Launcher.bind(UVIAppWidgetReceiver::class.java, widthDp, heightDp)
            if (weatherJson != null) runBlocking {
                // Glance keys its state by GlanceId, so the launcher's int id is turned into one
                // before the list is written.
                updateAppWidgetState(Launcher.context, GlanceAppWidgetManager(Launcher.context).getGlanceIdBy(id)) {
                    it[UVIAppWidget.weatherListKey] = weatherJson
                }
            }
            Launcher.update(id)
            return id
        }
    }

    @Test
    fun eachSizeShowsItsLayoutWithTheCurrentEntry() {
        // At 6.27 for TYPE_II, 250 / (6.27 × 0.025) / 60 ≈ 26.6, which truncates to the "26 min"
        // below.
        Launcher.context.getSharedPreferences(WidgetConfig.SETTINGS, 0).edit().putString("skin", "TYPE_II").commit()
        // Only the two larger sizes show the maximum, the exposure time and Refresh, and only the
        // rectangle shows the entry's time.
        val shown = mapOf(
            listOf(SMALL, SMALL) to listOf("6.3", "UV", "Lyon"),
            listOf(200, 200) to listOf("6.3", "UV", "Max : 7.8", "26 min", "Lyon", "Refresh"),
            listOf(300, 150) to listOf("6.3", "UV", "Updated at 12:00", "Max : 7.8", "26 min", "Lyon", "Refresh")
        )
        for ((size, texts) in shown) {
            val id = bindWithWeather("[$LYON]", size[0], size[1])
            Launcher.waitFor(id) { it == texts }
        }
    }

    @Test
    fun withoutDataOrSkinTheWidgetShowsPlaceholders() {
        val id = bindWithWeather(null, 300, 150)
        Launcher.waitFor(id) { it == listOf("-", "UV", "Updated at --:--", "Max : -", "∞", "-", "Refresh") }
    }

    @Test
    fun exposureTimeFollowsTheSkinsSunburnDose() {
        // 200 / (8 × 0.025) / 60 ≈ 16.7 gives 16 min, and 1000 / (2 × 0.025) / 60 ≈ 333 minutes
        // gives 5h33.
        assertEquals("16 min", SkinType.TYPE_I.maximalExposureText(8.0))
        assertEquals("5h33", SkinType.TYPE_VI.maximalExposureText(2.0))
        assertEquals("∞", SkinType.TYPE_III.maximalExposureText(0.0))
    }
}
