/*
 * Packages the diffuser's bay choice, the two bay intensities and the light settings into one
 * value that can travel through an Android Parcel, and keeps one shared fallback instance. Writing
 * and reading must use the same field order: bay type, bay 1 intensity, bay 2 intensity, then the
 * light settings.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity

data class DiffuserDefaultSettings(
    val bayType: DiffuserBayType,
    val bay1Intensity: FragranceIntensity,
    val bay2Intensity: FragranceIntensity,
    val lightSettings: LightSettings
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(bayType, flags)
        dest.writeParcelable(bay1Intensity, flags)
        dest.writeParcelable(bay2Intensity, flags)
        // The light settings are written inline instead of through writeParcelable, so no class
        // name goes before them; createFromParcel must read them last, directly with
        // LightSettings.CREATOR.
        lightSettings.writeToParcel(dest, flags)
    }

    companion object {
        /**
         * This one instance is built once; getDefault returns it every time, with the first bay,
         * medium intensity for both bays and LightSettings.default.
         */
        private val DEFAULT = DiffuserDefaultSettings(
            bayType = DiffuserBayType.FIRST_BAY,
            bay1Intensity = FragranceIntensity.MEDIUM,
            bay2Intensity = FragranceIntensity.MEDIUM,
            lightSettings = LightSettings.default
        )

        @JvmField
        val CREATOR: Parcelable.Creator<DiffuserDefaultSettings> = object : Parcelable.Creator<DiffuserDefaultSettings> {
            override fun createFromParcel(parcel: Parcel): DiffuserDefaultSettings {
                // Each readParcelable result is cast to a non-null type, so a null stored at that
                // position makes the cast throw.
                return DiffuserDefaultSettings(
                    parcel.readParcelable<DiffuserBayType>(DiffuserDefaultSettings::class.java.classLoader) as DiffuserBayType,
                    parcel.readParcelable<FragranceIntensity>(DiffuserDefaultSettings::class.java.classLoader) as FragranceIntensity,
                    parcel.readParcelable<FragranceIntensity>(DiffuserDefaultSettings::class.java.classLoader) as FragranceIntensity,
                    LightSettings.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<DiffuserDefaultSettings?> {
                return arrayOfNulls(size)
            }
        }

        fun getDefault() = DEFAULT
    }
}
