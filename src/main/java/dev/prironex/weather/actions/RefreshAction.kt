/*
 * Runs when the UV widget's Refresh button is tapped: it reads the user id and slots from the
 * settings and fetches the weather list. On success it stores the list as JSON in the widget's
 * Glance state, resets the current entry to the first one and redraws the widget. On failure it
 * only logs.
 */
package dev.prironex.weather.actions

import android.content.Context
import android.util.Log
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState
import com.google.gson.Gson
import dev.prironex.weather.UVIAppWidget
import dev.prironex.weather.WidgetConfig
import dev.prironex.weather.fetchWeather

/** Fetches the weather for the configured user and slots; on failure the widget keeps its entry. */
class RefreshAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        val config = WidgetConfig.load(context)
        fetchWeather(config.userId, config.slots)
            .onSuccess { weatherList ->
                updateAppWidgetState(context, glanceId) { state ->
                    state[UVIAppWidget.weatherListKey] = Gson().toJson(weatherList)
                    // Resetting to 0 keeps the index inside the new list, which may be shorter
                    // than the one it replaces.
                    state[UVIAppWidget.currentIndexKey] = 0
                }
                // Writing the state alone does not redraw the widget; update renders it again from
                // the new state.
                UVIAppWidget().update(context, glanceId)
            }
            .onFailure { Log.w("RefreshAction", "Refresh failed: ${it.message}") }
    }
}
