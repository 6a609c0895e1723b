package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.scheduling.common.utility.asDeviceScheduleTimeEntity
import java.time.LocalTime

/**
 * The schedule being set up; days are 0 (Sunday) to 6, as in DiffuserSchedule.
 */
data class ScheduleSetupEntity(
    val scheduleId: String? = null,
    val name: EmojiString? = null,
    val days: List<Int> = emptyList(),
    val startTime: LocalTime,
    val endTime: LocalTime,
    val intensity: FragranceIntensity,
    val lightSettings: DiffuserLightSettings,
    val bayType: DiffuserBayType,
    val disabledUntil: Long = 0,
    val isAutoAlternateSchedule: Boolean = false,
) {
    /** Savable once it has a day and a visible name. */
    val isValid: Boolean
        get() = days.isNotEmpty() && !name?.value.isNullOrBlank()

    /** The light section is the advanced part of the set-up. */
    val hasAdvanceContent: Boolean
        get() = lightSettings.isActive
}

fun ScheduleSetupEntity.toDiffuserSchedule(): DiffuserSchedule = DiffuserSchedule(
    scheduleId = scheduleId,
    startTime = startTime.asDeviceScheduleTimeEntity(),
    endTime = endTime.asDeviceScheduleTimeEntity(),
    days = days,
    fragranceIntensity = intensity,
    lightSettings = lightSettings,
    bayType = bayType,
    disabledUntil = disabledUntil,
    scheduleName = name,
)

fun DiffuserSchedule.toScheduleSetupEntity(days: List<Int> = this.days): ScheduleSetupEntity = ScheduleSetupEntity(
    scheduleId = scheduleId,
    name = scheduleName,
    days = days,
    startTime = startTime.asLocalTime(),
    endTime = endTime.asLocalTime(),
    intensity = fragranceIntensity,
    lightSettings = lightSettings,
    bayType = bayType,
    disabledUntil = disabledUntil,
)
