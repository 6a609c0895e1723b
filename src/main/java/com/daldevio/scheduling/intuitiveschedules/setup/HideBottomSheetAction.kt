/*
 * Suspending shortcut that hides the current sheet of the schedule-setup bottom-sheet handler.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler

private suspend fun BottomSheetHandler<ScheduleSetupSheetType>.hideBottomSheetAction() {
    hideSheet()
}
