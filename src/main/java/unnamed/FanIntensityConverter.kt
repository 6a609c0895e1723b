package unnamed

import com.daldevio.bleapi.car.utility.BLECarDiffuserFanIntensity

/**
 * Converts between the fan intensity text a car diffuser bay reports, e.g. "0.5", and its level.
 */
object FanIntensityConverter {
    /** An unset or unreadable value counts as 0, the fan being off. */
    fun toLevel(fanIntensity: String?): Float = fanIntensity?.toFloatOrNull() ?: 0f

    /** The fan level text for an intensity level 0..3, e.g. 2 gives "0.5". */
    fun intensityToFanLevel(intensity: Int): String = intensity.toFanIntensityLevel()

    /** The intensity level 0..3 of a fan level text; a level no intensity has gives 0, off. */
    fun fanLevelToIntensity(fanLevel: String): Float =
        BLECarDiffuserFanIntensity.entries.indexOfFirst { it.fanIntensityValue == toLevel(fanLevel) }
            .coerceAtLeast(0).toFloat()
}
