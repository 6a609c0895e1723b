/*
 * Wraps one active flag as a Parcelable value class and stores that flag in a Parcel as an int.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmInline

@JvmInline
value class DiffuserAmbientMode(
    val isActive: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes true as 1 and false as 0; createFromParcel treats any nonzero int as active.
        parcel.writeInt(if (isActive) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<DiffuserAmbientMode> {
        override fun createFromParcel(parcel: Parcel): DiffuserAmbientMode {
            return DiffuserAmbientMode(parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<DiffuserAmbientMode?> {
            return arrayOfNulls(size)
        }
    }
}
