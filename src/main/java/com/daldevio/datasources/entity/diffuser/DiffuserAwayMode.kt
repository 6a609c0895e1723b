/*
 * Records whether away mode is active, the event timestamp and an optional location, and sends
 * them through a Parcel. The location goes after an int marker, so the reader knows whether one
 * follows.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable

data class DiffuserAwayMode(
    val isActive: Boolean,
    val eventTimestamp: Long,
    val location: DiffuserLocation? = null,
) : Parcelable {

    /**
     * True when an away event timestamp has been recorded (non-zero).
     */
    val isOutside: Boolean
        get() = eventTimestamp != 0L

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isActive) 1 else 0)
        parcel.writeLong(eventTimestamp)
        // Writes 0 for a null location and 1 followed by the location's own fields when one is
        // present.
        if (location == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            location.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<DiffuserAwayMode> {
        override fun createFromParcel(parcel: Parcel): DiffuserAwayMode {
            // Reads the active flag, then the timestamp, then the marker, and reads a location
            // only when the marker is nonzero, matching writeToParcel.
            return DiffuserAwayMode(
                isActive = parcel.readInt() != 0,
                eventTimestamp = parcel.readLong(),
                location = if (parcel.readInt() == 0) null else DiffuserLocation.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<DiffuserAwayMode?> {
            return arrayOfNulls(size)
        }
    }
}
