/*
 * Holds an over-the-air update state as a raw status string, an optional percent and an
 * update-available flag. The raw string is resolved to an OtaStatus by a case-insensitive
 * shadowName match. Parceling writes the status, a presence int with the percent when there is
 * one, and the flag as 0 or 1, and OtaEntityCreator reads them in the same order.
 */
package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.datasources.entity.diffuser.OtaStatusEnum as OtaStatus

data class OtaEntity(
    val statusRaw: String,
    val percent: Int?,
    val updateAvailable: Boolean = false
) : Parcelable {

    /**
     * The first constant whose shadowName equals statusRaw, ignoring case, wins, and no match
     * falls back to UNKNOWN.
     */
    fun getStatus(): OtaStatus = try {
        OtaStatus.values().find { it.shadowName.equals(statusRaw, ignoreCase = true) } ?: OtaStatus.UNKNOWN
    } catch (e: IllegalArgumentException) {
        OtaStatus.UNKNOWN
    }

    /**
     * The value is computed once, at construction, and is true only for PROGRESS or START.
     */
    val isInProgress: Boolean =
        (getStatus() == OtaStatus.PROGRESS || getStatus() == OtaStatus.START)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(statusRaw)
            // presence flag, then the value itself
            if (percent == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(percent)
            }
            writeInt(if (updateAvailable) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<OtaEntity> = OtaEntityCreator()

    }

    class OtaEntityCreator : Parcelable.Creator<OtaEntity> {
        override fun createFromParcel(dest: Parcel): OtaEntity {
            with(dest) {
                val status = readString()
                // A leading 0 means null and no value follows. Otherwise the next int is the
                // percent: ints 1 then 42 give 42.
                val percent: Int? = if (readInt() == 0) null else readInt()
                // The final int becomes updateAvailable, and any nonzero value reads as true.
                return OtaEntity(
                    status!!,
                    percent,
                    readInt() != 0
                )
            }
        }

        override fun newArray(size: Int): Array<OtaEntity?> {
            return arrayOfNulls(size)
        }
    }
}
