/*
 * Lists which diffusion modes a diffuser supports and sends that list through a Parcel. A leading
 * marker keeps a null list apart from an empty one.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.datasources.utility.DiffuserDiffusionMode
import java.util.ArrayList

data class DiffuserCapabilities(
    val diffusionModes: List<DiffuserDiffusionMode>? = null,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list writes only the marker 0. An empty list writes 1 and then a size of 0, so it
        // reads back as an empty list, not as null.
        if (diffusionModes == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(diffusionModes.size)
            // Each mode is stored by its enum constant name, so the reader rebuilds the mode by
            // name rather than by ordinal.
            diffusionModes.forEach { parcel.writeString(it.name) }
        }
    }

    companion object CREATOR : Parcelable.Creator<DiffuserCapabilities> {
        override fun createFromParcel(parcel: Parcel): DiffuserCapabilities {
            if (parcel.readInt() == 0) {
                return DiffuserCapabilities(null)
            } else {
                val modes = ArrayList<DiffuserDiffusionMode>()
                repeat(parcel.readInt()) {
                    // valueOf throws IllegalArgumentException for a name that matches no constant,
                    // and the !! throws when the parcel holds a null string.
                    modes += DiffuserDiffusionMode.valueOf(parcel.readString()!!)
                }
                return DiffuserCapabilities(modes)
            }
        }

        override fun newArray(size: Int): Array<DiffuserCapabilities?> {
            return arrayOfNulls(size)
        }
    }
}
