package unnamed

/**
 * Reads the fan intensity a car diffuser bay reports as text, e.g. "0.5".
 */
object FanIntensityConverter {
    /** An unset or unreadable value counts as 0, the fan being off. */
    fun toLevel(fanIntensity: String?): Float = fanIntensity?.toFloatOrNull() ?: 0f
}
