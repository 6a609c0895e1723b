/*
 * Holds the settings of one diffuser schedule, with a mutable builder that assembles them step by
 * step. The builder starts from defaults: 06:00 to 18:00, nightlight light defaults, medium
 * intensity, no days, no name and disabledUntil 0. Setters return the builder so calls chain, and
 * build copies the current fields into an immutable entity.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.EmojiString
import java.time.LocalTime

internal data class ScheduleSetupEntity(
    val bayType: DiffuserBayType,
    val days: List<DayOfWeek>,
    val startTime: LocalTime,
    val endTime: LocalTime,
    val lightSettings: LightSettings,
    val fragranceIntensity: FragranceIntensity,
    val disabledUntil: Long,
    val scheduleName: EmojiString?,
    val scheduleId: String?
) {
    val isConfigured: Boolean
        get() {
            // True only with at least one day and a non-null, non-blank name; for example, days
            // [MONDAY] with a name of "  " gives false.
            return days.isNotEmpty() && !scheduleName?.value.isNullOrBlank()
        }

    /**
     * As a data class, builders with equal fields compare equal; bayType is fixed at construction
     * and has no setter.
     */
    data class Builder(
        val bayType: DiffuserBayType,
        var scheduleName: EmojiString? = null,
        var days: List<DayOfWeek> = emptyList(),
        var startTime: LocalTime = LocalTime.of(6, 0),
        var endTime: LocalTime = LocalTime.of(18, 0),
        var lightSettings: LightSettings = LightSettings.NightlightDefaults,
        var fragranceIntensity: FragranceIntensity = FragranceIntensity.MEDIUM,
        var disabledUntil: Long = 0L,
        var scheduleId: String? = null
    ) {

        fun build(): ScheduleSetupEntity {
            return ScheduleSetupEntity(
                bayType = bayType,
                days = days,
                startTime = startTime,
                endTime = endTime,
                lightSettings = lightSettings,
                fragranceIntensity = fragranceIntensity,
                disabledUntil = disabledUntil,
                scheduleName = scheduleName,
                scheduleId = scheduleId
            )
        }

        fun days(days: List<DayOfWeek>) = apply { this.days = days }

        fun disabledUntil(disabledUntil: Long) = apply { this.disabledUntil = disabledUntil }

        fun endTime(endTime: LocalTime) = apply { this.endTime = endTime }

        fun fragranceIntensity(fragranceIntensity: FragranceIntensity) =
            apply { this.fragranceIntensity = fragranceIntensity }

        fun lightSettings(lightSettings: LightSettings) = apply { this.lightSettings = lightSettings }

        /**
         * The chained setters for id and name accept only non-null values, so clearing them back
         * to null needs the public var fields.
         */
        fun scheduleId(scheduleId: String) = apply { this.scheduleId = scheduleId }

        fun scheduleName(scheduleName: EmojiString) = apply { this.scheduleName = scheduleName }

        fun startTime(startTime: LocalTime) = apply { this.startTime = startTime }
    }
}
