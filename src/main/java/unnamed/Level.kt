/*
 * Defines four level constants as plain ints and maps an int back to its name.
 */
package unnamed

/**
 * Levels are represented as plain ints.
 */
internal abstract class Level {
  internal companion object {
    val None: Int = invoke(0)

    val Low: Int = invoke(1)

    val Medium: Int = invoke(2)

    val High: Int = invoke(3)

    operator fun invoke(v: Int): Int = v

    /**
     * Values outside 0 to 3, such as 4 or -1, return Unknown.
     */
    fun levelName(level: Int): String = when {
      level == None -> "None"

      level == Low -> "Low"

      level == Medium -> "Medium"

      level == High -> "High"

      else -> "Unknown"
    }
  }
}
