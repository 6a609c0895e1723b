package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.designsystem.components.bottomsheet.BottomSheetSnapState
import com.daldevio.scheduling.common.utility.getFourStepBottomSheetSnapPoints
import com.daldevio.scheduling.intuitiveschedules.IntuitiveSchedule
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel
import com.daldevio.scheduling.intuitiveschedules.setup.ISScheduleSetupViewModel
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview.SchedulesCalendarViewModel
import com.daldevio.scheduling.intuitiveschedulesversion2.setup.ScheduleSetupBottomSheet
import kotlin.reflect.KFunction1
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import unnamed.DiffuserScheduleMapper
import unnamed.UnSavedScheduleSetupData

// Content of the four-step modal bottom sheet used to create or edit a schedule
@Composable
private fun ColumnScope.FourStepSheetContent(
    currentSheetData: State<ManageSchedulesBottomSheetType?>,
    schedulesCalendarViewModel: SchedulesCalendarViewModel,
    hideBottomSheet: () -> Unit,
    selectedBayType: DiffuserBayType,
    deviceId: String,
    intuitiveSchedule: IntuitiveSchedule,
    overviewViewModel: SchedulesOverviewViewModel,
    onExpandBottomSheet: (BottomSheetSnapState) -> Unit,
    onCreateOrEditSchedule: State<KFunction1<ManageSchedulesBottomSheetType, Unit>>,
    onScheduleEdited: (DiffuserBayType) -> Unit,
    emitZeroesOnScheduleDelete: () -> Unit,
    emitUnSavedScheduleSetupData: (UnSavedScheduleSetupData) -> Unit,
    updateOverriddenColorsMap: (MutableState<Map<String, Any>>, Map<String, Any>?) -> Unit,
    scheduleTemplates: MutableState<List<ScheduleTemplate>>,
    bottomSheetSnapPoints: MutableState<List<BottomSheetSnapState>>,
    overriddenColorsMap: MutableState<Map<String, Any>>,
    onUnSupportedFreeFormDayTypeSelected: (UnSavedScheduleSetupData) -> Unit,
    snackbarHostState: SnackbarHostState,
) {
    val uiType = currentSheetData.value
    // A null sheet type renders nothing.
    if (uiType != null) {
        // Connectivity is checked on every composition. When offline, no sheet content is built;
        // the sheet is hidden and the no-internet sheet is shown instead.
        if (schedulesCalendarViewModel.isInternetConnectionAvailable()) {
            when (uiType) {
                is ManageSchedulesBottomSheetType.CreateSchedule -> {
                    val scheduleTemplate = uiType.scheduleTemplate

                    val diffuserScheduleSetupEntityWithUpdatedTemplateType =
                        DiffuserScheduleMapper.fromScheduleTemplate(
                            scheduleTemplate,
                            selectedBayType
                        )

                    val scheduleSetupViewModel =
                        koinViewModel<ISScheduleSetupViewModel> {
                            // Koin passes these parameters by position, so their order (device id,
                            // setup entity, templates) must match what the ViewModel definition
                            // expects.
                            parametersOf(deviceId, diffuserScheduleSetupEntityWithUpdatedTemplateType, scheduleTemplates.value)
                        }

                    // Snap points depend on the sheet type, the setup entity and the bottom sheet
                    // config, and are reassigned on every recomposition of this branch.
                    bottomSheetSnapPoints.value =
                        getFourStepBottomSheetSnapPoints(
                            uiType,
                            diffuserScheduleSetupEntityWithUpdatedTemplateType,
                            intuitiveSchedule.bottomSheetConfig
                        )
                    // Saving from the create path goes through createScheduleData; the edit path
                    // uses updateScheduleData instead.
                    val createTemplateHandler = overviewViewModel::createScheduleData
                    // These reads capture plain snapshots for the sheet. Reading the state here
                    // also subscribes this composable, so a change recomposes it and passes fresh
                    // values down.
                    val currentOverriddenColorsMap = overriddenColorsMap.value
                    val currentScheduleTemplates = scheduleTemplates.value

                    val onInternetUnavailable: () -> Unit = {
                        schedulesCalendarViewModel.displayNoInternetConnectionSheet()
                        hideBottomSheet()
                    }
                    val onSaveInternetUnavailable: () -> Unit = {
                        schedulesCalendarViewModel.displayNoInternetConnectionSheet()
                        hideBottomSheet()
                    }
                    val onFullyExpand: () -> Unit = { onExpandBottomSheet(BottomSheetSnapState.FullyExpanded) }
                    val onCreateSchedule: (DiffuserBayType, ScheduleSetupEntity) -> Unit = { diffuserBayType, editedScheduleSetupEntity ->
                        val template = DiffuserScheduleMapper.toScheduleTemplate(editedScheduleSetupEntity)
                        onCreateOrEditSchedule.value(ManageSchedulesBottomSheetType.CreateSchedule(template))
                        onScheduleEdited(diffuserBayType)
                    }
                    val onUnSavedData: (UnSavedScheduleSetupData) -> Unit = { unSavedScheduleSetupData ->
                        onUnSupportedFreeFormDayTypeSelected(unSavedScheduleSetupData)
                    }
                    // When no snackbar is showing this does nothing.
                    val dismissSnackbar: () -> Unit = { snackbarHostState.currentSnackbarData?.dismiss() }

                    // The arguments are positional, so their order must follow the
                    // ScheduleSetupBottomSheet signature. The boolean is false here and true on
                    // the edit path.
                    ScheduleSetupBottomSheet(
                        scheduleSetupViewModel,
                        diffuserScheduleSetupEntityWithUpdatedTemplateType,
                        onInternetUnavailable,
                        onSaveInternetUnavailable,
                        createTemplateHandler,
                        false,
                        onFullyExpand,
                        onCreateSchedule,
                        emitZeroesOnScheduleDelete,
                        currentOverriddenColorsMap,
                        currentScheduleTemplates,
                        onUnSavedData,
                        emitUnSavedScheduleSetupData,
                        updateOverriddenColorsMap,
                        dismissSnackbar,
                    )
                }
                is ManageSchedulesBottomSheetType.EditSchedule -> {
                    val scheduleItem = uiType.scheduleItem

                    val diffuserScheduleSetupEntityWithUpdatedTemplateType =
                        DiffuserScheduleMapper.fromScheduleItem(scheduleItem)

                    val scheduleId = diffuserScheduleSetupEntityWithUpdatedTemplateType.scheduleId
                    // Keying the ViewModel by the entity's string form plus its schedule id gives
                    // each distinct schedule its own instance, so editing another schedule does
                    // not reuse the setup state of the previous one.
                    val key = diffuserScheduleSetupEntityWithUpdatedTemplateType.toString() + "_" + scheduleId

                    val scheduleSetupViewModel: ISScheduleSetupViewModel =
                        koinViewModel<ISScheduleSetupViewModel>(
                            key = key,
                            parameters = {
                                parametersOf(deviceId, diffuserScheduleSetupEntityWithUpdatedTemplateType, scheduleTemplates.value)
                            }
                        )

                    val overviewScheduleUpdateData = overviewViewModel::updateScheduleData

                    bottomSheetSnapPoints.value =
                        getFourStepBottomSheetSnapPoints(
                            uiType,
                            diffuserScheduleSetupEntityWithUpdatedTemplateType,
                            intuitiveSchedule.bottomSheetConfig
                        )

                    val currentOverriddenColorsMap = overriddenColorsMap.value
                    val currentScheduleTemplates = scheduleTemplates.value

                    // Offline, the edit path only hides the sheet. The create path also shows the
                    // no-internet sheet.
                    val onInternetUnavailable: () -> Unit = { hideBottomSheet() }
                    val onSaveInternetUnavailable: () -> Unit = { hideBottomSheet() }
                    val onFullyExpand: () -> Unit = { onExpandBottomSheet(BottomSheetSnapState.FullyExpanded) }
                    // After an edit, the overridden colors map is cleared before onScheduleEdited
                    // runs. The create path leaves it as it is.
                    val onEditSchedule: (DiffuserBayType, ScheduleSetupEntity) -> Unit = { diffuserBayType, editedScheduleSetupEntity ->
                        val template = DiffuserScheduleMapper.toScheduleTemplate(editedScheduleSetupEntity)
                        onCreateOrEditSchedule.value(ManageSchedulesBottomSheetType.CreateSchedule(template))
                        overriddenColorsMap.value = emptyMap()
                        onScheduleEdited(diffuserBayType)
                    }
                    val onUnSavedData: (UnSavedScheduleSetupData) -> Unit = { unSavedScheduleSetupData ->
                        onUnSupportedFreeFormDayTypeSelected(unSavedScheduleSetupData)
                    }
                    val dismissSnackbar: () -> Unit = { snackbarHostState.currentSnackbarData?.dismiss() }

                    ScheduleSetupBottomSheet(
                        scheduleSetupViewModel,
                        diffuserScheduleSetupEntityWithUpdatedTemplateType,
                        onInternetUnavailable,
                        onSaveInternetUnavailable,
                        overviewScheduleUpdateData,
                        true,
                        onFullyExpand,
                        onEditSchedule,
                        emitZeroesOnScheduleDelete,
                        currentOverriddenColorsMap,
                        currentScheduleTemplates,
                        onUnSavedData,
                        emitUnSavedScheduleSetupData,
                        updateOverriddenColorsMap,
                        dismissSnackbar,
                    )
                }
            }
        } else {
            schedulesCalendarViewModel.displayNoInternetConnectionSheet()
            hideBottomSheet()
        }
    }
}

// Shows the bottom sheet once the flag turns true, then resets the flag
@Composable
private fun ShowBottomSheetOnStateChange(
    shouldShow: Boolean,
    showBottomSheet: () -> Unit,
    resetState: () -> Unit,
) {
    // The effect restarts only when shouldShow changes. Resetting the flag to false after showing
    // lets a later true start it again; without the reset, a second request would keep the key
    // unchanged and never reopen the sheet.
    LaunchedEffect(shouldShow) {
        if (shouldShow) {
            showBottomSheet()
            resetState()
        }
    }
}
