/*
 * Goes back one sheet on the schedule-setup handler, and calls onNavigateBack only when the
 * handler reports no earlier sheet to return to.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler

private suspend fun BottomSheetHandler<ScheduleSetupSheetType>.navigateBackAction(onNavigateBack: () -> Unit) {
    goBack { hasSheetToGoBackTo ->
        if (!hasSheetToGoBackTo) onNavigateBack()
    }
}
