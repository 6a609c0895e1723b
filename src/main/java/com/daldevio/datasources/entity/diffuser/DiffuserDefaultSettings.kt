/*
 * Holds the diffuser's default configuration: the bay type, an intensity for each of the two bays,
 * and the light settings. writeToParcel writes the bay type, then bay 1 and bay 2 intensities as
 * parcelables, then the three light-setting ints inline. CREATOR reads them back in that same
 * order, so both methods must change together.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity

data class DiffuserDefaultSettings(
    val bayType: DiffuserBayType,
    val bay1Intensity: FragranceIntensity,
    val bay2Intensity: FragranceIntensity,
    val lightSettings: DiffuserLightSettings
) : Parcelable {

    companion object {
        @JvmStatic
        val DEFAULT_SETTINGS = DiffuserDefaultSettings(
            bayType = DiffuserBayType.FIRST_BAY,
            bay1Intensity = FragranceIntensity.MEDIUM,
            bay2Intensity = FragranceIntensity.MEDIUM,
            lightSettings = DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS
        )

        @JvmField
        val CREATOR: Parcelable.Creator<DiffuserDefaultSettings> =
            object : Parcelable.Creator<DiffuserDefaultSettings> {
                override fun createFromParcel(parcel: Parcel): DiffuserDefaultSettings {
                    // This class's loader resolves the nested parcelable types; each !! throws if
                    // a null was written in that slot.
                    val cl = DiffuserDefaultSettings::class.java.classLoader
                    return DiffuserDefaultSettings(
                        parcel.readParcelable<DiffuserBayType>(cl)!!,
                        parcel.readParcelable<FragranceIntensity>(cl)!!,
                        parcel.readParcelable<FragranceIntensity>(cl)!!,
                        DiffuserLightSettings.CREATOR.createFromParcel(parcel)
                    )
                }

                override fun newArray(size: Int): Array<DiffuserDefaultSettings?> {
                    return arrayOfNulls(size);
                }
            }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(bayType, flags)
        dest.writeParcelable(bay1Intensity, flags)
        dest.writeParcelable(bay2Intensity, flags)
        // Written inline to match the direct CREATOR read in createFromParcel; swapping this to
        // writeParcelable would shift every later read.
        lightSettings.writeToParcel(dest, flags)
    }
}
