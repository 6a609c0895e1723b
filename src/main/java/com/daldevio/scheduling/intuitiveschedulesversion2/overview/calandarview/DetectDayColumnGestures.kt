/*
 * Handles pointer gestures on one day column of the schedule calendar. A tap either sends the
 * selected event to the view model's update check or resets the view model's UI state. A long
 * press builds a new schedule template at the pressed hour, based on the first loaded template.
 * The caller shares the template and end-time states: the long-press handler writes them before
 * calling back, and the press handler clears them and calls back with null on release or cancel.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview

import android.content.Context
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp
import com.daldevio.base.utility.toEmojiString
import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.datasources.entity.diffuser.DeviceScheduleTimeEntity
import com.daldevio.scheduling.common.utility.findConflictingSchedules
import com.daldevio.scheduling.common.utility.getHourFromYOffset
import com.daldevio.scheduling.common.utility.getLongPressHour
import com.daldevio.scheduling.common.utility.toDiffuserSchedules
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesCalendarDay
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesUiState
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.CalendarUiState
import com.daldevio.scheduling.R.string as ScheduleStringIds
import unnamed.toScheduleEntity

/**
 * The function suspends while the pointer input block stays active, because detectTapGestures
 * keeps looping over gestures. The State values are read inside each handler, so every event sees
 * the latest calendar and template state.
 */
suspend fun PointerInputScope.detectDayColumnGestures(
    coroutineScope: CoroutineScope,
    calendarViewState: State<CalendarUiState>,
    snackBarHostState: SnackbarHostState,
    haptic: HapticFeedback,
    gridYOffset: Dp,
    rowHeight: MutableState<Dp>,
    context: Context,
    calendarDay: SchedulesCalendarDay,
    onLongPressedEvent: (template: ScheduleTemplate?) -> Unit,
    viewModel: SchedulesCalendarViewModel,
    uiState: State<SchedulesTemplatesUiState>,
    endTimeState: MutableState<LocalTime>,
    scheduleTemplateState: MutableState<ScheduleTemplate?>,
    overviewScheduleUpdateData: (setupEntity: ScheduleSetupEntity, overviewScheduleUpdate: OverviewScheduleUpdate) -> Unit,
    deviceId: String,
    adjustableHeightState: MutableState<Dp>,
    previousHeightState: MutableState<Dp>
) {
    detectTapGestures(
        onTap = { offset ->
            val eventItemClicked = calendarViewState.value.selectedEvent
            val selectedSchedule = eventItemClicked?.scheduleItem?.scheduleEntity

            val conflictingSchedules = selectedSchedule?.let {
                // Conflicts are checked against every schedule in the calendar state, converted to
                // diffuser schedules. The value stays null when no event is selected.
                selectedSchedule.findConflictingSchedules(
                    calendarViewState.value.schedules.toDiffuserSchedules()
                )
            }

            if (selectedSchedule != null) {
                // The view model receives the conflicts, the schedule in entity form and the setup
                // callback, and decides there how the update continues.
                viewModel.checkUpdateScheduleFlow(
                    conflictingSchedules = conflictingSchedules,
                    scheduleToAdd = selectedSchedule.toScheduleEntity(),
                    setupData = overviewScheduleUpdateData,
                    deviceId = deviceId,
                )
            } else {
                // A tap on empty space has no selected event, so it only resets the UI state. Both
                // height states are still reset to the row height.
                viewModel.resetUiState()
            }

            adjustableHeightState.value = rowHeight.value
            previousHeightState.value = rowHeight.value
        },
        onLongPress = { offset ->
            if (calendarViewState.value.isBottomSheetShown) {
                // A long press does nothing while a bottom sheet is shown. No template is built
                // and the callback does not run.
                return@detectTapGestures
            }

            coroutineScope.launch {
                // Any visible snackbar is dismissed first, and the 100 ms pause lets it close
                // before the haptic feedback.
                if (snackBarHostState.currentSnackbarData != null) {
                    snackBarHostState.currentSnackbarData?.dismiss()
                    delay(100)
                }

                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                // A template can only be created while fewer than ten schedules exist. At ten or
                // more, the limit bottom sheet is flagged instead.
                if (calendarViewState.value.schedules.size < 10) {
                    // The touch's y position is converted to an hour using the grid offset and the
                    // current row height.
                    val time = getHourFromYOffset(offset.y, gridYOffset, rowHeight.value)

                    // If there is no loaded content or no templates, the coroutine ends without
                    // calling back.
                    val content = uiState.value as? SchedulesTemplatesUiState.Content ?: return@launch
                    val templates = content.templates
                    if (templates.isNullOrEmpty()) {
                        return@launch
                    }

                    // The name uses the next schedule number, so with 3 existing schedules the
                    // string gets 4.
                    val name = context.resources.getString(
                        ScheduleStringIds.schedules_name_long_press,
                        calendarViewState.value.schedules.size + 1
                    )

                    // The end time is stored even when the range check below fails.
                    endTimeState.value = getLongPressHour(time)

                    // Only a start hour and end hour inside the day produce a new template
                    if (time >= 0 && time < 24 && endTimeState.value.hour in 0..23) {
                        // The first template is the base; only times, the calendar day id and the
                        // name are replaced.
                        scheduleTemplateState.value = templates.first()
                            .copy(
                                startTime = DeviceScheduleTimeEntity(
                                    hour = time, minutes = 0
                                ),
                                endTime = DeviceScheduleTimeEntity(
                                    hour = endTimeState.value.hour,
                                    minutes = endTimeState.value.minute
                                ),
                                days = listOf(calendarDay.id),
                                name = name.toEmojiString()
                            )
                    }

                    // If the range check failed, this passes whatever the template state held
                    // before.
                    onLongPressedEvent(scheduleTemplateState.value)
                } else {
                    // The view model is flagged to show the limit bottom sheet instead of creating
                    // a template.
                    viewModel.updateShowOnLongPressBottomSheetLimitSchedule(true)
                }
            }
        },
        onPress = {
            try {
                // awaitRelease suspends until the pointer lifts, or throws when the gesture is
                // cancelled. The finally block runs in both cases.
                awaitRelease()
            } finally {
                // The reset runs after a long press too, once the finger lifts. The long-press
                // callback is therefore followed by a callback with null.
                endTimeState.value = LocalTime.of(0, 0)
                scheduleTemplateState.value = null
                onLongPressedEvent(scheduleTemplateState.value)
            }
        })
}
