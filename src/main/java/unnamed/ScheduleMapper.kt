/*
 * Converts schedule entities from the REST layer into domain objects: a nightlight entity becomes
 * LightSettings, and a template response becomes a ScheduleTemplate with parsed times, selected
 * day indexes, intensity and name.
 */
package unnamed

import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.toColorInt
import com.daldevio.base.utility.toEmojiString
import com.daldevio.rest.services.schedules.ScheduleNightlightEntity
import com.daldevio.rest.services.schedules.ScheduleTemplateResponseEntity

fun ScheduleNightlightEntity.toNightlight(): LightSettings {
    return LightSettings(
        active = active,
        color = color.toColorInt(),
        brightness = brightness
    )
}


fun ScheduleTemplateResponseEntity.toSchedule(): ScheduleTemplate {

    // Times are split into two-character chunks, so "0730" gives hours 7 and minutes 30; a string
    // of two characters or fewer makes the [1] lookup throw, and non-digits make toInt throw.
    val start = start.chunked(2)
    val end = end.chunked(2)

    return ScheduleTemplate(
        nightlightSettings = nightlight.toNightlight(),
        startTime = DeviceScheduleTimeEntity(
            hours = start[0].toInt(),
            minutes = start[1].toInt()
        ),
        endTime = DeviceScheduleTimeEntity(
            hours = end[0].toInt(),
            minutes = end[1].toInt()
        ),
        selectedDays = days.mapIndexedNotNull { index, it ->
            if (it == 1) index else null
        },
        fragranceIntensity = FragranceIntensity.fromRaw(intensity),
        composition = name.toEmojiString(),
        imageURL = imageURL
    )
}
