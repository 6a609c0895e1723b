/*
 * Holds a Wi-Fi network's SSID, optional password, signal strength and secured flag, and lets the
 * object cross Android parcels. Identity rests on the SSID alone: equals and hashCode ignore
 * password, rssi and security, so two entries with the same SSID count as one in sets and maps.
 * writeToParcel and the private Parcel constructor must keep the same field order, and CREATOR
 * rebuilds each instance through that constructor.
 */
package com.daldevio.homeonboarding.common

import android.os.Parcel
import android.os.Parcelable

class WifiAccessPoint : Parcelable {
    val ssid: String
    var password: String? = null
    var rssi = 0
    /**
     * Only the constructors assign this flag; outside code can read it but not change it.
     */
    var isSecured = false
        private set

    internal constructor(ssid: String) {
        this.ssid = ssid
    }

    internal constructor(
        ssid: String,
        password: String? = null,
        secured: Boolean = false,
        rssi: Int = 0
    ) : this(ssid) {
        this.password = password
        isSecured = secured
        this.rssi = rssi
    }

    private constructor(`in`: Parcel) {
        // The SSID is written from a non-null field, so the non-null assertion holds for any
        // parcel this class wrote.
        ssid = `in`.readString()!!
        password = `in`.readString()
        // Stored in the parcel as an int, 1 for secured and 0 otherwise, to match writeToParcel.
        isSecured = `in`.readInt() == 1
        rssi = `in`.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is WifiAccessPoint) {
            return false
        }
        val that = other
        return ssid == that.ssid
    }

    override fun hashCode(): Int {
        return ssid.hashCode()
    }

    override fun toString(): String {
        return "WifiAccessPoint{" +
                "ssid=" + ssid +
                ", password=" + password +
                ", rssi=" + rssi +
                ", isSecured=" + isSecured +
                '}'
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ssid)
        dest.writeString(password)
        dest.writeInt(if (isSecured) 1 else 0)
        dest.writeInt(rssi)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WifiAccessPoint> =
            object : Parcelable.Creator<WifiAccessPoint> {
                override fun createFromParcel(source: Parcel): WifiAccessPoint {
                    return WifiAccessPoint(source)
                }

                override fun newArray(size: Int): Array<WifiAccessPoint?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
