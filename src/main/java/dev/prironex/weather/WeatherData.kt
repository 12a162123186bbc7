package dev.prironex.weather

/**
 * One entry of the weather list, as the API sends it: date is "yyyy-MM-ddTHH:mm...", and any field
 * may be missing.
 */
data class WeatherData(
    val city: String?,
    val date: String?,
    val uvi: Double?,
    val uviMaxDay: Double?
)
