/*
 * Maps a reported model code and hardware major version to a diffuser model, and parcels models by
 * constant name. Several models share one model code, so modelCode alone does not identify a
 * model, and the hardware major version tells them apart.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserVersion

enum class DiffuserModel(val modelCode: Int, val modelName: String) : Parcelable {

    PURA_3(1, "Pura 3"),
    PURA_4(1, "Pura 4"),
    PURA_CAR(2, "Pura Car"),
    PURA_CAR_PRO(2, "Pura Car Pro"),
    PURA_PLUS(3, "Pura Plus"),
    PURA_MINI(4, "Pura Mini"),
    UNKNOWN(-1, "Unknown");

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the constant name is written, and createFromParcel reads it back with valueOf, so
        // renaming a constant breaks reading parcels written under the old name.
        dest.writeString(name)
    }

    class ModelCreator : Parcelable.Creator<DiffuserModel> {
        override fun createFromParcel(parcel: Parcel): DiffuserModel {
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<DiffuserModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiffuserModel> = ModelCreator()

        /**
         * Resolves the model from the model code and the major hardware version.
         */
        @JvmStatic
        fun fromModelCodeAndHwVersion(modelCode: String?, hwVersion: DiffuserVersion?): DiffuserModel {
            if (modelCode == null) {
                return UNKNOWN
            }
            // Codes are matched as strings, and "dual" is handled the same as "1".
            return when (modelCode) {
                "1", "dual" -> {
                    try {
                        // For example, code "1" with major 4 gives PURA_4. With a null version,
                        // the null falls to else and yields UNKNOWN, not PURA_3.
                        when (hwVersion?.major) {
                            1, 2, 3 -> PURA_3
                            4, 255 -> PURA_4
                            else -> UNKNOWN
                        }
                    } catch (e: NumberFormatException) {
                        PURA_3
                    }
                }

                "2" -> {
                    try {
                        when (hwVersion?.major) {
                            1 -> PURA_CAR
                            27 -> PURA_CAR_PRO
                            else -> UNKNOWN
                        }
                    } catch (e: NumberFormatException) {
                        PURA_CAR
                    }
                }

                "3" -> PURA_PLUS
                "4" -> PURA_MINI
                else -> UNKNOWN
            }
        }
    }
}
