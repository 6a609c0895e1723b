/*
 * Dialog event carrying a radius and the location it applies to.
 */
package unnamed

data class OnUpdateLocationRadius(
    val radius: Distance,
    val location: DiffuserLocation
): DialogEvent
