/*
 * Models a Wi-Fi network with its SSID, optional password, security flag, signal strength stored
 * as text, and a random id, and moves it through a Parcel. Every non-empty path runs through the
 * ssid-only constructor, and the full constructor then overwrites the remaining fields. Equality
 * and hashing depend only on the SSID.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.utility.EMPTY
import com.daldevio.base.utility.getUniqueNumber
import kotlin.jvm.JvmField

class WifiAccessPoint : Parcelable {
    val ssid: String
    var password: String? = null
    var isSecured: Boolean = false
    var rssi: String
    var randomId: String

    /**
     * Reads fields in the order writeToParcel writes them. The id is not written, so a restored
     * object gets a new value from getUniqueNumber(4). A stored "N/A" parses to null and turns
     * back into UNKNOWN_RSSI.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt() == 1,
        parcel.readString()?.toIntOrNull(),
    )

    constructor(ssid: String, password: String? = null, isSecured: Boolean = false, rssi: Int? = null) : this(ssid) {
        this.password = password
        this.isSecured = isSecured
        // A null rssi becomes "N/A"; for example, -67 becomes "-67".
        this.rssi = rssi?.toString() ?: UNKNOWN_RSSI
        this.randomId = getUniqueNumber(4)
    }

    constructor(ssid: String) {
        this.ssid = ssid
        this.rssi = UNKNOWN_RSSI
        this.randomId = String.EMPTY
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ssid)
        dest.writeString(password)
        dest.writeInt(if (isSecured) 1 else 0)
        dest.writeString(rssi)
    }

    /**
     * Two points with the same SSID but different passwords or signals count as equal, so sets and
     * maps treat them as duplicates.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WifiAccessPoint) return false

        if (ssid != other.ssid) return false

        return true
    }

    override fun hashCode(): Int {
        return ssid.hashCode()
    }

    override fun toString(): String {
        return "WifiAccessPoint{" +
            "ssid=$ssid, password=$password" +
            ", rssi=$rssi" +
            ", isSecured=$isSecured}" +
            ", randomId=$randomId}"
    }

    /**
     * Yields 0 for "N/A" or any other non-numeric text, so an unknown signal can't be told apart
     * from a real 0.
     */
    val rssiValue get() = rssi.toIntOrNull() ?: 0

    companion object {
        const val UNKNOWN_RSSI: String = "N/A"

        @JvmField
        val CREATOR: Parcelable.Creator<WifiAccessPoint> = object : Parcelable.Creator<WifiAccessPoint> {
            override fun createFromParcel(source: Parcel): WifiAccessPoint {
                return WifiAccessPoint(source)
            }

            override fun newArray(size: Int): Array<WifiAccessPoint?> {
                return arrayOfNulls(size)
            }
        }
    }
}
