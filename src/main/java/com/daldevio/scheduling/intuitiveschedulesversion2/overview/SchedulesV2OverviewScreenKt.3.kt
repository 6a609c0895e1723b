package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.components.bottomsheet.MultiActionsBottomSheet
import com.daldevio.designsystem.components.bottomsheet.SimpleTwoActionsBottomSheet
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.ButtonType
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.SecondaryPrimaryButtonDetails
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewScreenBottomSheetType
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesViewModel
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview.SchedulesCalendarViewModel
import com.daldevio.scheduling.intuitiveschedulesversion2.templates.ScheduleTemplate
import com.daldevio.scheduling.intuitiveschedulesversion2.templates.SchedulesTemplatesBottomSheet
import unnamed.GlobalStrings
import unnamed.ScheduleStringIds
import unnamed.StringIds

// Draws the bottom sheet that matches the current sheet type and wires each sheet's buttons
// to the screen's callbacks. Shows nothing while no sheet type is set.
@Composable
private fun SchedulesV2BottomSheetContent(
    sheetState: MutableState<SchedulesOverviewScreenBottomSheetType?>,
    onTemplateClick: (ScheduleTemplate) -> Unit,
    templatesViewModel: SchedulesTemplatesViewModel,
    onDismiss: () -> Unit,
    onExitConfirm: () -> Unit,
    exitConfirmState: MutableState<Boolean>,
    overviewViewModel: SchedulesOverviewViewModel,
    calendarViewModel: SchedulesCalendarViewModel,
    scheduleBlock: String,
) {
    // Every sheet type needs its own branch, and so does null. Because the subject is nullable,
    // dropping the null branch or adding a type without a branch stops the when from being
    // exhaustive. calendarViewModel and scheduleBlock matter only to the three block-limit sheets.
    when (getBottomSheetType(sheetState)) {
        SchedulesOverviewScreenBottomSheetType.SchedulesTemplate -> {
            // The sheet's close button is bound to noOpUnit, not onDismiss, so closing from inside
            // this sheet never calls the screen's dismiss callback. Only a picked template reaches
            // onTemplateClick.
            SchedulesTemplatesBottomSheet(
                onCloseClick = ::noOpUnit,
                onTemplateClick = { template -> onTemplateSelected(onTemplateClick, template) },
                viewModel = templatesViewModel
            )
        }
        SchedulesOverviewScreenBottomSheetType.OverMidnightScheduleSupportArticle -> {
            // onDismiss is wrapped in runCallback inside a lambda rather than passed as-is, unlike
            // the cancel buttons of the two-action sheets below.
            OverMidnightScheduleSupportArticleBottomSheet({ runCallback(onDismiss) })
        }
        // Cancel calls onDismiss directly and never touches exitConfirmState. Only the exit button
        // passes that state on, together with onExitConfirm.
        SchedulesOverviewScreenBottomSheetType.ExitScheduleSetup -> {
            SimpleTwoActionsBottomSheet(
                title = stringResource(ScheduleStringIds.schedule_setup_sheet_title),
                description = stringResource(ScheduleStringIds.schedule_setup_sheet_description),
                primaryButtonDetails = PrimaryButtonDetails(
                    buttonType = ButtonType.FILLED_BUTTON,
                    buttonDetails = ButtonDetails(
                        text = stringResource(GlobalStrings.global_exit_setup),
                        onClick = { confirmAndInvoke(onExitConfirm, exitConfirmState) }
                    )
                ),
                secondaryButton = ButtonDetails(
                    text = stringResource(GlobalStrings.global_cancel),
                    onClick = onDismiss,
                    contentDescription = stringResource(unnamed.StringIds.cd_global_btn_cancel)
                )
            )
        }
        // Cancel only dismisses. Deleting is reachable solely through the filled button, which
        // hands both overviewViewModel and onDismiss to one helper.
        SchedulesOverviewScreenBottomSheetType.DeleteAllSchedules -> {
            SimpleTwoActionsBottomSheet(
                title = stringResource(ScheduleStringIds.schedule_setup_v2_delete_all_schedules_confirmation_sheet_title),
                description = stringResource(ScheduleStringIds.schedule_setup_v2_delete_all_schedules_confirmation_sheet_description),
                primaryButtonDetails = PrimaryButtonDetails(
                    buttonType = ButtonType.FILLED_BUTTON,
                    buttonDetails = ButtonDetails(
                        text = stringResource(ScheduleStringIds.schedule_setup_v2_delete_all_schedules_button),
                        onClick = { deleteAllSchedulesAndInvoke(overviewViewModel, onDismiss) }
                    )
                ),
                secondaryButton = ButtonDetails(
                    text = stringResource(GlobalStrings.global_cancel),
                    onClick = onDismiss,
                    contentDescription = stringResource(unnamed.StringIds.cd_global_btn_cancel)
                )
            )
        }
        // Three outcomes share one scheduleBlock: the filled button applies the single-block
        // update, the outlined one the multi-block update, and cancel goes through
        // calendarViewModel rather than straight to onDismiss. Keep the first two paired with
        // their helpers, because swapping them silently swaps the scope of the change.
        SchedulesOverviewScreenBottomSheetType.UpdateMultiSchedulesBlock -> {
            MultiActionsBottomSheet(
                title = stringResource(ScheduleStringIds.update_multi_block_schedule_bottom_sheet_title),
                description = stringResource(ScheduleStringIds.update_multi_block_schedule_bottom_sheet_description),
                descriptionSecondPart = stringResource(ScheduleStringIds.update_multi_block_schedule_bottom_sheet_description_second_part),
                primaryButtonDetails = PrimaryButtonDetails(
                    buttonType = ButtonType.FILLED_BUTTON,
                    buttonDetails = ButtonDetails(
                        text = stringResource(ScheduleStringIds.update_multi_block_schedule_bottom_sheet_button_primary),
                        onClick = {
                            applySingleScheduleBlockUpdate(
                                calendarViewModel,
                                overviewViewModel,
                                scheduleBlock,
                                onDismiss,
                            )
                        }
                    )
                ),
                secondaryPrimaryButtonDetails = SecondaryPrimaryButtonDetails(
                    buttonType = ButtonType.OUTLINED_BUTTON,
                    buttonDetails = ButtonDetails(
                        text = stringResource(ScheduleStringIds.update_multi_block_schedule_bottom_sheet_button_secondary),
                        onClick = {
                            applyMultiScheduleBlockUpdate(
                                calendarViewModel,
                                overviewViewModel,
                                scheduleBlock,
                                onDismiss,
                            )
                        }
                    )
                ),
                cancelButton = ButtonDetails(
                    text = stringResource(GlobalStrings.global_cancel),
                    onClick = { resetUiStateAndNotify(calendarViewModel, onDismiss) },
                    contentDescription = stringResource(unnamed.StringIds.cd_global_btn_cancel)
                )
            )
        }
        // Same title as OnLongPressLimitSchedules but a different description. Only this variant
        // applies a change to scheduleBlock. Its cancel uses resetUiStateOnly, not the notify or
        // invoke variants the other block sheets use.
        SchedulesOverviewScreenBottomSheetType.LimitSchedules -> {
            MultiActionsBottomSheet(
                title = stringResource(ScheduleStringIds.limit_schedule_bottom_sheet_title),
                description = stringResource(ScheduleStringIds.limit_schedule_bottom_sheet_description),
                primaryButtonDetails = PrimaryButtonDetails(
                    buttonType = ButtonType.FILLED_BUTTON,
                    buttonDetails = ButtonDetails(
                        text = stringResource(ScheduleStringIds.limit_schedule_bottom_button_primary),
                        onClick = {
                            applyMultiScheduleBlockChange(
                                calendarViewModel,
                                overviewViewModel,
                                scheduleBlock,
                                onDismiss,
                            )
                        }
                    )
                ),
                cancelButton = ButtonDetails(
                    text = stringResource(GlobalStrings.global_cancel),
                    onClick = { resetUiStateOnly(calendarViewModel, onDismiss) },
                    contentDescription = stringResource(unnamed.StringIds.cd_global_btn_cancel)
                )
            )
        }
        // Informational only: the single close button routes through calendarViewModel and applies
        // no schedule change, so scheduleBlock is never used in this branch.
        SchedulesOverviewScreenBottomSheetType.OnLongPressLimitSchedules -> {
            MultiActionsBottomSheet(
                title = stringResource(ScheduleStringIds.limit_schedule_bottom_sheet_title),
                description = stringResource(ScheduleStringIds.limit_schedule_bottom_sheet_description_on_long_press),
                primaryButtonDetails = PrimaryButtonDetails(
                    buttonType = ButtonType.FILLED_BUTTON,
                    buttonDetails = ButtonDetails(
                        text = stringResource(GlobalStrings.global_close),
                        onClick = { resetUiStateAndInvoke(calendarViewModel, onDismiss) },
                        contentDescription = stringResource(unnamed.StringIds.cd_global_btn_close)
                    )
                )
            )
        }
        null -> Unit
    }
}
