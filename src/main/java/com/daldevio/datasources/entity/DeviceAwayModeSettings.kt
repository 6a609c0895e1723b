/*
 * Holds whether away mode is active and the timestamp of the event behind that state. It gives
 * value equality over both fields and Parcelable support, so it can be passed between components.
 * AwayModeCreator reads the two values back in the order writeToParcel writes them.
 */
package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable

class DeviceAwayModeSettings(
    val isActive: Boolean,
    private val eventTimestamp: Long
    ) : Parcelable {
    /**
     * A timestamp of 0 counts as no timestamp having been recorded.
     */
    fun hasTimestamp(): Boolean = eventTimestamp != 0L

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceAwayModeSettings) return false

        if (isActive != other.isActive) return false
        if (eventTimestamp != other.eventTimestamp) return false

        return true
    }

    /**
     * Combines the same two fields that equals compares, so equal settings hash equally.
     */
    override fun hashCode(): Int {
        var result = if (isActive) 1 else 0
        result = 31 * result + eventTimestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "DeviceAwayModeSettings(" +
                "isActive=$isActive, " +
                "eventTimestamp=$eventTimestamp)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The flag goes out as 1 or 0, and the creator treats any nonzero int as true.
        out.writeInt(if (isActive) 1 else 0)
        out.writeLong(eventTimestamp)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceAwayModeSettings> = AwayModeCreator()
    }

    class AwayModeCreator : Parcelable.Creator<DeviceAwayModeSettings> {
        override fun createFromParcel(parcel: Parcel): DeviceAwayModeSettings {
            return DeviceAwayModeSettings(
                isActive = parcel.readInt() != 0,
                eventTimestamp = parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<DeviceAwayModeSettings?> {
            return arrayOfNulls(size)
        }
    }
}
