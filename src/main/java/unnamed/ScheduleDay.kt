/*
 * Lists the seven days, Sunday first, each with short, long and full string resources, and parcels
 * a day as its ordinal. The companion builds lists of ordinals for weekends, weekdays and every
 * day, so code that stores days as integers can compare against them.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes

enum class ScheduleDay(@StringRes val shortForm: Int, @StringRes val longForm: Int, @StringRes val fullForm: Int): Parcelable {
    SUNDAY(
        R.string.fragment_schedule_setup_days_sunday_short,
        R.string.fragment_schedule_setup_days_sunday_long,
        R.string.fragment_schedule_setup_days_sunday_full,
    ),
    MONDAY(
        R.string.fragment_schedule_setup_days_monday_short,
        R.string.fragment_schedule_setup_days_monday_long,
        R.string.fragment_schedule_setup_days_monday_full,
    ),
    TUESDAY(
        R.string.fragment_schedule_setup_days_tuesday_short,
        R.string.fragment_schedule_setup_days_tuesday_long,
        R.string.fragment_schedule_setup_days_tuesday_full,
    ),
    WEDNESDAY(
        R.string.fragment_schedule_setup_days_wednesday_short,
        R.string.fragment_schedule_setup_days_wednesday_long,
        R.string.fragment_schedule_setup_days_wednesday_full,
    ),
    THURSDAY(
        R.string.fragment_schedule_setup_days_thursday_short,
        R.string.fragment_schedule_setup_days_thursday_long,
        R.string.fragment_schedule_setup_days_thursday_full,
    ),
    FRIDAY(
        R.string.fragment_schedule_setup_days_friday_short,
        R.string.fragment_schedule_setup_days_friday_long,
        R.string.fragment_schedule_setup_days_friday_full,
    ),
    SATURDAY(
        R.string.fragment_schedule_setup_days_saturday_short,
        R.string.fragment_schedule_setup_days_saturday_long,
        R.string.fragment_schedule_setup_days_saturday_full,
    );

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScheduleDay> = object : Parcelable.Creator<ScheduleDay> {
            override fun createFromParcel(source: Parcel): ScheduleDay {
                // This indexes values() by the ordinal that writeToParcel wrote, so the constant
                // order must match between write and read. An out-of-range int throws
                // ArrayIndexOutOfBoundsException.
                return values()[source.readInt()]
            }
            override fun newArray(size: Int): Array<ScheduleDay?> {
                return arrayOfNulls(size)
            }
        }
        /**
         * Holds ordinals, not constants: SUNDAY is 0 and SATURDAY is 6, which gives [0, 6].
         */
        val WEEKENDS = listOf(SUNDAY.ordinal, SATURDAY.ordinal)
        val WEEKDAYS = listOf(MONDAY.ordinal, TUESDAY.ordinal, WEDNESDAY.ordinal, THURSDAY.ordinal, FRIDAY.ordinal)
        /**
         * Ordinals 0 through 6 in declaration order.
         */
        val EVERYDAY = values().map { it.ordinal }
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the ordinal is written, and the string resource ids come back from the constant.
        dest.writeInt(ordinal)
    }
}
