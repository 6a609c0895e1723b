/*
 * Models one bay of a home diffuser: its fragrance, how long it has been worn and since when, vial
 * details, and its low or out status. It also flattens all of this into an Android Parcel.
 * writeToParcel and CREATOR handle the fields in the same order, with the nested fragrance and
 * remaining objects prefixed by a 0/1 presence int. The derived members work from these fields:
 * isFragranceLow chooses a source by a remote feature flag, and getWearingTimeSinceLastActivation
 * adds elapsed wall-clock seconds. dataStatus and isVialIdAutoDetected interpret the stored
 * message and vial id.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.CONFIG_WEARING_TIME_THRESHOLD
import com.daldevio.datasources.entity.DataFragranceEntity
import java.util.UUID
import kotlin.time.DurationUnit
import kotlin.time.toDuration

data class HomeDiffuserBay(
    var rawFragranceCode: String? = null,
    val fragranceCode: String? = null,
    val wearingTime: Long = 0, // time fragrance has been used, in seconds
    var fragrance: DataFragranceEntity? = null,
    val fragranceRemaining: FragranceRemaining? = null,
    val refilled: Long = 0,
    val activatedAt: Long = 0, // time fragrance has been activated, in seconds
    val isSmartVial: Boolean = false,
    val vialId: String? = null,
    val isFragranceLowFlag: Boolean? = null,
    private val infoMessage: String? = null, // source of dataStatus
    val isFragranceOut: Boolean = false,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomeDiffuserBay> = object : Parcelable.Creator<HomeDiffuserBay> {
            // Argument order here is the read order, because each read call consumes the next
            // value. Reordering a field, or adding one on only one side, shifts every later read.
            override fun createFromParcel(parcel: Parcel) = HomeDiffuserBay(
                rawFragranceCode = parcel.readString(),
                fragranceCode = parcel.readString(),
                wearingTime = parcel.readLong(),
                fragrance = if (parcel.readInt() != 0) DataFragranceEntity.CREATOR.createFromParcel(parcel) else null,
                fragranceRemaining = if (parcel.readInt() != 0) FragranceRemaining.CREATOR.createFromParcel(parcel) else null,
                refilled = parcel.readLong(),
                activatedAt = parcel.readLong(),
                isSmartVial = parcel.readInt() != 0,
                vialId = parcel.readString(),
                isFragranceLowFlag = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                infoMessage = parcel.readString(),
                isFragranceOut = parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<HomeDiffuserBay?> = arrayOfNulls(size)
        }

        @JvmStatic
        val UNSET_BAY = HomeDiffuserBay(fragrance = DataFragranceEntity.UNSET_FRAGRANCE)

        @Deprecated("Receive from the diffuser")
        fun calculateLowFragrance(wearingTime: Long) = with(CONFIG_WEARING_TIME_THRESHOLD) {
            val wearingTimeDuration = wearingTime.toDuration(DurationUnit.SECONDS)
            // A low of -1 always gives false. Otherwise the result is true only when wearing time
            // strictly exceeds low: with low 3600, a wearingTime of 3601 gives true and 3600 gives
            // false.
            low != -1 && wearingTimeDuration.inWholeSeconds > low
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(rawFragranceCode)
        dest.writeString(fragranceCode)
        dest.writeLong(wearingTime)
        fragrance.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                it.writeToParcel(dest, flags)
            }
        }
        fragranceRemaining.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                it.writeToParcel(dest, flags)
            }
        }
        dest.writeLong(refilled)
        dest.writeLong(activatedAt)
        dest.writeInt(if (isSmartVial) 1 else 0)
        dest.writeString(vialId)
        isFragranceLowFlag.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(if (it) 1 else 0)
            }
        }
        dest.writeString(infoMessage)
        dest.writeInt(if (isFragranceOut) 1 else 0)
    }

    val dataStatus get() = BayDataStatus.fromMessage(infoMessage)

    /**
     * A missing fragrance and a fragrance with an empty id both count as empty.
     */
    fun isEmpty(): Boolean = fragrance == null || fragrance?.id == ""

    /**
     * Returns if the fragrance is low, using the remaining info when the percentage remaining flag is on, else the diffuser flag or the calculated value
     */
    val isFragranceLow: Boolean
        get() = if (FeatureFlags.Remote.isPercentageRemainingRudimentaryEnabled()) {
            // The remaining-info flag is used first, then the diffuser's flag, and the
            // wearing-time threshold only when both are null.
            fragranceRemaining?.lowFragrance ?: isFragranceLowFlag ?: calculateLowFragrance(wearingTime)
        } else {
            isFragranceLowFlag ?: calculateLowFragrance(wearingTime)
        }

    /**
     * Adds to wearingTime the seconds passed since activatedAt
     */
    fun getWearingTimeSinceLastActivation(): Long {
        // No activation time: return the wearing time as received
        return if (activatedAt == 0L) {
            wearingTime
        } else { // Wearing time has been: Wearing time got at the beginning + how much time has passed since activation till now
            // activatedAt is compared against epoch seconds, so current millis are divided by 1000
            // first. For example, wearingTime 100, activatedAt 1000 and now 1500 s give 600.
            wearingTime + (System.currentTimeMillis() / 1000 - activatedAt)
        }
    }

    /**
     * A null or empty id short-circuits to false before any parsing. Only an id that
     * UUID.fromString rejects with IllegalArgumentException yields true.
     */
    val isVialIdAutoDetected: Boolean get() = !vialId.isNullOrEmpty() && try { // Not autodetected if vialId is already a UUID
        UUID.fromString(vialId)
        false
    } catch (e: IllegalArgumentException) {
        true
    }
}
