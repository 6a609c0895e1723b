/*
 * Lists the seven week days, Sunday first, each with string resource ids for its short, long and
 * full label. Each day is parceled as its ordinal alone, and the companion adds a Parcel creator
 * and ordinal lists for common day groups.
 */
package com.daldevio.datasources.utility

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.datasources.R

enum class DeviceScheduleDaysEnum(
    val shortForm: Int,
    val longForm: Int,
    val fullForm: Int
) : Parcelable {
    /**
     * Ordinals run from 0 for Sunday to 6 for Saturday, and parceling and the lists below depend
     * on this order.
     */
    SUNDAY(R.string.fragment_schedule_setup_days_sunday_short, R.string.fragment_schedule_setup_days_sunday_long, R.string.fragment_schedule_setup_days_sunday_full),
    MONDAY(R.string.fragment_schedule_setup_days_monday_short, R.string.fragment_schedule_setup_days_monday_long, R.string.fragment_schedule_setup_days_monday_full),
    TUESDAY(R.string.fragment_schedule_setup_days_tuesday_short, R.string.fragment_schedule_setup_days_tuesday_long, R.string.fragment_schedule_setup_days_tuesday_full),
    WEDNESDAY(R.string.fragment_schedule_setup_days_wednesday_short, R.string.fragment_schedule_setup_days_wednesday_long, R.string.fragment_schedule_setup_days_wednesday_full),
    THURSDAY(R.string.fragment_schedule_setup_days_thursday_short, R.string.fragment_schedule_setup_days_thursday_long, R.string.fragment_schedule_setup_days_thursday_full),
    FRIDAY(R.string.fragment_schedule_setup_days_friday_short, R.string.fragment_schedule_setup_days_friday_long, R.string.fragment_schedule_setup_days_friday_full),
    SATURDAY(R.string.fragment_schedule_setup_days_saturday_short, R.string.fragment_schedule_setup_days_saturday_long, R.string.fragment_schedule_setup_days_saturday_full);

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // FRIDAY, for example, is written as 5.
        dest.writeInt(ordinal)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceScheduleDaysEnum> {
            // Looks up the stored ordinal in values(), so a number outside 0..6 throws.
            override fun createFromParcel(source: Parcel) = values()[source.readInt()]
            override fun newArray(size: Int) = arrayOfNulls<DeviceScheduleDaysEnum>(size)
        }

        /**
         * Holds ordinals, not constants, so here it is 0 and 6.
         */
        val WEEKENDS: List<Int> = listOf(SUNDAY.ordinal, SATURDAY.ordinal)
        val WEEKDAYS: List<Int> = listOf(MONDAY.ordinal, TUESDAY.ordinal, WEDNESDAY.ordinal, THURSDAY.ordinal, FRIDAY.ordinal)
        /**
         * Holds all ordinals in order, 0 through 6.
         */
        val EVERYDAY: List<Int> = values().map { it.ordinal }
    }
}
