// Stand-in for the Android side of the home-widget plug-in (no registry serves it): the app's
// other side stores the widget data in the SharedPreferences named below, and this provider hands
// them to its subclasses on every update.
package homewidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.SharedPreferences

abstract class HomeWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        onUpdate(context, appWidgetManager, appWidgetIds, context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE))
    }

    abstract fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, widgetData: SharedPreferences)

    companion object {
        const val PREFERENCES = "HomeWidgetPreferences"
    }
}
