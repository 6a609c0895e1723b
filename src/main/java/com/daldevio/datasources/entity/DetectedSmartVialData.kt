/*
 * Carries a vial's device, room, bay and fragrance details and lets them pass between Android
 * components as a Parcelable. The companion's from builds an instance from a HomeDiffuserBay. The
 * Parcel constructor rebuilds an instance by reading values back by position, so it and
 * writeToParcel must keep the same field order. CREATOR hands the Parcel constructor to Android
 * when it unmarshals the object.
 */
package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Immutable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay

@Immutable
data class DetectedSmartVialData(
    val deviceId: String,
    val roomName: EmojiString,
    val bayType: DiffuserBayType,
    val fragranceCode: String?,
    val fragranceName: String?,
    val vialId: String,
    val vialUrl: String?,
    val fragranceExpectedLifeHours: Long?,
    val fragranceWearingTime: Long?,
    val deviceType: DiffuserModel? = null
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them. deviceId, roomName, bayType and vialId
     * are asserted with !!, so a null read for any of them throws NullPointerException. Each
     * nullable Long is preceded by an int flag, where 0 means null and no long follows.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(DetectedSmartVialData::class.java.classLoader)!!,
        parcel.readParcelable(DetectedSmartVialData::class.java.classLoader)!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readParcelable(DetectedSmartVialData::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceId)
        parcel.writeParcelable(roomName, flags)
        parcel.writeParcelable(bayType, flags)
        parcel.writeString(fragranceCode)
        parcel.writeString(fragranceName)
        parcel.writeString(vialId)
        parcel.writeString(vialUrl)
        // Parcel has no nullable long, so a presence flag goes first. For example, 12L is written
        // as 1 then 12, while null is written as 0 alone, matching the constructor's reads.
        if (fragranceExpectedLifeHours != null) {
            parcel.writeInt(1)
            parcel.writeLong(fragranceExpectedLifeHours)
        } else {
            parcel.writeInt(0)
        }
        if (fragranceWearingTime != null) {
            parcel.writeInt(1)
            parcel.writeLong(fragranceWearingTime)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeParcelable(deviceType, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DetectedSmartVialData> {
            override fun createFromParcel(parcel: Parcel): DetectedSmartVialData {
                return DetectedSmartVialData(parcel)
            }

            override fun newArray(size: Int): Array<DetectedSmartVialData?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Takes the name, vial URL and expected life hours from the bay's fragrance when one is
         * present, and null otherwise; expectedLifeHours is widened to Long. vialId is required,
         * so a bay whose vialId is null throws NullPointerException here.
         */
        fun from(
            deviceId: String,
            roomName: EmojiString,
            bayType: DiffuserBayType,
            bayEntity: HomeDiffuserBay,
            deviceType: DiffuserModel? = null,
        ): DetectedSmartVialData {
            return DetectedSmartVialData(
                deviceId = deviceId,
                roomName = roomName,
                bayType = bayType,
                fragranceCode = bayEntity.fragranceCode,
                fragranceName = bayEntity.fragrance?.name,
                vialId = bayEntity.vialId!!,
                vialUrl = bayEntity.fragrance?.vialUrl,
                fragranceExpectedLifeHours = bayEntity.fragrance?.expectedLifeHours?.toLong(),
                fragranceWearingTime = bayEntity.wearingTime,
                deviceType = deviceType
            )
        }
    }
}
