/*
 * Converts REST schedule responses into local entities. The nightlight becomes light settings with
 * its color converted to a color int. The template response becomes a ScheduleTemplate.
 */
@file:JvmName("ScheduleTemplateKt")

package com.daldevio.datasources.entity

import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.toColorInt
import com.daldevio.base.utility.toEmojiString
import com.daldevio.datasources.entity.diffuser.DeviceScheduleTimeEntity
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.rest.services.schedules.ScheduleNightlightEntity
import com.daldevio.rest.services.schedules.ScheduleTemplateResponseEntity

fun ScheduleNightlightEntity.asDiffuserLightSettings(): DiffuserLightSettings {
    return DiffuserLightSettings(
        color = this.color.toColorInt(),
        brightness = this.brightness,
        isActive = this.active
    )
}

fun ScheduleTemplateResponseEntity.asScheduleTemplate(): ScheduleTemplate {
    // Start and end are split into two-character chunks, so "0730" gives hours 7 and minutes 30. A
    // string of two characters or fewer has no second chunk, and indexing it throws.
    val onTime = this.start.chunked(2)
    val offTime = this.end.chunked(2)
    return ScheduleTemplate(
        lightSettings = nightlight.asDiffuserLightSettings(),
        startTime = DeviceScheduleTimeEntity(
            hours = onTime[0].toInt(),
            minutes = onTime[1].toInt()
        ),
        endTime = DeviceScheduleTimeEntity(
            hours = offTime[0].toInt(),
            minutes = offTime[1].toInt()
        ),
        days = this.days.mapIndexedNotNull { index, value ->
            when (value) {
                1 -> index
                else -> null
            }
        },
        fragranceIntensity = FragranceIntensity.fromRaw(intensity),
        name = name.toEmojiString(),
        imageUrl = this.imageURL
    )
}
