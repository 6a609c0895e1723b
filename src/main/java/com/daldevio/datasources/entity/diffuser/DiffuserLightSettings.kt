/*
 * Describes the diffuser light as on/off, a color int and a brightness. It can be serialized with
 * kotlinx and parcelled as three ints in that order. DiffuserDefaultSettings embeds these ints
 * directly in its own parcel.
 */
package com.daldevio.datasources.entity.diffuser

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class DiffuserLightSettings(
    val isActive: Boolean,
    val color: Int,
    val brightness: Int
): Parcelable {
    companion object {
        @JvmStatic
        val DEFAULT_LIGHT_SETTINGS = DiffuserLightSettings(
            isActive = false,
            color = Color.WHITE,
            brightness = 10
        )
        @JvmField
        val CREATOR: Parcelable.Creator<DiffuserLightSettings> =
            object : Parcelable.Creator<DiffuserLightSettings> {
                override fun createFromParcel(parcel: Parcel): DiffuserLightSettings {
                    return DiffuserLightSettings(
                        parcel.readInt() != 0,
                        parcel.readInt(),
                        parcel.readInt()
                    )
                }

                override fun newArray(size: Int): Array<DiffuserLightSettings?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isActive) 1 else 0)
        // The color is a packed ARGB int, the same form as Color.WHITE in the defaults, so it is
        // written unchanged.
        dest.writeInt(color)
        dest.writeInt(brightness)
    }
}
