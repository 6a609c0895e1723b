package com.daldevio.scheduling.intuitiveschedules

import android.os.Parcelable
import com.daldevio.base.entities.DeviceBayType
import kotlinx.parcelize.Parcelize

/**
 * Parcelable so it can travel in a Bundle; both flags default to false.
 */
@Parcelize
data class SchedulesMainFragmentArgs(
    val deviceId: String, val preselectedBayType: DeviceBayType,
    val isOnboarding: Boolean = false, val isResettingDiffuser: Boolean = false
) : Parcelable
