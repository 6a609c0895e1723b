/*
 * Describes one device bay: its raw and resolved fragrance codes, wear and refill counters,
 * smart-vial details and the attached fragrance. The bay is Parcelable, with the optional
 * fragrance written inline behind a presence flag.
 */
package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.utility.CONFIG_WEARING_TIME_THRESHOLD

data class DeviceBayEntity(
    val rawFragranceCode: String? = null,
    val fragranceCode: String? = null,
    val wearingTime: Long = 0,
    var fragrance: DataFragranceEntity? = null,
    val refilled: Long = 0,
    val activatedAt: Long = 0,
    val isSmartVial: Boolean = false,
    val vialId: String? = null
) : Parcelable {

    /**
     * Uses integer division by 3600, so 7199 gives 1 and 7200 gives 2. A threshold low of -1 turns
     * the check off; otherwise the result must be strictly above the threshold.
     */
    fun isOverWearingThreshold(): Boolean {
        val currentWearingTine = wearingTime / 3600
        return with(CONFIG_WEARING_TIME_THRESHOLD.low) {
            this != -1 && currentWearingTine > this
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(rawFragranceCode)
        out.writeString(fragranceCode)
        out.writeLong(wearingTime)
        // A 0/1 presence flag comes before the fragrance, whose fields are written straight into
        // this parcel without a class header. BayCreator must therefore read the flag and call
        // DataFragranceEntity.CREATOR at the same position.
        if (fragrance == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            fragrance!!.writeToParcel(out, flags)
        }
        out.writeLong(refilled)
        out.writeLong(activatedAt)
        out.writeInt(if (isSmartVial) 1 else 0)
        out.writeString(vialId)
    }

    /**
     * emptyBay is one shared instance whose fragrance is the shared DataFragranceEntity.emptyBay,
     * so reassigning its fragrance affects every caller.
     */
    companion object {
        private val EMPTY_BAY =
            DeviceBayEntity(
                fragrance = DataFragranceEntity.emptyBay
            )

        @JvmField
        val CREATOR: Parcelable.Creator<DeviceBayEntity> = BayCreator()

        val emptyBay: DeviceBayEntity
            get() = EMPTY_BAY
    }

    class BayCreator : Parcelable.Creator<DeviceBayEntity> {
        override fun createFromParcel(parcel: Parcel): DeviceBayEntity {
            val rawFragranceCode = parcel.readString()
            val fragranceCode = parcel.readString()
            val wearingTime = parcel.readLong()
            val fragrance =
                if (parcel.readInt() == 0) null else DataFragranceEntity.CREATOR.createFromParcel(parcel)
            val refilled = parcel.readLong()
            val activatedAt = parcel.readLong()
            val isSmartVial = parcel.readInt() != 0
            val vialId = parcel.readString()
            return DeviceBayEntity(
                rawFragranceCode,
                fragranceCode,
                wearingTime,
                fragrance,
                refilled,
                activatedAt,
                isSmartVial,
                vialId
            )
        }

        override fun newArray(size: Int): Array<DeviceBayEntity?> {
            return arrayOfNulls(size)
        }
    }
}
