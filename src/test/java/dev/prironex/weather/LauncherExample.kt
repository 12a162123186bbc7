package dev.prironex.weather

import dev.prironex.uvindex.ForecastWidgetProvider
import homewidget.HomeWidgetProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The example that the README runs against the weather stand-in: plays the launcher with one
 * forecast widget and a UV widget at each of its three sizes, and prints what each one shows.
 * Run with: mvn -B -q test -Dtest=LauncherExample -Dweather.api.url=http://127.0.0.1:8080/api/getMeteo
 */
@RunWith(RobolectricTestRunner::class)
class LauncherExample {
    @Test
    fun run() {
        // What the app's other side writes: the reading for the forecast widget, and the settings.
        Launcher.context.getSharedPreferences(HomeWidgetProvider.PREFERENCES, 0).edit().putString("UV_INDEX",
            """{"uvIndex":7.856,"description":"High: protection needed","textColor":-1,"backgroundColor":-4056997,"isIndicatorHidden":false}"""
        ).commit()
        Launcher.context.getSharedPreferences(WidgetConfig.SETTINGS, 0).edit()
            .putString("userId", "demo").putString("slots", "09:00,12:00,15:00").putString("skin", "TYPE_III").commit()

        val forecast = Launcher.bind(ForecastWidgetProvider::class.java)
        val uvWidgets = mapOf(
            "UV small" to Launcher.bind(UVIAppWidgetReceiver::class.java, 110, 110),
            "UV square" to Launcher.bind(UVIAppWidgetReceiver::class.java, 200, 200),
            "UV rectangle" to Launcher.bind(UVIAppWidgetReceiver::class.java, 300, 150)
        )
        Launcher.update(forecast)
        uvWidgets.values.forEach(Launcher::update)
        println("\n== Widgets bound and updated")
        println("forecast:     " + Launcher.texts(forecast).joinToString(" | "))
        uvWidgets.forEach { (name, id) -> println("$name:".padEnd(14) + Launcher.waitFor(id) { it.isNotEmpty() }.joinToString(" | ")) }

        // The square widget labels Previous and Next "<" and ">".
        for (button in listOf(listOf("Refresh"), listOf("Next", ">"), listOf("Next", ">"), listOf("Previous", "<"))) {
            println("\n== ${button[0]} tapped on each UV widget")
            uvWidgets.forEach { (name, id) ->
                val before = Launcher.texts(id)
                Launcher.tap(id, *button.toTypedArray())
                println("$name:".padEnd(14) + Launcher.waitFor(id) { it != before }.joinToString(" | "))
            }
        }

        println("\n== Forecast widget tapped")
        Launcher.tap(forecast, "UV index")
        val opened = shadowOf(Launcher.context).nextStartedActivity
        println("opened ${opened.component?.className} with ${opened.data}\n")
    }
}
