/*
 * Describes a preset diffuser schedule: optional light settings, start and end times, days and
 * fragrance intensity, plus a display name and image link.
 */
package com.daldevio.datasources.entity

import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.diffuser.DeviceScheduleTimeEntity
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings

data class ScheduleTemplate(
    val lightSettings: DiffuserLightSettings?,
    val startTime: DeviceScheduleTimeEntity? = null,
    val endTime: DeviceScheduleTimeEntity? = null,
    val days: List<Int>?,
    val fragranceIntensity: FragranceIntensity?,
    val name: EmojiString,
    val imageUrl: String
)
