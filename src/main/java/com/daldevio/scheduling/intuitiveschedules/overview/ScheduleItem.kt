/*
 * Pairs a diffuser schedule with a loading flag as one Parcelable for bundles; isEnabled only
 * reads through to the schedule.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import android.os.Parcelable
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import kotlinx.parcelize.Parcelize

@Parcelize
data class ScheduleItem(
        val scheduleEntity: DiffuserSchedule,
        val isLoading: Boolean = false
) : Parcelable {
    val isEnabled get() = scheduleEntity.isEnabled
}
