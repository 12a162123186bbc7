package dev.prironex.weather.actions

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState
import dev.prironex.weather.UVIAppWidget

/** The number of entries, sent as a String by the widgets' Previous and Next buttons. */
private val weatherCountKey = ActionParameters.Key<String>("weatherCount")

class PreviousWeatherAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) =
        moveCurrentEntry(context, glanceId, parameters, -1)
}

class NextWeatherAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) =
        moveCurrentEntry(context, glanceId, parameters, 1)
}

/** Moves the widget's current entry by step, wrapping around at both ends of the list. */
private suspend fun moveCurrentEntry(context: Context, glanceId: GlanceId, parameters: ActionParameters, step: Int) {
    val count = parameters[weatherCountKey]?.toIntOrNull() ?: return
    updateAppWidgetState(context, glanceId) { state ->
        state[UVIAppWidget.currentIndexKey] = Math.floorMod((state[UVIAppWidget.currentIndexKey] ?: 0) + step, count)
    }
    UVIAppWidget().update(context, glanceId)
}
