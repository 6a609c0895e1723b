/*
 * Carries a Wi-Fi network's SSID and signal level through an Android Parcel. writeToParcel writes
 * the SSID and then the enum constant's name, and CREATOR reads both back in that order,
 * rebuilding the enum by name.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable

/**
 * SSID and signal strength of a Wi-Fi network.
 */
data class DiffuserWifiInfo(
        val ssid: String,
        val rssi: WifiRssiEnum = WifiRssiEnum.UNKNOWN
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiffuserWifiInfo> = object : Parcelable.Creator<DiffuserWifiInfo> {
            override fun createFromParcel(parcel: Parcel): DiffuserWifiInfo {
                return DiffuserWifiInfo(
                        parcel.readString()!!,
                        WifiRssiEnum.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<DiffuserWifiInfo?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ssid)
        // The constant's name is stored rather than its ordinal, so the parcel depends on constant
        // names: valueOf throws on a name it does not know.
        dest.writeString(rssi.name)
    }
}
