/*
 * Bundles optional update status data, an update version number and the diffuser version string so
 * they can pass through Android Parcels. Each nullable non-string field is preceded by a 1/0
 * presence flag.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable

data class DiffuserOtaInfo(
    val otaStatusData: OtaStatusData? = null,
    val otaVersion: Int? = null,
    val diffuserVersion: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (otaStatusData != null) {
            parcel.writeInt(1)
            // The status object is written inline through its own writeToParcel, not as a separate
            // Parcelable entry, so no class name is stored.
            otaStatusData.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
        if (otaVersion != null) {
            parcel.writeInt(1)
            parcel.writeInt(otaVersion)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(diffuserVersion)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DiffuserOtaInfo> {
        override fun createFromParcel(parcel: Parcel): DiffuserOtaInfo {
            return DiffuserOtaInfo(
                if (parcel.readInt() != 0) OtaStatusData.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<DiffuserOtaInfo?> {
            return arrayOfNulls(size)
        }
    }
}
