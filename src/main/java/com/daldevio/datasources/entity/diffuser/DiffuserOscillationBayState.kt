/*
 * Holds one bay's oscillation settings (bay, fragrance intensity and an optional duration) and
 * converts them to and from an Android Parcel. The write and read sides must use the same field
 * order: bay, then intensity, then a 1/0 presence flag, then the duration only if the flag is 1.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity

data class DiffuserOscillationBayState(
    val bay: DiffuserBayType = DiffuserBayType.NONE,
    val intensity: FragranceIntensity = FragranceIntensity.MEDIUM,
    val duration: Long? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(this.bay, flags)
        parcel.writeParcelable(this.intensity, flags)
        // A nullable Long has no direct Parcel form, so an int flag comes first. For example, a
        // duration of 5000 writes 1 then 5000, and null writes only 0.
        if (duration != null) {
            parcel.writeInt(1)
            parcel.writeLong(duration)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DiffuserOscillationBayState> {
        override fun createFromParcel(parcel: Parcel): DiffuserOscillationBayState {
            // The !! is sound only because writeToParcel always writes both non-nullable fields
            // first.
            return DiffuserOscillationBayState(
                parcel.readParcelable<DiffuserBayType>(DiffuserOscillationBayState::class.java.classLoader)!!,
                parcel.readParcelable<FragranceIntensity>(DiffuserOscillationBayState::class.java.classLoader)!!,
                if (parcel.readInt() != 0) parcel.readLong() else null
            )
        }

        override fun newArray(size: Int): Array<DiffuserOscillationBayState?> {
            return arrayOfNulls(size)
        }
    }
}
