/*
 * Lays out the compact widget as three stacked bands: the UV value with its label, the city with a
 * location icon, and a row of buttons. A null entry shows dashes instead of the value and the
 * city. Refresh is always present. Previous and Next appear only when more than one entry exists,
 * and each sends the list size to its callback as a String parameter named weatherCount. The
 * buttons carry no index; they only trigger the actions that own the stored state.
 */
package dev.prironex.weather.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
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
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import dev.prironex.weather.R
import dev.prironex.weather.WeatherData
import dev.prironex.weather.actions.NextWeatherAction
import dev.prironex.weather.actions.PreviousWeatherAction
import dev.prironex.weather.actions.RefreshAction

@Composable
fun SmallWidget(
    weatherData: WeatherData?,
    weatherCount: Int
) {
    // The two weighted spacers split the leftover height evenly, so the city row sits midway
    // between the value and the buttons.
    Column(
        modifier = GlanceModifier
            .fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = GlanceModifier
                .padding(16.dp, 0.dp, 16.dp, 0.dp),
        ) {

            // The value is formatted in the default locale with one decimal, e.g. 5.27 shows as
            // "5.3", or "5,3" under a French locale.
            Text(
                text = weatherData?.uvi?.let { "%.1f".format(it) } ?: "-",
                style = TextStyle(
                    color = ColorProvider(Color.White),
                    fontSize = 32.sp,
                )
            )

            Text(
                text = "UV",
                style = TextStyle(
                    color = ColorProvider(Color.White.copy(alpha = 0.7f)),
                    fontSize = 12.sp,
                )
            )

        }

        Spacer(modifier = GlanceModifier.defaultWeight())

        Row(
            modifier = GlanceModifier
                .fillMaxWidth()
                .padding(8.dp, 0.dp, 8.dp, 0.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalAlignment = Alignment.CenterVertically,
        ) {

            Image(
                provider = ImageProvider(R.drawable.ic_location),
                contentDescription = "Location",
                modifier = GlanceModifier.size(14.dp)
            )

            // With no entry the row shows a dash in place of the city.
            val cityText =  weatherData?.city ?: "-"

            // A single line keeps a long city name from growing the row and pushing the buttons
            // down.
            Text(
                text = cityText,
                modifier = GlanceModifier.padding(4.dp, 0.dp, 0.dp, 0.dp),
                style = TextStyle(
                    color = ColorProvider(Color.White),
                    fontSize = 12.sp,
                ),
                maxLines = 1,
            )

        }

        Spacer(modifier = GlanceModifier.defaultWeight())

        // The fixed 32 dp height gives every button the same tap height whatever the widget size.
        Row(
            modifier = GlanceModifier
                .fillMaxWidth()
                .height(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalAlignment = Alignment.CenterVertically,
        ) {

            // With zero or one entry there is nothing to step through, so only Refresh is drawn
            // and its weight gives it the full row.
            if (weatherCount > 1) {
                // Each button box carries defaultWeight, so the visible ones share the row width.
                Box(
                    modifier = GlanceModifier
                        .defaultWeight()
                        .fillMaxHeight()
                        .width(38.dp)
                        .background(Color.White.copy(alpha = 0.1f))
                        .clickable(
                            onClick = actionRunCallback<PreviousWeatherAction>(
                                actionParametersOf(
                                    ActionParameters.Key<String>("weatherCount") to weatherCount.toString()
                                )
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        provider = ImageProvider(R.drawable.ic_arrow_left),
                        contentDescription = "Previous",
                        modifier = GlanceModifier.size(14.dp),
                        colorFilter = ColorFilter.tint(ColorProvider(Color.White))
                    )
                }

                // A 2 dp gap lets the row behind show through as a divider between buttons.
                Spacer(modifier = GlanceModifier.fillMaxHeight().width(2.dp))

            }

            Box(
                modifier = GlanceModifier
                    .defaultWeight()
                    .fillMaxHeight()
                    .background(Color.White.copy(alpha = 0.1f))
                    .clickable(
                        onClick = actionRunCallback<RefreshAction>()
                    ),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    provider = ImageProvider(R.drawable.ic_refresh),
                    contentDescription = "Refresh",
                    modifier = GlanceModifier.size(14.dp),
                    colorFilter = ColorFilter.tint(ColorProvider(Color.White))
                )
            }

            // Mirrors the Previous block so the buttons stay symmetric around Refresh.
            if (weatherCount > 1) {

                Spacer(modifier = GlanceModifier.fillMaxHeight().width(2.dp))

                Box(
                    modifier = GlanceModifier
                        .defaultWeight()
                        .fillMaxHeight()
                        .width(38.dp)
                        .background(Color.White.copy(alpha = 0.1f))
                        .clickable(
                            onClick = actionRunCallback<NextWeatherAction>(
                                actionParametersOf(
                                    ActionParameters.Key<String>("weatherCount") to weatherCount.toString()
                                )
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        provider = ImageProvider(R.drawable.ic_arrow_right),
                        contentDescription = "Next",
                        modifier = GlanceModifier.size(14.dp),
                        colorFilter = ColorFilter.tint(ColorProvider(Color.White))
                    )
                }
            }
        }
    }
}
