/*
 * Defines three preset timer shortcuts, each pairing a label string resource with picker data, and
 * makes the enum parcelable by writing its constant name and restoring it through valueOf.
 */
package com.daldevio.devicecontrol.timer

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.R

enum class TimeShortcutButtonType(val textRes: Int, val timePickerData: TimerTimePickerData): Parcelable {
    ONE_HOUR(R.string.dialog_timer_shortcut_button_one, TimerTimePickerData(1,0)),
    TWO_HOURS(R.string.dialog_timer_shortcut_button_two, TimerTimePickerData(2,0)),
    FOUR_HOURS(R.string.dialog_timer_shortcut_button_four, TimerTimePickerData(4,0));

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimeShortcutButtonType> = ParcelCreator()
    }

    override fun describeContents(): Int { return 0 }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }
    class ParcelCreator : Parcelable.Creator<TimeShortcutButtonType> {
        /**
         * Reverses writeToParcel: a null string throws at !!, and an unknown name makes valueOf
         * throw.
         */
        override fun createFromParcel(source: Parcel) = valueOf(source.readString()!!)
        override fun newArray(size: Int): Array<TimeShortcutButtonType?> = arrayOfNulls(size)
    }
}
