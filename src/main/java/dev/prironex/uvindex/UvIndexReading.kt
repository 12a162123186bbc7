package dev.prironex.uvindex

import kotlinx.serialization.Serializable

/** The UV reading that the app's other side stores as JSON under "UV_INDEX"; colours are ARGB. */
@Serializable
data class UvIndexReading(
    val uvIndex: Double,
    val description: String,
    val textColor: Int,
    val backgroundColor: Int,
    val isIndicatorHidden: Boolean
)
