/*
 * Bundles a device's default bay choice, its two bay intensities and its light settings, with
 * value equality and Parcelable support. writeToParcel and DefaultSettingsCreator handle the four
 * values in the same order. The light settings are embedded inline, so both sides must call into
 * DeviceLightSettings at the same point. defaults returns one shared instance that is built when
 * the class loads.
 */
package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DeviceBayType

class DeviceDefaultSettings(
    val bayType: DeviceBayType,
    val bay1Intensity: Int,
    val bay2Intensity: Int,
    val lightSettings: DeviceLightSettings
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceDefaultSettings) return false

        if (bayType != other.bayType) return false
        if (bay1Intensity != other.bay1Intensity) return false
        if (bay2Intensity != other.bay2Intensity) return false
        if (lightSettings != other.lightSettings) return false

        return true
    }

    /**
     * Hashes the same four fields that equals compares, keeping the two methods consistent.
     */
    override fun hashCode(): Int {
        var result = bayType.hashCode()
        result = 31 * result + bay1Intensity
        result = 31 * result + bay2Intensity
        result = 31 * result + lightSettings.hashCode()
        return result
    }

    override fun toString(): String {
        return "DeviceDefaultSettings(" +
                "bayType=$bayType, " +
                "bay1Intensity=$bay1Intensity, " +
                "bay2Intensity=$bay2Intensity, " +
                "lightSettings=$lightSettings)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // bayType is written together with its class name so that readParcelable can rebuild it.
        // lightSettings is written without a header, so the creator reads it through
        // DeviceLightSettings.CREATOR directly.
        out.writeParcelable(bayType, flags)
        out.writeInt(bay1Intensity)
        out.writeInt(bay2Intensity)
        lightSettings.writeToParcel(out, flags)
    }

    companion object {

        private val DEFAULT_SETTINGS = DeviceDefaultSettings(
            bayType = DeviceBayType.FIRST_BAY,
            bay1Intensity = 0,
            bay2Intensity = 0,
            lightSettings = DeviceLightSettings.getDefault()
        )

        @JvmField
        val CREATOR: Parcelable.Creator<DeviceDefaultSettings> = DefaultSettingsCreator()

        val defaults: DeviceDefaultSettings
            get() = DEFAULT_SETTINGS
    }

    class DefaultSettingsCreator : Parcelable.Creator<DeviceDefaultSettings> {
        override fun createFromParcel(parcel: Parcel): DeviceDefaultSettings {
            return DeviceDefaultSettings(
                bayType = parcel.readParcelable(
                    DeviceDefaultSettings::class.java.classLoader
                )!!,
                bay1Intensity = parcel.readInt(),
                bay2Intensity = parcel.readInt(),
                lightSettings = DeviceLightSettings.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<DeviceDefaultSettings?> {
            return arrayOfNulls(size)
        }
    }
}
