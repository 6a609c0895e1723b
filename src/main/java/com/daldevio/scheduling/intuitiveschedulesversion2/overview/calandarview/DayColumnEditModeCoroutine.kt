/*
 * Puts one schedule block into edit mode after a long press, but only while the remote
 * gesture-haptics flag is on. It dismisses any visible snackbar, gives long-press haptic feedback,
 * fills the caller's start and end time states from the schedule entity, then passes the event,
 * day, compare and undo values, and the unsaved setup to the view model. The time, dragging and
 * block-state fields are MutableState objects owned by the caller, so writes here show up in the
 * caller's composition.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesCalendarDay
import com.daldevio.scheduling.intuitiveschedulesversion2.SchedulesCalendarViewBlockStates
import java.time.LocalTime
import kotlinx.coroutines.delay
import unnamed.CalendarEventUiInfo
import unnamed.DiffuserScheduleMapper
import unnamed.FragranceData
import unnamed.ScheduleSetupItemChange

class DayColumnEditModeCoroutine(
    private val snackBarHostState: SnackbarHostState,
    private val haptic: HapticFeedback,
    private val scheduleEntity: DiffuserSchedule,
    private val schedulesCalendarViewModel: SchedulesCalendarViewModel,
    private val isDragging: MutableState<Boolean>,
    private val startTime: MutableState<LocalTime?>,
    private val editingEndTime: MutableState<LocalTime?>,
    private val eventInfo: CalendarEventUiInfo,
    private val calendarDay: SchedulesCalendarDay,
    private val foundFragranceData: FragranceData?,
    private val schedulesCalendarViewBlockState: MutableState<SchedulesCalendarViewBlockStates>
){
    /**
     * When the flag is off, this returns at once without any haptic feedback or state change.
     */
    suspend operator fun invoke(){
        if (FeatureFlags.Remote.isGestureHapticsScheduleEnabled) {
            // The 100 ms wait runs only when a snackbar was showing; with none, edit mode starts
            // without delay.
            snackBarHostState.currentSnackbarData?.let {
                it.dismiss()
                delay(100)
            }
            //Enable edit mode on blocks(length)
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            setDraggingFlag(isDragging, false)
            // The start time state is built from the entity's start hours and minutes, so hours 7
            // and minutes 30 give 07:30; LocalTime.of throws for hours outside 0-23 or minutes
            // outside 0-59.
            setEndTimeState(
                startTime,
                LocalTime.of(scheduleEntity.startTime.hours, scheduleEntity.startTime.minutes)
            )
            // The end time state is filled the same way, from the entity's end hours and minutes.
            setDragTimeState(
                editingEndTime,
                LocalTime.of(scheduleEntity.endTime.hours, scheduleEntity.endTime.minutes)
            )
            schedulesCalendarViewModel.updateEditMode(true)
            setBlockState(
                schedulesCalendarViewBlockState,
                SchedulesCalendarViewBlockStates.UNSAVED_SCHEDULE
            )
            schedulesCalendarViewModel.updateEventScheduleToCompare(eventInfo.scheduleSetup().scheduleEntity)
            schedulesCalendarViewModel.updateEventEditModeUiInfo(eventInfo)
            schedulesCalendarViewModel.updateCalendarDayEventClick(calendarDay.day)
            schedulesCalendarViewModel.updateExistingEventScheduleToUndo(
                DiffuserScheduleMapper.copySchedule(
                    eventInfo.scheduleSetup().scheduleEntity
                )
            )
            schedulesCalendarViewModel.updateEventEditModeMultiBlocks(eventInfo)
            schedulesCalendarViewModel.updateSelectedSchedule(eventInfo.scheduleSetup())
            // The unsaved setup pairs the event's setup with the fragrance data, which may be
            // null.
            schedulesCalendarViewModel.updateUnSavedScheduleSetup(
                ScheduleSetupItemChange(
                    eventInfo.scheduleSetup(),
                    foundFragranceData
                )
            )
        }
    }
}
