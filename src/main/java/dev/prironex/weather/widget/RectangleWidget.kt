/*
 * Renders a rectangular Glance home-screen widget from an optional WeatherData, an entry count and
 * a WidgetConfig. The top row shows the current UV value, when it was last updated, the day's
 * maximum and a skin exposure text. The bottom row holds the controls. Values only flow down from
 * the arguments into Text, and every nullable value has a fallback string. Clicks change nothing
 * here: they dispatch PreviousWeatherAction, NextWeatherAction or RefreshAction, and the first two
 * receive the count under the key "weatherCount".
 */
package dev.prironex.weather.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import dev.prironex.weather.R
import dev.prironex.weather.WeatherData
import dev.prironex.weather.WidgetConfig
import dev.prironex.weather.actions.NextWeatherAction
import dev.prironex.weather.actions.PreviousWeatherAction
import dev.prironex.weather.actions.RefreshAction

/**
 * A null data still draws the full layout with placeholders ("-", "--:--"). The count decides only
 * whether the Previous and Next buttons are built.
 */
@Composable
fun RectangleWidget(
    data: WeatherData?,
    count: Int,
    config: WidgetConfig
) {
    // The Glance context is read once during composition and reused for the localized "updated at"
    // and "max" labels below.
    val context = LocalContext.current
    Column(
        modifier = GlanceModifier.fillMaxSize()
    ) {
        // --- Row 1: Current Data ---
        Row(
            modifier = GlanceModifier.fillMaxWidth().defaultWeight().padding(start = 16.dp, end = 16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // --- UV Current ---
            Column(horizontalAlignment = Alignment.Start) {
                Row(horizontalAlignment = Alignment.Start) {
                    // %.1f rounds to one decimal using the default locale, so 7.25 shows as "7.3"
                    // and a comma may be the separator. A missing uvi shows "-".
                    val uvText = data?.uvi?.let { String.format("%.1f", it) } ?: "-"
                    Text(
                        text = uvText,
                        style = TextStyle(
                            color = ColorProvider(Color.White),
                            fontSize = 64.sp
                        )
                    )
                    Text(
                        text = "UV",
                        style = TextStyle(
                            color = ColorProvider(Color.White.copy(alpha = 0.7f)),
                            fontSize = 24.sp
                        )
                    )
                }
                
                // Takes characters 11 through 15 of the date, so a string shaped like
                // yyyy-MM-ddTHH:mm:ss yields the HH:mm part. A date shorter than 16 characters
                // makes substring throw. Only a null date falls back to "--:--".
                val time = data?.date?.substring(11, 16) ?: "--:--"
                Text(
                    text = "${context.getString(R.string.updated_at)} $time",
                    style = TextStyle(
                        color = ColorProvider(Color.White.copy(alpha = 0.7f)),
                        fontSize = 14.sp
                    )
                )
            }

            // Fixed gap so the large UV number does not touch the weighted max/exposure column,
            // which takes the remaining width.
            Spacer(modifier = GlanceModifier.width(16.dp))

            // --- Max/Exposure ---
            Column(
                modifier = GlanceModifier.defaultWeight().padding(top = 16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                val maxText = context.getString(R.string.max)
                // Formatted the same way as the current UV, with "-" when uviMaxDay is null.
                val maxValue = data?.uviMaxDay?.let { String.format("%.1f", it) } ?: "-"
                Text(
                    text = "$maxText : $maxValue",
                    style = TextStyle(
                        color = ColorProvider(Color.White),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
                
                Row(
                    modifier = GlanceModifier.padding(top = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        provider = ImageProvider(R.drawable.ic_time),
                        contentDescription = "Time icon",
                        modifier = GlanceModifier.size(16.dp)
                    )
                    // When no skin is configured the text is "∞". When a skin exists but uvi is
                    // null, 0.0 is passed in, so the shown text depends only on how
                    // maximalExposureText treats zero.
                    val exposure = config.skin?.maximalExposureText(data?.uvi ?: 0.0) ?: "∞"
                    Text(
                        text = exposure,
                        modifier = GlanceModifier.padding(start = 4.dp),
                        style = TextStyle(
                            color = ColorProvider(Color.White),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
            }
        }

        // --- Row 2: Controls ---
        Row(
            modifier = GlanceModifier.fillMaxWidth().height(48.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Previous/next navigation, only when there is more than one entry
            if (count > 1) {
                // defaultWeight lets this box share the row width with the others, and the 48dp
                // width is a starting size. The count is sent as a string because action
                // parameters are keyed as String here, so the callback must parse it back.
                Box(
                    modifier = GlanceModifier.defaultWeight().fillMaxHeight().width(48.dp).background(Color.White.copy(alpha = 0.1f))
                        .clickable(actionRunCallback<PreviousWeatherAction>(actionParametersOf(
                            ActionParameters.Key<String>("weatherCount") to count.toString()
                        ))),
                    contentAlignment = Alignment.Center
                ) {
                    Text("Previous", style = TextStyle(color = ColorProvider(Color.White), fontSize = 14.sp))
                }
                // A 2dp gap, with the row's full height, between Previous and Next so the
                // translucent backgrounds stay visually separate.
                Spacer(modifier = GlanceModifier.fillMaxHeight().width(2.dp))
                
                // Next
                Box(
                    modifier = GlanceModifier.defaultWeight().fillMaxHeight().width(48.dp).background(Color.White.copy(alpha = 0.1f))
                        .clickable(actionRunCallback<NextWeatherAction>(actionParametersOf(
                            ActionParameters.Key<String>("weatherCount") to count.toString()
                        ))),
                    contentAlignment = Alignment.Center
                ) {
                    Text("Next", style = TextStyle(color = ColorProvider(Color.White), fontSize = 14.sp))
                }
            }

            // This spacer sits outside the count check, so with one entry or none the row starts
            // with a 2dp gap before the city box.
            Spacer(modifier = GlanceModifier.fillMaxHeight().width(2.dp))

            // City Name
            Box(
                modifier = GlanceModifier.defaultWeight().fillMaxHeight().background(Color.White.copy(alpha = 0.1f)),
                contentAlignment = Alignment.Center
            ) {
                // maxLines = 1 on the city text keeps a long name from growing the fixed 48dp
                // control row.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        provider = ImageProvider(R.drawable.ic_location),
                        contentDescription = "Location",
                        modifier = GlanceModifier.size(16.dp)
                    )
                    Text(
                        text = data?.city ?: "-",
                        modifier = GlanceModifier.padding(start = 4.dp),
                        style = TextStyle(color = ColorProvider(Color.White), fontSize = 14.sp),
                        maxLines = 1
                    )
                }
            }

            Spacer(modifier = GlanceModifier.fillMaxHeight().width(2.dp))

            // Refresh passes an empty parameter set. Unlike the navigation buttons, it does not
            // depend on count and is always shown.
            Box(
                modifier = GlanceModifier.defaultWeight().fillMaxHeight().width(48.dp).background(Color.White.copy(alpha = 0.1f))
                    .clickable(actionRunCallback<RefreshAction>(actionParametersOf())),
                contentAlignment = Alignment.Center
            ) {
                Text("Refresh", style = TextStyle(color = ColorProvider(Color.White), fontSize = 14.sp))
            }
        }
    }
}
