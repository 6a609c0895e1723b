/*
 * Groups the values of a schedule template: optional light settings, start and end times, days and
 * intensity, plus a required name and image URL.
 */
package unnamed

import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.EmojiString

data class ScheduleTemplate(
    val lightSettings: LightSettings?,
    val startTime: DeviceScheduleTimeEntity?,
    val endTime: DeviceScheduleTimeEntity?,
    val days: List<Int>?,
    val fragranceIntensity: FragranceIntensity?,
    val name: EmojiString,
    val imageUrl: String
)
