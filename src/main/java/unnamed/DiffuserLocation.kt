/*
 * Parcelable diffuser location whose fields all have defaults, so DiffuserLocation() is valid with
 * null details.
 */
package unnamed

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DiffuserLocation(
    val coordinates: Coordinates = Coordinates.default(),
    val radius: Distance = Distance.FIVE_HUNDRED_FT,
    val details: LocationDetails? = null
) : Parcelable
