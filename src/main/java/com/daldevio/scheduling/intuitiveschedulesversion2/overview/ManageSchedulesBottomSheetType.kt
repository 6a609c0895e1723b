/*
 * Describes which manage-schedules bottom sheet to show, for creating or editing a schedule; being
 * sealed, a when expression over it can cover both cases without an else branch.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem

sealed interface ManageSchedulesBottomSheetType {

    data class CreateSchedule(val scheduleTemplate: ScheduleTemplate?) : ManageSchedulesBottomSheetType

    data class EditSchedule(val scheduleItem: ScheduleItem, val fragranceData: Map<*, *>?) : ManageSchedulesBottomSheetType

}
