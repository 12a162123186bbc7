/*
 * Checks under Robolectric that the forecast widget draws the reading stored under "UV_INDEX".
 * Each bound widget shows the label, the index to two decimals, the description and an HH:mm time,
 * in the reading's colours, with the indicator hidden or shown as the reading says. A reading that
 * is missing, unparsable or of the wrong type leaves placeholder texts. A tap on the container
 * still opens MainActivity with the widget's URI.
 */
package dev.prironex.uvindex

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dev.prironex.weather.Launcher
import dev.prironex.weather.R
import homewidget.HomeWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForecastWidgetProviderTest {
    private fun storeReading(json: String?) {
        // Putting null removes the key, which gives the missing-reading case.
        Launcher.context.getSharedPreferences(HomeWidgetProvider.PREFERENCES, 0).edit().putString("UV_INDEX", json).commit()
    }

    /**
     * 3.456 gives the "3.46" expected below; the colours are opaque black text on opaque yellow,
     * in ARGB.
     */
    private fun reading(hidden: Boolean) =
        """{"uvIndex":3.456,"description":"Moderate","textColor":-16777216,"backgroundColor":-256,"isIndicatorHidden":$hidden}"""

    @Test
    fun everyWidgetShowsTheStoredReading() {
        storeReading(reading(hidden = true))
        // Two widgets of one provider, so the loop checks that every id is drawn, not only the
        // first.
        val ids = listOf(Launcher.bind(ForecastWidgetProvider::class.java), Launcher.bind(ForecastWidgetProvider::class.java))
        ids.forEach(Launcher::update)

        for (id in ids) {
            val texts = Launcher.texts(id)
            assertEquals(listOf("UV index", "3.46", "Moderate"), texts.take(3))
            // The time changes from run to run, so only its HH:mm shape is checked, with the text
            // as the failure message.
            assertTrue(texts[3], texts[3].matches(Regex("\\d\\d:\\d\\d")))
            val view = Launcher.view(id)!!
            listOf(R.id.label_text, R.id.uv_index_text, R.id.description_text, R.id.updated_time_text).forEach {
                assertEquals(-16777216, view.findViewById<TextView>(it)!!.currentTextColor)
            }
            // The icon is tinted with the text colour.
            assertEquals(PorterDuffColorFilter(-16777216, PorterDuff.Mode.SRC_ATOP), view.findViewById<ImageView>(R.id.icon_image)!!.colorFilter)
            assertEquals(-256, (view.findViewById<View>(R.id.widget_container)!!.background as ColorDrawable).color)
            assertEquals(View.GONE, view.findViewById<View>(R.id.indicator_view)!!.visibility)
        }

        // A second reading and update show that the indicator follows isIndicatorHidden on later
        // updates too.
        storeReading(reading(hidden = false))
        ids.forEach(Launcher::update)
        assertEquals(View.VISIBLE, Launcher.view(ids[0])!!.findViewById<View>(R.id.indicator_view)!!.visibility)
    }

    @Test
    fun missingOrInvalidReadingKeepsTheLayoutAndTheTapStillOpensTheApp() {
        // No stored value, text that is not JSON, and a string where uvIndex needs a number, with
        // the other fields absent.
        for (json in listOf(null, "{not json", """{"uvIndex":"high"}""")) {
            storeReading(json)
            val id = Launcher.bind(ForecastWidgetProvider::class.java)
            Launcher.update(id)
            assertEquals(listOf("UV index", "--", "No reading", "--:--"), Launcher.texts(id))

            Launcher.view(id)!!.findViewById<View>(R.id.widget_container)!!.performClick()
            // Each click's intent is taken from Robolectric's queue, so each pass of the loop
            // checks its own.
            val opened = shadowOf(Launcher.context).nextStartedActivity
            assertEquals(MainActivity::class.java.name, opened.component!!.className)
            assertEquals(Uri.parse("homeWidgetExample://message"), opened.data)
        }
    }
}
