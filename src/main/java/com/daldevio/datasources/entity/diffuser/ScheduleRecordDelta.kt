/*
 * Carries a device id, an optional schedule and an event type through a Parcel; writeToParcel and
 * createFromParcel must handle the fields in the same order: id, flag, schedule, type name.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable

import com.daldevio.websocket.entity.EventTypeEnum

data class ScheduleRecordDelta(
    val deviceId: String,
    val schedule: DiffuserSchedule?,
    val updateType: EventTypeEnum
): Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceId)
        // A 0 or 1 int says whether schedule data follows, and createFromParcel reads this flag
        // before reading any schedule.
        if (schedule == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            schedule.writeToParcel(dest, flags)
        }

        // The enum is stored by name, so valueOf throws if a parcel holds a name the enum lacks.
        dest.writeString(updateType.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScheduleRecordDelta> {
            override fun createFromParcel(parcel: Parcel): ScheduleRecordDelta {
                return ScheduleRecordDelta(
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else DiffuserSchedule.CREATOR.createFromParcel(parcel),
                    EventTypeEnum.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<ScheduleRecordDelta>(size)
        }
    }
}
