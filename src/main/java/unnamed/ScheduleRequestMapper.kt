/*
 * Converts a DiffuserSchedule and its light settings into create and update request bodies. The
 * two mappers differ only in disabledUntil.
 */
package unnamed

import com.daldevio.base.utility.toColorHex
import com.daldevio.rest.services.schedules.CreateScheduleRequestEntity
import com.daldevio.rest.services.schedules.NightlightRequestEntity
import com.daldevio.rest.services.schedules.UpdateScheduleRequestEntity

/**
 * A new schedule is always sent with disabledUntil = 0. Intensity is sent as the lowercased enum
 * constant name.
 */
internal fun DiffuserSchedule.toCreateScheduleRequestEntity(): CreateScheduleRequestEntity =
    CreateScheduleRequestEntity(
        name = this.scheduleName?.value,
        bayType = this.bayType.getBayIndex(),
        onTime = formatScheduleTime(this.startTime, false),
        offTime = formatScheduleTime(this.endTime, false),
        fragranceIntensity = this.fragranceIntensity.name.lowercase(),
        days = this.dayFlags,
        nightLight = this.lightSettings.toNightlightRequestEntity(),
        disabledUntil = 0L
    )

/**
 * Unlike creation, this forwards the schedule's current disabledUntil value.
 */
internal fun DiffuserSchedule.toUpdateScheduleRequestEntity(): UpdateScheduleRequestEntity =
    UpdateScheduleRequestEntity(
        name = this.scheduleName?.value,
        bayType = this.bayType.getBayIndex(),
        onTime = formatScheduleTime(this.startTime, false),
        offTime = formatScheduleTime(this.endTime, false),
        fragranceIntensity = this.fragranceIntensity.name.lowercase(),
        days = this.dayFlags,
        nightLight = this.lightSettings.toNightlightRequestEntity(),
        disabledUntil = this.disabledUntil
    )

/**
 * The colour is sent as a hex string produced by toColorHex, alongside the on flag and brightness.
 */
internal fun LightSettings.toNightlightRequestEntity(): NightlightRequestEntity =
    NightlightRequestEntity(
        isON = this.isOn,
        color = this.color.toColorHex(),
        brightness = this.brightness
    )
