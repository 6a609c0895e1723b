/*
 * Describes where a diffuser sits: coordinates, a radius and optional details, with defaults for
 * the first two. It serializes through kotlinx.serialization and implements Parcelable by hand, so
 * writeToParcel and createFromParcel must share one field order: coordinates, radius name, then a
 * presence flag and the details if present.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable

import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.entity.LocationDetails
import com.daldevio.datasources.entity.LocationRadius

import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.Serializable

@Serializable
data class DiffuserLocation(
    val coordinates: Coordinates = Coordinates.DEFAULT_COORDINATES,
    val radius: LocationRadius = LocationRadius.FIVE_HUNDRED_FT,
    val details: LocationDetails? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * A Parcel is read back purely by position, so any change to this order must be mirrored in
     * createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        coordinates.writeToParcel(dest, flags)
        dest.writeString(radius.name)

        // A 0 or 1 flag tells the reader whether details follow, since nothing else in the parcel
        // distinguishes a missing object from the next field.
        if (details == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            details.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiffuserLocation> =
            object : Parcelable.Creator<DiffuserLocation> {
                override fun createFromParcel(parcel: Parcel): DiffuserLocation {
                    val coordinates: Coordinates = parcelableCreator<Coordinates>().createFromParcel(parcel)
                    // valueOf throws for a name with no matching constant, and the !! throws if
                    // the string read is null.
                    val radius: LocationRadius = LocationRadius.valueOf(parcel.readString()!!)
                    val details: LocationDetails? =
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            LocationDetails.CREATOR.createFromParcel(parcel)
                        }

                    return DiffuserLocation(
                        coordinates = coordinates,
                        radius = radius,
                        details = details
                    )
                }

                override fun newArray(size: Int): Array<DiffuserLocation?> =
                    arrayOfNulls(size)
            }
    }

}
