/*
 * Pairs an integer id with a schedule day as a Parcelable value for bundles.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import android.os.Parcelable
import com.daldevio.datasources.utility.DeviceScheduleDaysEnum
import kotlinx.parcelize.Parcelize

@Parcelize
data class SchedulesCalendarDay(val id: Int, val day: DeviceScheduleDaysEnum) : Parcelable
