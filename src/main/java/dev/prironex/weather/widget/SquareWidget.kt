/*
 * Draws a Glance app widget for UV weather data: the current UV index as large text, the day's
 * maximum, an exposure time from the configured skin, the city name, and a bottom row of tappable
 * buttons. Every weather value has a fallback, "-" for numbers and city and "∞" for exposure when
 * no skin is set, so the layout still renders when weather is null. Taps run Glance callbacks.
 * Refresh is always present, while Previous and Next appear only when count exceeds one and pass
 * count as the string parameter "weatherCount". The max label comes from LocalContext, so the
 * function must run inside a Glance composition.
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
 * weather may be null before data is loaded, count is the number of entries the arrows page
 * through, and config supplies the optional skin used for the exposure text.
 */
@Composable
fun SquareWidget(
    weather: WeatherData?,
    count: Int,
    config: WidgetConfig
) {
    // The two weighted spacers below split the leftover height equally, so the location row sits
    // midway between the stats row and the 48dp button row pinned to the bottom.
    Column(
        modifier = GlanceModifier.fillMaxSize(),
        verticalAlignment = Alignment.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Current UV - Hero text - Left aligned
        Row(
            modifier = GlanceModifier.padding(start = 16.dp, end = 16.dp),
            horizontalAlignment = Alignment.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Formats with one decimal using the default locale, so 6.04 shows as "6.0", or "6,0"
            // in comma-decimal locales.
            Text(
                text = weather?.uvi?.let { "%.1f".format(it) } ?: "-",
                style = TextStyle(
                    color = ColorProvider(Color.White),
                    fontSize = 64.sp
                )
            )
            // The row's top alignment keeps this small label level with the top of the 64sp number
            // rather than its baseline.
            Text(
                text = "UV",
                style = TextStyle(
                    color = ColorProvider(Color.White.copy(alpha = 0.7f)),
                    fontSize = 16.sp
                )
            )
        }

        // UV Stats
        Row(
            modifier = GlanceModifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp),
            horizontalAlignment = Alignment.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Max - Left
            Text(
                text = LocalContext.current.getString(R.string.max) + " : " + (weather?.uviMaxDay?.let { "%.1f".format(it) } ?: "-"),
                style = TextStyle(
                    color = ColorProvider(Color.White),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            )

            // Flexible spacer to push the right side to the end
            Spacer(modifier = GlanceModifier.defaultWeight())

            // Icon & Time - Right
            Image(
                provider = ImageProvider(R.drawable.ic_time),
                contentDescription = "Time icon",
                modifier = GlanceModifier.size(16.dp)
            )
            // A missing weather or uvi is passed to the skin as 0.0 rather than skipping the call.
            // Only a null skin yields "∞".
            Text(
                text = config.skin?.maximalExposureText(weather?.uvi ?: 0.0) ?: "∞",
                style = TextStyle(
                    color = ColorProvider(Color.White),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                ),
                modifier = GlanceModifier.padding(start = 4.dp)
            )
        }

        // Spacer to center the location row
        Spacer(modifier = GlanceModifier.defaultWeight())

        // Location Row
        Row(
            modifier = GlanceModifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Location Marker
            Image(
                provider = ImageProvider(R.drawable.ic_location),
                contentDescription = "Location",
                modifier = GlanceModifier.size(16.dp)
            )

            // Limiting the text to one line keeps a long city name from growing the row and
            // squeezing the button row.
            Text(
                text = weather?.city ?: "-",
                style = TextStyle(
                    color = ColorProvider(Color.White),
                    fontSize = 14.sp
                ),
                modifier = GlanceModifier.padding(start = 4.dp),
                maxLines = 1
            )
        }

        // Spacer to push navigation row to bottom
        Spacer(modifier = GlanceModifier.defaultWeight())

        // Buttons Row - Previous, Refresh and Next
        Row(
            modifier = GlanceModifier
                .fillMaxWidth()
                .height(48.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With count at 0 or 1 no arrows are drawn, and Refresh is then the only weighted
            // child, so it spans the whole row.
            if (count > 1) {
                // Every button box carries defaultWeight, so when the arrows are shown the three
                // boxes share the row width apart from the two 2dp separators.
                Box(
                    modifier = GlanceModifier
                        .defaultWeight()
                        .fillMaxHeight()
                        .width(48.dp)
                        .background(Color.White.copy(alpha = 0.1f)) // Subtle background for touch target
                        .clickable(
                            actionRunCallback<PreviousWeatherAction>(
                                parameters = actionParametersOf(
                                    ActionParameters.Key<String>("weatherCount") to count.toString()
                                )
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The arrow glyph is plain text centred by contentAlignment, so the whole
                    // tinted box is the touch target, not just the character.
                    Text(text = "<", style = TextStyle(color = ColorProvider(Color.White), fontSize = 24.sp, fontWeight = FontWeight.Bold))
                }
                // This separator has no background, so the widget's own background shows through
                // as a thin gap between the tinted boxes.
                Spacer(modifier = GlanceModifier.fillMaxHeight().width(2.dp)) // Separator
            }

            // Refresh
            Box(
                modifier = GlanceModifier
                    .defaultWeight()
                    .fillMaxHeight()
                    .background(Color.White.copy(alpha = 0.1f)) // Subtle background for touch target
                    .clickable(actionRunCallback<RefreshAction>()),
                contentAlignment = Alignment.Center
            ) {
                // RefreshAction gets no parameters, unlike the arrow actions, which receive count.
                Text(text = "Refresh", style = TextStyle(color = ColorProvider(Color.White), fontSize = 16.sp, fontWeight = FontWeight.Bold))
            }

            // This repeats the left arrow's condition so the arrows appear or disappear as a pair
            // and the row stays symmetric.
            if (count > 1) {
                // The separator comes before the box here so that the gap always sits between
                // Refresh and the right arrow.
                Spacer(modifier = GlanceModifier.fillMaxHeight().width(2.dp)) // Separator
                // The parameter key must match the "weatherCount" key used by the left arrow and
                // read by the action, or the count will not reach it.
                Box(
                    modifier = GlanceModifier
                        .defaultWeight()
                        .fillMaxHeight()
                        .width(48.dp)
                        .background(Color.White.copy(alpha = 0.1f)) // Subtle background for touch target
                        .clickable(
                            actionRunCallback<NextWeatherAction>(
                                parameters = actionParametersOf(
                                    ActionParameters.Key<String>("weatherCount") to count.toString()
                                )
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = ">", style = TextStyle(color = ColorProvider(Color.White), fontSize = 24.sp, fontWeight = FontWeight.Bold))
                }
            }
        }
    }
}
