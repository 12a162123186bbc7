package resources

import dev.prironex.weather.R

/** The views of the forecast widget's layout, under the names ForecastWidgetProvider uses. */
object WidgetIds {
    val widgetContainer = R.id.widget_container
    val uvIndexText = R.id.uv_index_text
    val descriptionText = R.id.description_text
    val updatedTimeText = R.id.updated_time_text
    val labelText = R.id.label_text
    val iconImage = R.id.icon_image
    val indicatorView = R.id.indicator_view
}

object WidgetLayouts {
    val forecastWidget = R.layout.forecast_widget
}
