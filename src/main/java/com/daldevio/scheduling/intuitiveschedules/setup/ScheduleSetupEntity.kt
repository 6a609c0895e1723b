/*
 * Holds a diffuser schedule while it is being set up, and converts it to and from the
 * DiffuserSchedule used for device data. A Builder collects fields through chained setters, and
 * build turns them into the immutable entity. toDiffuserSchedule turns its LocalTime values into
 * device schedule times, and toScheduleSetupEntity turns them back. An existing schedule can
 * therefore be loaded, edited through copy and converted again for saving.
 */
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

    /**
     * Defaults run 06:00 to 18:00 at medium intensity with no days or name, so a fresh build is
     * not valid.
     */
    data class Builder(
        val bayType: DiffuserBayType,
        var scheduleName: EmojiString? = null,
        var days: List<Int> = emptyList(),
        var startTime: LocalTime = LocalTime.of(6, 0),
        var endTime: LocalTime = LocalTime.of(18, 0),
        var lightSettings: DiffuserLightSettings = DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS,
        var fragranceIntensity: FragranceIntensity = FragranceIntensity.MEDIUM,
        var disabledUntil: Long = 0L,
        var scheduleId: String? = null
    ) {

        /**
         * Maps each builder field onto the entity; isAutoAlternateSchedule is not passed, so a
         * built entity always has it false.
         */
        fun build(): ScheduleSetupEntity {
            return ScheduleSetupEntity(
                bayType = bayType,
                days = days,
                startTime = startTime,
                endTime = endTime,
                lightSettings = lightSettings,
                intensity = fragranceIntensity,
                disabledUntil = disabledUntil,
                name = scheduleName,
                scheduleId = scheduleId
            )
        }

        /**
         * Each setter changes this builder and returns it so that calls chain, e.g.
         * Builder(bay).days(listOf(1, 3)).startTime(t).build(); days are stored as given, with no
         * check of the 0 to 6 range.
         */
        fun days(days: List<Int>) = apply { this.days = days }

        fun disabledUntil(disabledUntil: Long) = apply { this.disabledUntil = disabledUntil }

        fun endTime(endTime: LocalTime) = apply { this.endTime = endTime }

        fun fragranceIntensity(fragranceIntensity: FragranceIntensity) =
            apply { this.fragranceIntensity = fragranceIntensity }

        fun lightSettings(lightSettings: DiffuserLightSettings) = apply { this.lightSettings = lightSettings }

        /**
         * Takes a non-null id, and scheduleName likewise takes a non-null name, so these setters
         * cannot clear either back to null; only assigning the var itself can.
         */
        fun scheduleId(scheduleId: String) = apply { this.scheduleId = scheduleId }

        fun scheduleName(scheduleName: EmojiString) = apply { this.scheduleName = scheduleName }

        fun startTime(startTime: LocalTime) = apply { this.startTime = startTime }
    }
}

/**
 * Every field but isAutoAlternateSchedule is passed on; start and end times go through
 * asDeviceScheduleTimeEntity.
 */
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

/**
 * A null days argument falls back to the schedule's own days, so toScheduleSetupEntity(null) and
 * toScheduleSetupEntity() give the same days; an explicit null name stays null, since name has no
 * such fallback, and isAutoAlternateSchedule takes its default of false.
 */
fun DiffuserSchedule.toScheduleSetupEntity(
    days: List<Int>? = this.days,
    name: EmojiString? = scheduleName,
): ScheduleSetupEntity = ScheduleSetupEntity(
    scheduleId = scheduleId,
    name = name,
    days = days ?: this.days,
    startTime = startTime.asLocalTime(),
    endTime = endTime.asLocalTime(),
    intensity = fragranceIntensity,
    lightSettings = lightSettings,
    bayType = bayType,
    disabledUntil = disabledUntil,
)

/** The same schedule on other days under another name and id (a day split off in the calendar). */
fun DiffuserSchedule.toScheduleSetupEntityWithId(days: List<Int>, name: EmojiString, scheduleId: String): ScheduleSetupEntity =
    toScheduleSetupEntity(days, name).copy(scheduleId = scheduleId)
