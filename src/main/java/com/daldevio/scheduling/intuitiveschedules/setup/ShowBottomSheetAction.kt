/*
 * Shows the given sheet type on the schedule-setup handler, passing on whether it replaces the
 * current sheet.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler

private suspend fun BottomSheetHandler<ScheduleSetupSheetType>.showBottomSheetAction(
    sheetType: ScheduleSetupSheetType,
    isReplacing: Boolean
) {
    showSheet(sheetType, isReplacing)
}
