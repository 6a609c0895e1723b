/*
 * Holds the state of one diffuser bay, with its fragrance codes, vial, wear counters and info
 * message, and moves it across Android `Parcel`s. Wear times are in seconds. The low and
 * out-of-range checks depend on a remote experiment variant. Non-control variants compare
 * `wearingTime` against configured hour limits. Control uses the stored flag or the deprecated
 * threshold. `writeToParcel` and `CREATOR` must keep the same field order and encoding.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DeviceConfig
import com.daldevio.base.utility.LowFragranceExperiment
import com.daldevio.base.utility.LowFragranceExperimentConfig
import kotlin.time.DurationUnit
import kotlin.time.toDuration

data class HomeDiffuserBay(
    val rawFragranceCode: String? = null,
    val fragranceCode: String? = null,
    val wearingTime: Long = 0L,
    var fragrance: BayImage? = null,
    val refilled: Long = 0L,
    val activatedAt: Long = 0L,
    val isSmartVial: Boolean = false,
    val vialId: String? = null,
    val isFragranceLowFlag: Boolean? = null,
    val infoMessage: String? = null,
) : Parcelable {
    val infoMessageType: FragranceError
        get() = FragranceError.fromInfoMessage(infoMessage)

    val totalWearingTime: Long
        get() {
            // `activatedAt` is compared with the current epoch seconds, so wearingTime 3600
            // activated 1000 s ago gives 4600. A value of 0 returns the stored time unchanged.
            return if (activatedAt == 0L) wearingTime else wearingTime + (System.currentTimeMillis() / 1000 - activatedAt)
        }

    /**
     * A fragrance with an empty id counts as empty, the same as null.
     */
    fun isFragranceEmpty(): Boolean = fragrance == null || fragrance?.id == ""
    fun isFragranceLow(): Boolean {
        return if (FeatureFlags.Remote.getLowFragranceExperimentVariant != LowFragranceExperiment.CONTROL) {
            // The limit is converted from hours to seconds, so 10 h gives 36000, and the
            // comparison is strictly greater.
            wearingTime > LowFragranceExperimentConfig.FRAGRANCE_LOW_RANGE.hours.toDuration(DurationUnit.HOURS).inWholeSeconds
        } else {
            // A stored flag wins whenever present; only null falls back to the threshold.
            isFragranceLowFlag ?: isOverWearingThreshold(wearingTime)
        }
    }

    fun isFragranceOutOfRange(): Boolean {
        return if (FeatureFlags.Remote.getLowFragranceExperimentVariant != LowFragranceExperiment.CONTROL) {
            wearingTime > LowFragranceExperimentConfig.FRAGRANCE_OUT_RANGE.hours.toDuration(DurationUnit.HOURS).inWholeSeconds
        } else {
            // The control variant never reports out of range.
            false
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(rawFragranceCode)
            writeString(fragranceCode)
            writeLong(wearingTime)
            writeParcelable(fragrance, flags)
            writeLong(refilled)
            writeLong(activatedAt)
            writeInt(if (isSmartVial) 1 else 0)
            writeString(vialId)
            // Nullable flag: a presence marker (1) precedes the value; null is written as a single 0
            writeInt(isFragranceLowFlag?.let {
                writeInt(1)
                if (it) 1 else 0
            } ?: 0)
            writeString(infoMessage)
        }
    }

    companion object {
        @Deprecated("")
        fun isOverWearingThreshold(wearingTime: Long): Boolean {
            val low = DeviceConfig.CONFIG_WEARING_TIME_THRESHOLD.low
            val wearingHours = wearingTime.toDuration(DurationUnit.SECONDS).inWholeHours
            // A `low` of -1 disables the check. Hours are truncated, so 7199 s counts as 1 hour.
            return low != -1 && wearingHours > low
        }

        /**
         * Default bay whose fragrance is set to the unset marker.
         */
        val empty = HomeDiffuserBay(
            fragrance = BayImage.UNSET_FRAGRANCE,
        )

        @JvmField
        val CREATOR: Parcelable.Creator<HomeDiffuserBay> = object : Parcelable.Creator<HomeDiffuserBay> {
            override fun createFromParcel(parcel: Parcel): HomeDiffuserBay {
                return HomeDiffuserBay(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readParcelable(HomeDiffuserBay::class.java.classLoader),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readString(),
                )
            }

            override fun newArray(size: Int): Array<HomeDiffuserBay?> = arrayOfNulls(size)
        }
    }
}
