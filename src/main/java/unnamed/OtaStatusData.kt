/*
 * Carries an OTA status as its raw string plus an optional progress value across a Parcel. The raw
 * string is mapped to an OtaStatus when read. The write and read sides must agree on the layout:
 * string, presence flag, then progress only if present.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class OtaStatusData(private val statusRaw: String, val progress: Int?) : Parcelable {

    /**
     * Recomputed on each access, matching shadowName case-insensitively; any unmatched string
     * yields UNKNOWN.
     */
    val status : OtaStatus
        get() = try {
            OtaStatus.entries.firstOrNull { it.shadowName.equals(statusRaw, ignoreCase = true) } ?: OtaStatus.UNKNOWN
        } catch (e : IllegalArgumentException) {
            OtaStatus.UNKNOWN
        }

    /**
     * Evaluated once at construction, unlike status.
     */
    val inProgress = status == OtaStatus.PROGRESS || status == OtaStatus.START

    override fun describeContents() : Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(statusRaw)
        // Progress 42 writes 1 then 42; null writes only 0.
        progress?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: run {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OtaStatusData> = Creator()
    }

    class Creator : Parcelable.Creator<OtaStatusData> {
        override fun createFromParcel(parcel: Parcel): OtaStatusData {
            // The cast throws if the parcel holds a null string.
            val status = parcel.readString() as String
            val progress = if (parcel.readInt() == 0) null else parcel.readInt()
            return OtaStatusData(statusRaw = status, progress = progress)
        }

        override fun newArray(size: Int): Array<OtaStatusData?> = arrayOfNulls<OtaStatusData>(size)
    }
}
