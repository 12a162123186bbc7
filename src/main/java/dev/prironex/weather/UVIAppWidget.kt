/*
 * Draws a home-screen widget showing a UV reading, picking one of three layouts by size, and
 * fetches weather entries over the network. provideGlance loads the config and picks a gradient by
 * night mode, then renders that gradient as the background bitmap. Inside provideContent it reads
 * the JSON weather list and selected index from the widget's Glance preferences and passes the
 * selected entry, plus the list size, to the chosen layout. fetchWeather posts a user id and slot
 * names as JSON and decodes the reply into WeatherData, wrapping every outcome in a Result. The
 * companion holds the preference keys and the decoder for that state.
 */
package dev.prironex.weather

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.core.graphics.createBitmap
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.LocalSize
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxSize
import dev.prironex.weather.widget.RectangleWidget
import dev.prironex.weather.widget.SmallWidget
import dev.prironex.weather.widget.SquareWidget
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * The UV widget. Its Glance state holds the weather list that Refresh stored and the index of the
 * entry shown, which Previous / Next move; the layout follows the widget's size.
 */
class UVIAppWidget : GlanceAppWidget() {
    /**
     * Exact mode composes for the widget's actual size, so LocalSize below reports the real
     * dimensions the layout choice compares against.
     */
    override val sizeMode = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Loaded once, outside provideContent, so every recomposition of this session reuses the
        // same config.
        val config = WidgetConfig.load(context)
        val colors = if (isSystemInDarkTheme(context)) {
            listOf(Color(0xFF0D1B2A), Color(0xFF1B3A5C))
        } else {
            listOf(Color(0xFF1E88E5), Color(0xFFF57C00))
        }
        // Built once per provideGlance call and shared by every recomposition of the content.
        val background = createGradientBitmap(colors)
        provideContent {
            val state = currentState<Preferences>()
            val weatherList = weatherList(state)
            // A missing index counts as 0; getOrNull yields null for an empty list or an index
            // past the end, and the layouts then get a null entry.
            val current = weatherList.getOrNull(state[currentIndexKey] ?: 0)
            val size = LocalSize.current
            Box(modifier = GlanceModifier.fillMaxSize().background(ImageProvider(background))) {
                when {
                    // Example: 170×200 dp is small because the width is under 180; 300×150 is a
                    // rectangle since 300 ≥ 225; 200×180 is square since 200 < 270.
                    size.width < 180.dp || size.height < 110.dp -> SmallWidget(current, weatherList.size)
                    size.width >= size.height * 1.5f -> RectangleWidget(current, weatherList.size, config)
                    else -> SquareWidget(current, weatherList.size, config)
                }
            }
        }
    }

    companion object {
        val weatherListKey = stringPreferencesKey("weatherList")
        val currentIndexKey = intPreferencesKey("currentIndex")

        /**
         * An absent key gives an empty list; a stored string that is not a JSON array of
         * WeatherData makes Gson throw.
         */
        fun weatherList(state: Preferences): List<WeatherData> =
            state[weatherListKey]?.let { Gson().fromJson(it, Array<WeatherData>::class.java).toList() }.orEmpty()
    }
}

class UVIAppWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = UVIAppWidget()
}

/**
 * Failure results carry the HTTP code for a non-success status, a message when there is no body,
 * or any exception thrown while building, sending or parsing.
 */
internal suspend fun fetchWeather(
    userId: String,
    slots: List<String>
): Result<List<WeatherData>> {
    // OkHttp's execute() blocks the calling thread, so the whole request runs on the IO
    // dispatcher.
    return withContext(Dispatchers.IO) {
        try {
            val jsonObject = JSONObject().apply {
                put("userId", userId)
                put("slots", JSONArray(slots))
            }

            val requestBody = jsonObject.toString()
                .toRequestBody("application/json".toMediaType())

            // The weather.api.url system property, when set, replaces the built-in endpoint.
            val request = Request.Builder()
                .url(System.getProperty("weather.api.url") ?: "https://api.weather.example/api/getMeteo")
                .post(requestBody)
                .addHeader("Content-Type", "application/json")
                .addHeader("apikey", "YOUR_API_KEY")
                .build()

            val client = OkHttpClient()
            val response = client.newCall(request).execute()

            if (!response.isSuccessful) {
                response.close()
                return@withContext Result.failure(Exception("Erreur réseau: ${response.code}"))
            }

            val json = response.body?.string()
                ?: return@withContext Result.failure(Exception("Aucune donnée reçue"))

            val gson = Gson()
            // The reply must be a top-level JSON array; an object there makes Gson throw, and the
            // catch below turns that into a failure.
            val array = gson.fromJson(json, Array<WeatherData>::class.java)
            Result.success(array.toList())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

/**
 * Needs at least two colors: a shorter list throws IndexOutOfBoundsException. The gradient runs
 * diagonally from colors[0] at the top-left to colors[1] at the bottom-right of a 10×10 bitmap,
 * and the widget background spreads that small image over the whole widget.
 */
internal fun createGradientBitmap(colors: List<Color>): Bitmap {
    val width = 10
    val height = 10
    val bitmap = createBitmap(width, height)
    val canvas = Canvas(bitmap)
    val paint = Paint()

    val shader = LinearGradient(
        0f, 0f,
        width.toFloat(), height.toFloat(),
        colors[0].toArgb(),
        colors[1].toArgb(),
        Shader.TileMode.CLAMP
    )

    paint.shader = shader

    canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

    return bitmap
}

/**
 * The mask keeps only the night bits of uiMode; "not night" and "undefined" both count as light.
 */
private fun isSystemInDarkTheme(context: Context): Boolean {
    return when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
        Configuration.UI_MODE_NIGHT_YES -> true
        else -> false
    }
}
