/*
 * Enumerates diffuser models, each paired with a numeric model code and a display name, and
 * resolves a model from a model code string plus hardware version. Several models share one code,
 * so fromModelCodeAndHwVersion uses the hardware major version to tell wall and car models apart.
 * Parcelable is implemented by writing only the constant name and reading it back with valueOf.
 */
package com.daldevio.base.utility

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.utility.DiffuserModelCodes.MODEL_CODE_CAR
import com.daldevio.base.utility.DiffuserModelCodes.MODEL_CODE_MINI
import com.daldevio.base.utility.DiffuserModelCodes.MODEL_CODE_PLUS
import com.daldevio.base.utility.DiffuserModelCodes.MODEL_CODE_WALL
import kotlinx.serialization.Serializable

@Serializable
enum class DiffuserModel(val modelCode: Int, val modelName: String) : Parcelable {
    PURA_3(MODEL_CODE_WALL, "Pura 3"),
    PURA_4(MODEL_CODE_WALL, "Pura 4"),
    PURA_5(MODEL_CODE_WALL, "Pura 5"),
    PURA_CAR(MODEL_CODE_CAR, "Pura Car"),
    PURA_CAR_PRO(MODEL_CODE_CAR, "Pura Car Pro"),
    PURA_PLUS(MODEL_CODE_PLUS, "Pura Plus"),
    PURA_MINI(MODEL_CODE_MINI, "Pura Mini"),
    /**
     * UNKNOWN carries code -1, which matches none of the DiffuserModelCodes values.
     */
    UNKNOWN(-1, "Unknown");

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        // Only the constant name is written; createFromParcel's valueOf throws
        // IllegalArgumentException for a name that is not a constant.
        parcel.writeString(this.name)
    }

    class Creator : Parcelable.Creator<DiffuserModel> {
        override fun createFromParcel(parcel: Parcel): DiffuserModel {
            return DiffuserModel.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<DiffuserModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiffuserModel> = Creator()

        @JvmStatic
        fun fromModelCodeAndHwVersion(modelCode: String?, hwVersion: DiffuserVersion?): DiffuserModel {
            if (modelCode == null) return UNKNOWN

            return when (modelCode) {
                // Codes arrive as strings, so the Int constants are compared through toString, and
                // "dual" is also read as a wall code. Example: "1" with major 4 gives PURA_4,
                // major 35 gives PURA_5, a null hwVersion gives UNKNOWN.
                MODEL_CODE_WALL.toString(), "dual" -> {
                    try {
                        when (hwVersion?.major) {
                            1, 2, 3 -> PURA_3
                            4, 255 -> PURA_4
                            35 -> PURA_5
                            else -> UNKNOWN
                        }
                    } catch (e: NumberFormatException) {
                        PURA_3
                    }
                }
                MODEL_CODE_CAR.toString() -> {
                    try {
                        // Car code "2": major 1 gives PURA_CAR, 27 gives PURA_CAR_PRO, anything
                        // else, including a null hwVersion, gives UNKNOWN.
                        when (hwVersion?.major) {
                            1 -> PURA_CAR
                            27 -> PURA_CAR_PRO
                            else -> UNKNOWN
                        }
                    } catch (e: NumberFormatException) {
                        PURA_CAR
                    }
                }
                // Plus and Mini have one model per code, so the hardware version is not consulted.
                MODEL_CODE_PLUS.toString() -> PURA_PLUS
                MODEL_CODE_MINI.toString() -> PURA_MINI
                else -> UNKNOWN
            }
        }
    }
}
