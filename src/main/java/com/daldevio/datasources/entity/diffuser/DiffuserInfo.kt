/*
 * Pairs hardware and firmware versions with an operating environment and parcels them in the order
 * hardware, firmware, then the environment's enum name as a string.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserVersion

data class DiffuserInfo(
    val hwVersion: DiffuserVersion,
    val fwVersion: DiffuserVersion,
    val operatingEnv: OperatingEnv
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(hwVersion, flags)
        dest.writeParcelable(fwVersion, flags)
        // The enum is stored by constant name; a name that no longer matches any OperatingEnv
        // constant makes valueOf throw when read.
        dest.writeString(operatingEnv.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiffuserInfo> =
            object : Parcelable.Creator<DiffuserInfo> {
                override fun createFromParcel(parcel: Parcel): DiffuserInfo {
                    val cl = DiffuserInfo::class.java.classLoader
                    return DiffuserInfo(
                        parcel.readParcelable<DiffuserVersion>(cl)!!,
                        parcel.readParcelable<DiffuserVersion>(cl)!!,
                        OperatingEnv.valueOf(parcel.readString()!!)
                    )
                }

                override fun newArray(size: Int): Array<DiffuserInfo?> {
                    return arrayOfNulls(size);
                }
            }
    }
}
