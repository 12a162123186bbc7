package dev.prironex.weather

/** UV index 1 stands for 0.025 W/m² of erythemally weighted irradiance. */
private const val IRRADIANCE_PER_UV_INDEX = 0.025

/** Fitzpatrick skin types, each with the erythemal dose (J/m²) that reddens it. */
enum class SkinType(private val minimalErythemalDose: Double) {
    TYPE_I(200.0),
    TYPE_II(250.0),
    TYPE_III(350.0),
    TYPE_IV(450.0),
    TYPE_V(600.0),
    TYPE_VI(1000.0);

    /** How long this skin can stay at that UV index before sunburn, e.g. "21 min" or "1h05". */
    fun maximalExposureText(uvi: Double): String {
        if (uvi <= 0.0) return "∞"
        val minutes = (minimalErythemalDose / (uvi * IRRADIANCE_PER_UV_INDEX) / 60).toInt()
        return if (minutes < 60) "$minutes min" else "%dh%02d".format(minutes / 60, minutes % 60)
    }
}
