package com.daldevio.scheduling.intuitiveschedules

import android.os.Parcelable
import com.daldevio.base.entities.DiffuserBayType
import kotlinx.parcelize.Parcelize

/**
 * Parcelable so it can travel in a Bundle; the flags default to false.
 */
@Parcelize
data class SchedulesMainFragmentArgs(
    val deviceId: String, val preselectedBayType: DiffuserBayType?,
    val isOnboarding: Boolean = false, val isResettingDiffuser: Boolean = false,
    val skipScheduleOverview: Boolean = false
) : Parcelable
