/*
 * Holds a room profile's image link, name, type and measurements, and turns them into an Android
 * Parcel and back. writeToParcel puts the three strings first and then passes the same parcel to
 * the measurements object. createFromParcel must therefore read them in exactly that order. The
 * companion also builds a placeholder profile for empty screens.
 */
package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.utility.EMPTY

data class RoomProfileDataModel(
    val imageUrl: String,
    val name: String,
    val type: String,
    val measurements: RoomProfileMeasurements
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(imageUrl)
        dest.writeString(name)
        dest.writeString(type)
        // The measurements add their counts and items after the three strings, which matches where
        // createFromParcel reads them.
        measurements.writeToParcel(
            dest,
            flags
        )
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoomProfileDataModel> =
            object : Parcelable.Creator<RoomProfileDataModel> {
                override fun createFromParcel(parcel: Parcel): RoomProfileDataModel {
                    return RoomProfileDataModel(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        RoomProfileMeasurements.CREATOR.createFromParcel(parcel)
                    )
                }

                override fun newArray(size: Int): Array<RoomProfileDataModel?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Gives a blank image and uses the given text as both name and type. Its two measurement
         * lists are empty, so it parcels them as two zero counts.
         */
        fun empty(emptyState: String): RoomProfileDataModel {
            return RoomProfileDataModel(
                imageUrl = String.EMPTY,
                name = emptyState,
                type = emptyState,
                measurements = RoomProfileMeasurements(size = emptyList(), height = emptyList())
            )
        }
    }
}
