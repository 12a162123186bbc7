package dev.prironex.weather

import android.content.Context

/**
 * The widget's settings, which the app's other side writes to the SharedPreferences "settings":
 * "skin" (a SkinType name), "userId" and "slots" (comma-separated), the last two sent on Refresh.
 */
data class WidgetConfig(
    val skin: SkinType?,
    val userId: String,
    val slots: List<String>
) {
    companion object {
        const val SETTINGS = "settings"

        fun load(context: Context): WidgetConfig {
            val settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
            return WidgetConfig(
                skin = SkinType.entries.firstOrNull { it.name == settings.getString("skin", null) },
                userId = settings.getString("userId", null).orEmpty(),
                slots = settings.getString("slots", null)?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
            )
        }
    }
}
