/*
 * Lists diffuser models, each with a numeric model code and a display name, and maps a raw
 * model-code string plus a hardware version to a constant. Each constant parcels itself by its
 * name, and DeviceTypeCreator rebuilds it with valueOf. Renaming a constant therefore stops
 * parcels written under the old name from being read.
 */
package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserVersion

/**
 * Some constants share a modelCode (PURA_3 and PURA_4 use 1, PURA_CAR and PURA_CAR_PRO use 2), so
 * modelCode alone does not identify a constant.
 */
enum class DeviceTypeEnum(val modelCode: Int, val modelName: String) : Parcelable {
    PURA_3(1, "Pura 3"),
    PURA_4(1, "Pura 4"),
    PURA_CAR(2, "Pura Car"),
    PURA_CAR_PRO(2, "Pura Car Pro"),
    PURA_PLUS(3, "Pura Plus"),
    PURA_MINI(4, "Pura Mini"),
    UNKNOWN(-1, "Unknown");

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    class DeviceTypeCreator : Parcelable.Creator<DeviceTypeEnum> {
        override fun createFromParcel(parcel: Parcel): DeviceTypeEnum {
            // valueOf throws IllegalArgumentException for a name that matches no constant, and the
            // !! throws on a null string.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<DeviceTypeEnum?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DeviceTypeEnum> =
            DeviceTypeCreator()

        @JvmStatic
        fun fromModelCodeAndHwVersion(
            modelCode: String?,
            hwVersion: DiffuserVersion?
        ): DeviceTypeEnum {
            // Only "1" and "dual" look at the hardware version. For example, "dual" with major 4
            // gives PURA_4, and a null version or major 5 gives UNKNOWN. "2", "3" and "4" map
            // directly, whatever the version.
            when (modelCode) {
                null -> return UNKNOWN
                "1", "dual" -> {
                    try {
                        return when (hwVersion?.major) {
                            1, 2, 3 -> PURA_3
                            4 -> PURA_4
                            else -> UNKNOWN
                        }
                    } catch (e: NumberFormatException) {
                        return UNKNOWN
                    }
                }
                "2" -> return PURA_CAR
                "3" -> return PURA_PLUS
                "4" -> return PURA_MINI
                else -> return UNKNOWN
            }
        }
    }
}
