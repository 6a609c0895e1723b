/*
 * Wraps a raw OTA status string and an optional progress value and makes them Parcelable. status
 * is recomputed on each read by a case-insensitive match against each OtaStatusEnum shadowName, so
 * "progress" resolves to PROGRESS and unmatched text falls back to UNKNOWN. The parcel layout is
 * the string, then a 0/1 flag, then the progress int only when present.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable

data class OtaStatusData(
    private val statusRaw: String,
    val progress: Int?,
) : Parcelable {
    val status: OtaStatusEnum
        get() = try {
            OtaStatusEnum.entries.firstOrNull {
                it.shadowName.equals(statusRaw, ignoreCase = true)
            } ?: OtaStatusEnum.UNKNOWN
        } catch (e: IllegalArgumentException) {
            OtaStatusEnum.UNKNOWN
        }

    /**
     * Unlike status, this flag is computed once at construction and is true only for START or
     * PROGRESS.
     */
    val isOtaInProgress: Boolean =
        ((status == OtaStatusEnum.PROGRESS) || status == OtaStatusEnum.START)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(statusRaw)
        if (progress == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(progress)
        }
    }

    constructor(parcel: Parcel) : this(
        statusRaw = parcel.readString()!!,
        progress = if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OtaStatusData> {
            override fun createFromParcel(parcel: Parcel): OtaStatusData {
                return OtaStatusData(parcel)
            }

            override fun newArray(size: Int): Array<OtaStatusData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
