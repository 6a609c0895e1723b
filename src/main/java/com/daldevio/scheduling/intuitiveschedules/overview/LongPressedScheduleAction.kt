/*
 * Turns a long press on a schedule into a request for the four-step bottom sheet in its
 * CreateSchedule variant, carrying the pressed template unchanged.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.ManageSchedulesBottomSheetType

internal fun onLongPressedSchedule(
    showFourStepBottomSheet: (ManageSchedulesBottomSheetType) -> Unit,
    scheduleTemplate: ScheduleTemplate,
) {
    showFourStepBottomSheet(ManageSchedulesBottomSheetType.CreateSchedule(scheduleTemplate))
}
