package dev.prironex.uvindex

import resources.WidgetIds
import resources.WidgetLayouts

import homewidget.HomeWidgetProvider
import homewidget.LaunchIntents

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.text.format.DateFormat
import android.view.View
import android.widget.RemoteViews

import java.util.Date

import kotlinx.serialization.json.Json

class ForecastWidgetProvider : HomeWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, widgetData: SharedPreferences) {
        // Every widget instance gets its own RemoteViews, but all of them show the same stored
        // reading.
        appWidgetIds.forEach { widgetId ->
            val views = RemoteViews(context.packageName, WidgetLayouts.forecastWidget).apply {
                val activityIntent = LaunchIntents.getActivity(context, MainActivity::class.java)
                setOnClickPendingIntent(WidgetIds.widgetContainer, activityIntent)
            }

            // Further update the widget
            val uvReadingJson = widgetData.getString("UV_INDEX", null)
            uvReadingJson?.let {
                try {
                    val uvReading = Json.decodeFromString(UvIndexReading.serializer(), it)

                    // Formatting uses the default locale; for example, 3.456 shows as "3.46".
                    views.setTextViewText(WidgetIds.uvIndexText, String.format("%.2f", uvReading.uvIndex))
                    views.setTextViewText(WidgetIds.descriptionText, uvReading.description)
                    // This is the refresh time on a 24-hour clock, not the time of the reading.
                    val currentTime = DateFormat.format("HH:mm", Date()).toString()
                    views.setTextViewText(WidgetIds.updatedTimeText, currentTime)

                    // Set text colors
                    views.setTextColor(WidgetIds.uvIndexText, uvReading.textColor)
                    views.setTextColor(WidgetIds.descriptionText, uvReading.textColor)
                    views.setTextColor(WidgetIds.labelText, uvReading.textColor)

                    views.setTextColor(WidgetIds.updatedTimeText, uvReading.textColor)

                    // Tint the icon and set the background color
                    views.setInt(WidgetIds.iconImage, "setColorFilter", uvReading.textColor)
                    views.setInt(WidgetIds.widgetContainer, "setBackgroundColor", uvReading.backgroundColor)

                    // The host reapplies these views onto the ones it already shows, so the
                    // indicator is shown again whenever this flag is false.
                    views.setViewVisibility(WidgetIds.indicatorView, if (uvReading.isIndicatorHidden) View.GONE else View.VISIBLE)

                } catch (e: Exception) {
                    // Invalid data is ignored
                }
            }

            // Pending intent to open the app's main activity
            val pendingIntent = LaunchIntents.getActivity(context, MainActivity::class.java, Uri.parse("homeWidgetExample://message"))
            // This is set after the data block, so tapping opens the app even when no reading is
            // stored or it fails to decode.
            views.setOnClickPendingIntent(WidgetIds.widgetContainer, pendingIntent)

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }
}
