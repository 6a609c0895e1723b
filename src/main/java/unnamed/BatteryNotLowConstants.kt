/*
 * Defines a 0.15 float threshold constant and a tag value for the package.
 */
package unnamed

const val BATTERY_LOW_THRESHOLD = 0.15f

val TAG: String = t8a.i("BatteryNotLowTracker")
