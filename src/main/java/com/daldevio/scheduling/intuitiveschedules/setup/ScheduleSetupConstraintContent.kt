/*
 * Builds the schedule setup form as a composable object that lays itself out inside a
 * ConstraintLayout scope. invoke places the fragrance, intensity, days and time steps, then
 * optional away mode and light steps, a save button and an optional delete button, each stretched
 * to the parent's width. Current values come from the setup entity, and the diffuser model and
 * fragrances come from the UI state. Every user change leaves through a constructor callback after
 * input focus is cleared. The conditions that decide which steps are shown also decide which
 * references go into the list passed to m, so both must change together.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import com.daldevio.base.analytics.ScreenEvents.ScheduleScreenEvent
import com.daldevio.base.entities.DeviceScheduleDaysEnum
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.isMini
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.scheduling.common.entity.ScheduleSetupType
import java.time.LocalTime
import kotlinx.coroutines.channels.Channel
import com.daldevio.scheduling.R.string as ScheduleStringIds

/**
 * Takes every piece of state and every callback in its constructor and implements a composable
 * function type, so an instance can be passed wherever a composable content lambda is expected.
 */
class ScheduleSetupConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Unit>,
    private val start: MutableState<LocalTime>,
    private val end: MutableState<LocalTime>,
    private val isFueM2AwayModeEnabled: Boolean,
    private val contentUiState: ScheduleSetupUiState.ContentState,
    private val setupType: ScheduleSetupType,
    private val paddingNormal: Dp,
    private val scheduleSetupEntity: ScheduleSetupEntity,
    private val focusManager: FocusManager,
    private val onUpdateBayType: (DiffuserBayType) -> Unit,
    private val onUpdateIntensity: (FragranceIntensity) -> Unit,
    private val scheduleConflicts: List<ScheduleConflict>?,
    private val onUpdateDays: (List<DeviceScheduleDaysEnum>) -> Unit,
    private val onUpdateTime: (LocalTime, LocalTime) -> Unit,
    private val onStartTimeClick: (LocalTime) -> Unit,
    private val onStopTimeClick: (LocalTime) -> Unit,
    private val onAwayModeQuestionMarkClick: () -> Unit,
    private val onAwayModeChangeStateClick: () -> Unit,
    private val onUpdateLightSettings: (DiffuserLightSettings) -> Unit,
    private val logEvent: (ScheduleScreenEvent) -> Unit,
    private val screenName: ScheduleScreenEvent,
    private val isScheduleCreation: Boolean,
    private val isEdited: Boolean,
    private val onSaveScheduleClick: (ScheduleSetupUiState.ContentState) -> Unit,
    private val onDeleteScheduleClick: () -> Unit,
    private val conflictToastPaddingBottom: Dp,
): @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Writes the tracker on every composition, so code that observes contentTracker can tell
        // that this content ran again.
        contentTracker.value = Unit
        // Only moves the source away from Unknown. A value already set to something else is left
        // as it is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        with(scope) {
            q()

            val (
                select_scent_bay,
                scent_intensity,
                choose_days,
                set_times,
                enable_away_mode_group,
                set_light,
                save_schedule,
                delete_schedule,
                days_conflict,
                time_conflict
            ) = createRefs()

            // The order here is the top-to-bottom order of the steps. days_conflict and
            // time_conflict are left out because they are anchored below choose_days and set_times
            // instead.
            val mutableListOf = mutableListOf(
                select_scent_bay,
                scent_intensity,
                choose_days,
                set_times
            )
            if (
                isFueM2AwayModeEnabled
            ) {
                // The away mode reference is added whenever the flag is on, because a component is
                // composed for it in both the create and the update branch further down.
                mutableListOf.add(enable_away_mode_group)
            }
            if (
                contentUiState.diffuserModel != DiffuserModel.PURA_PLUS
            ) {
                // This must match the PURA_PLUS check that decides whether SetLightStep is
                // composed. Otherwise the list would hold a reference that nothing is constrained
                // to.
                mutableListOf.add(set_light)
            }
            mutableListOf.add(save_schedule)
            if (setupType == ScheduleSetupType.UPDATE_SCHEDULE) {
                // Mirrors the UPDATE_SCHEDULE check that composes the delete button.
                mutableListOf.add(delete_schedule)
            }

            val firstBarrier = m(
                *mutableListOf.toTypedArray(),
                chainStyle = ChainStyle.b()
            )
            // Pins the result of m to the parent's top and bottom edges.
            constrain(firstBarrier) {
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            }

            // Mini diffusers skip the fragrance selection step, so every later step number shifts down by one
            val hasfueMiniVariance = if (contentUiState.diffuserModel.isMini()) -1 else 0
            // Counts the displayed steps. It is incremented after each composed step, so optional
            // steps push later numbers up.
            var currentStep = 1

            if (contentUiState.diffuserModel.isMini()) {
                // A mini diffuser shows its single current fragrance and gets no step number.
                // values.first() throws NoSuchElementException if the fragrances map is empty, so
                // at least one entry is required here.
                CurrentFragranceStep(
                    contentUiState.fragrances.values.first(),
                    Modifier
                        .constrainAs(select_scent_bay) {
                            linkTo(parent.start, parent.end)
                            width = Dimension.fillToConstraints
                        }
                        .padding(bottom = paddingNormal),
                    DiffuserBayType.FIRST_BAY
                )
            } else {
                SelectFragranceStep(
                    contentUiState.fragrances,
                    scheduleSetupEntity.bayType,
                    Modifier
                        .constrainAs(select_scent_bay) {
                            linkTo(parent.start, parent.end)
                            width = Dimension.fillToConstraints
                        }
                        .padding(bottom = paddingNormal),
                    {
                        // Clears any focused input before the new bay type is forwarded. Every
                        // other callback below follows the same pattern.
                        focusManager.clearFocus()
                        onUpdateBayType(it)
                    },
                    currentStep.plus(hasfueMiniVariance)
                )
            }
            // Runs for mini diffusers too, which is why the -1 offset is needed. With a mini,
            // intensity becomes 2 + (-1) = 1. Without one it stays 2.
            currentStep++

            SetScentIntensityStep(
                scheduleSetupEntity.intensity,
                {
                    focusManager.clearFocus()
                    onUpdateIntensity(it)
                },
                currentStep.plus(hasfueMiniVariance),
                Modifier
                    .constrainAs(scent_intensity) {
                        linkTo(parent.start, parent.end)
                        width = Dimension.fillToConstraints
                    }
                    .padding(bottom = paddingNormal)
            )
            // Days becomes step 3, or 2 on a mini.
            currentStep++

            ChooseDaysStep(
                scheduleSetupEntity.days,
                scheduleConflicts?.flatMap { it.days }?.toSet(),
                {
                    focusManager.clearFocus()
                    onUpdateDays(it)
                },
                currentStep.plus(hasfueMiniVariance),
                Modifier
                    .constrainAs(choose_days) {
                        linkTo(parent.start, parent.end)
                        width = Dimension.fillToConstraints
                    }
                    .padding(bottom = paddingNormal)
            )
            // Times becomes step 4, or 3 on a mini.
            currentStep++

            SetTimeStep(
                start = scheduleSetupEntity.startTime,
                end = scheduleSetupEntity.endTime,
                onTimeRangeChange = { startTime, endTime ->
                    focusManager.clearFocus()
                    onUpdateTime(startTime, endTime)
                },
                onStartTimeClick = {
                    focusManager.clearFocus()
                    onStartTimeClick(it)
                },
                onStopTimeClick = {
                    focusManager.clearFocus()
                    onStopTimeClick(it)
                },
                scheduleConflicts?.map { it.startTime to it.endTime },
                stepNumber = currentStep.plus(hasfueMiniVariance),
                Modifier
                    .constrainAs(set_times) {
                        linkTo(parent.start, parent.end)
                        width = Dimension.fillToConstraints
                    }
                    .padding(bottom = paddingNormal)
            )
            // The next step number is 5, or 4 on a mini. It is used by away mode if that is
            // enabled, and otherwise by the light step.
            currentStep++

            if (isFueM2AwayModeEnabled) {
                // Creation shows the enable component with its help callback. Any other setup type
                // shows the state toggle, which gets a fixed name and false.
                if (setupType == ScheduleSetupType.CREATE_SCHEDULE) {
                    EnableAwayModeComponent(
                        currentStep.plus(hasfueMiniVariance),
                        modifier = Modifier.constrainAs(enable_away_mode_group) {
                            linkTo(parent.start, parent.end)
                            width = Dimension.fillToConstraints
                        },
                        onAwayModeQuestionMarkClick,
                        onAwayModeChangeStateClick
                    )
                } else {
                    val placeholderScentName = "Living Room"
                    ChangeAwayModeStateComponent(
                        currentStep.plus(hasfueMiniVariance),
                        placeholderScentName,
                        false,
                        modifier = Modifier
                            .constrainAs(enable_away_mode_group) {
                                linkTo(parent.start, parent.end)
                                width = Dimension.fillToConstraints
                            },
                        onAwayModeChangeStateClick
                    )
                }
                // Only counted when away mode is shown. This moves the light step to 6 without a
                // mini and to 5 with one.
                currentStep++
            }
            if (contentUiState.diffuserModel != DiffuserModel.PURA_PLUS) {
                SetLightStep(
                    scheduleSetupEntity.lightSettings,
                    {
                        focusManager.clearFocus()
                        onUpdateLightSettings(it)
                        // The screen event is logged only after the light settings have been
                        // forwarded.
                        logEvent(screenName)
                    },
                    currentStep.plus(hasfueMiniVariance),
                    Modifier
                        .constrainAs(set_light) {
                            linkTo(parent.start, parent.end)
                            width = Dimension.fillToConstraints
                        }
                        .padding(bottom = paddingNormal)
                )
            }

            // **** SAVE SCHEDULE BUTTON ****
            val cdSaveSchedule = stringResource(ScheduleStringIds.cd_save_schedule)
            // The label depends on isScheduleCreation, not on setupType, so the two flags are read
            // independently.
            val saveButtonText = if (isScheduleCreation) {
                stringResource(ScheduleStringIds.schedule_setup_save_schedule)
            } else {
                stringResource(ScheduleStringIds.schedule_setup_save_changes)
            }
            // Saving needs a valid entity and no conflicts, where null and empty both count as
            // none. Updates also need an edit. For example, an unedited but valid update with no
            // conflicts stays disabled, while a valid new schedule does not need isEdited.
            val btnEnabled = scheduleSetupEntity.isValid &&
                    scheduleConflicts.isNullOrEmpty() &&
                    (isEdited || setupType != ScheduleSetupType.UPDATE_SCHEDULE)
            FilledButton(
                {
                    focusManager.clearFocus()
                    // Logs before the save callback receives the current content state.
                    logEvent(screenName)
                    onSaveScheduleClick(contentUiState)
                },
                enabled = btnEnabled,
                horizontalPadding = 0.dp,
                modifier = Modifier
                    .constrainAs(save_schedule) {
                        linkTo(parent.start, parent.end)
                        width = Dimension.fillToConstraints
                    }
                    .semantics {
                        contentDescription = cdSaveSchedule
                    }
            ) { Text(saveButtonText) }

            // Only updates can delete, which matches the delete_schedule reference added to the
            // list.
            if (setupType == ScheduleSetupType.UPDATE_SCHEDULE) {
                // **** DELETE SCHEDULE BUTTON ****
                val cdDeleteSchedule = stringResource(ScheduleStringIds.cd_delete_schedule)
                TextButton(
                    {
                        focusManager.clearFocus()
                        onDeleteScheduleClick()
                    },
                    modifier = Modifier
                        .padding(top = paddingNormal)
                        .constrainAs(delete_schedule) {
                            linkTo(parent.start, parent.end)
                            width = Dimension.fillToConstraints
                        }
                        .semantics {
                            contentDescription = cdDeleteSchedule
                        },
                    horizontalPadding = 0.dp,
                    content = { Text(stringResource(ScheduleStringIds.cd_delete_schedule)) }
                )
            }

            // Both conflict toasts share this condition. Any conflict at all shows both the days
            // toast and the time toast, each fading in and out.
            AnimatedVisibility(
                visible = !scheduleConflicts.isNullOrEmpty(),
                modifier = Modifier
                    .constrainAs(days_conflict) {
                        // Anchored under the days step and centred horizontally rather than placed
                        // in the list passed to m, so the toast does not take a slot in the step
                        // order.
                        top.linkTo(choose_days.bottom)
                        linkTo(parent.start, parent.end)
                    },
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                DaysConflictToast(Modifier.padding(bottom = conflictToastPaddingBottom))
            }

            AnimatedVisibility(
                visible = !scheduleConflicts.isNullOrEmpty(),
                modifier = Modifier
                    .constrainAs(time_conflict) {
                        // Anchored under the time step in the same way as the days toast.
                        top.linkTo(set_times.bottom)
                        linkTo(parent.start, parent.end)
                    },
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                TimeConflictToast(Modifier.padding(bottom = conflictToastPaddingBottom))
            }

            // Runs after every successful composition. trySend does not suspend, and its result is
            // ignored, so a send that fails on a full or closed channel is dropped silently.
            SideEffect {
                channel.trySend(Unit)
            }

        }
    }
}
