/*
 * Starts two gesture jobs for one day column as children of the given scope. One job runs
 * runDayColumnDragSetup and the other runs a drag detector that starts after a long press, so both
 * listen at the same time. invoke returns right after launching them and does not wait for either.
 * During a drag, each vertical pixel change resizes adjustableHeight, and the template's end time
 * is set from the endTime state before the haptic and callbacks fire. When the drag ends, the
 * final template goes to longPressedSchedule. The MutableState fields link these jobs to the
 * caller.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview

import android.content.Context
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp
import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesCalendarDay
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesUiState
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.CalendarUiState

class DayColumnGestureCoroutine(
    private val pointerInputScope: PointerInputScope,
    private val coroutineScope: CoroutineScope,
    private val uiCalendarViewState: State<CalendarUiState>,
    private val snackBarHostState: SnackbarHostState,
    private val haptic: HapticFeedback,
    private val gridYOffset: Float,
    private val rowHeight: MutableState<Dp>,
    private val context: Context,
    private val calendarDay: SchedulesCalendarDay,
    private val onLongPressedEvent: (ScheduleTemplate?) -> Unit,
    private val schedulesCalendarViewModel: SchedulesCalendarViewModel,
    private val uiState: State<SchedulesTemplatesUiState>,
    private val endTime: MutableState<LocalTime>,
    private val scheduleTemplate: MutableState<ScheduleTemplate?>,
    private val overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
    private val deviceId: String,
    private val adjustableHeight: MutableState<Dp>,
    private val previousHeight: MutableState<Dp>,
    private val longPressedSchedule: (ScheduleTemplate) -> Unit,
    private val dragEmptyGridEvent: () -> Unit,
    private val startTime: MutableState<LocalTime?>,
    private val isDraggingUp: MutableState<Boolean>
){
    suspend operator fun invoke(
        localCoroutineScope: CoroutineScope
    ) {
            // This first job gets most of the constructor values, but not the drag callbacks,
            // startTime or isDraggingUp.
            localCoroutineScope.launch {
                runDayColumnDragSetup(
                    pointerInputScope,
                    coroutineScope,
                    uiCalendarViewState,
                    snackBarHostState,
                    haptic,
                    gridYOffset,
                    rowHeight,
                    context,
                    calendarDay,
                    onLongPressedEvent,
                    schedulesCalendarViewModel,
                    uiState,
                    endTime,
                    scheduleTemplate,
                    overviewScheduleUpdateData,
                    deviceId,
                    adjustableHeight,
                    previousHeight
                )
            }
        localCoroutineScope.launch {
                // The detector suspends until pointer input ends, so this job stays active for as
                // long as the gesture scope does.
                pointerInputScope.detectDragGesturesAfterLongPress(
                    onDrag = { change, dragAmount ->
                        if (!uiCalendarViewState.value.isDragBlocked()) {
                            // Consuming the change lets other pointer handlers see that this drag
                            // has already been handled.
                            change.consume() // Consume the event
                            // The height is converted to pixels, the vertical delta is added, and
                            // the result is converted back. At density 2, a height of 100dp is
                            // 200px, and a drag of -20px gives 180px, which is 90dp. Upward drags
                            // make the height smaller.
                            adjustableHeight.value = with(pointerInputScope) {
                                (adjustableHeight.value.toPx() + dragAmount.y).toDp()
                            }
                            dragEmptyGridEvent()
                            // With no template, a drag changes only the height and fires
                            // dragEmptyGridEvent.
                            scheduleTemplate.value?.let {
                                // endTime is only read here, so the template gets whatever value
                                // that state holds at this moment.
                                val updatedTemplate = it.copy(
                                    endTime = endTime.value.toTimeEntity()
                                )
                                scheduleTemplate.value = updatedTemplate
                                performTimeHapticFeedback(
                                    endTime.value, haptic, startTime.value, isDraggingUp.value
                                )
                                // The callback gets the template that was just stored, not the old
                                // one.
                                onLongPressedEvent(scheduleTemplate.value)
                            }
                        }
                    },
                    onDragEnd = {
                        scheduleTemplate.value?.let {
                            // Unlike onDrag, this path does not check isDragBlocked; any non-null
                            // template gets the current endTime.
                            val updatedTemplate = it.copy(
                                endTime = endTime.value.toTimeEntity()
                            )
                            // The updated template goes to the callback, but scheduleTemplate
                            // itself is not changed here.
                            longPressedSchedule(updatedTemplate)
                        }
                    }
                )
            }
        }
}
