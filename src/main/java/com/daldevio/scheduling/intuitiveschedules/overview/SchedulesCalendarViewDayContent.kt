/*
 * Builds the content lambda that draws one day column of a scrolling week calendar, for use as an
 * item of a lazy list. For each day, the lambda looks up that day's schedule items and keeps only
 * those whose bay type has fragrance data. Items that run past midnight have their end time
 * clamped. It then turns each item's times into vertical offsets and draws the event with a
 * remembered click action. Every column from one returned lambda shares the same scrollState, so
 * all day columns scroll vertically together. The current-time indicator appears only in the
 * column matching currentDay. The header is added after the scrolling box, so Box draws it on top
 * of the events.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp

import com.daldevio.datasources.entity.diffuser.DeviceScheduleTimeEntity
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.utility.DeviceScheduleDaysEnum
import com.daldevio.scheduling.intuitiveschedules.IntuitiveSchedule

import kotlinx.coroutines.CoroutineScope

import unnamed.CalendarEventUiInfo
import unnamed.FragranceData

/**
 * Returns the item content for each day in the calendar view.
 * It shows day headers, schedule events, and the current time indicator.
 */
@Composable
internal fun SchedulesCalendarViewDayContent(
    columnWidth: Dp,
    selectedDayState: MutableState<Int>,
    dayPadding: Dp,
    scrollState: ScrollState,
    headerColor: Color,
    headerOffset: Dp,
    headerSpacing: Dp,
    hourHeight: Dp,
    innerTopPadding: Dp,
    innerBottomPadding: Dp,
    scheduleItemsByDay: Map<DeviceScheduleDaysEnum, List<ScheduleItem>>,
    currentDay: DeviceScheduleDaysEnum?,
    currentTimeOffset: Dp,
    currentTimeState: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    fragranceDataByBayType: Map<out Any?, FragranceData>,
    intervalMinutes: Int,
    intuitiveSchedule: IntuitiveSchedule,
    onEventSelected: (ScheduleItem) -> Unit,
    eventSelectionState: MutableState<ScheduleItem?>,
    eventDetailState: MutableState<Boolean>,
): @Composable LazyItemScope.(index: Int, day: SchedulesCalendarDay) -> Unit {
    // Each column layers, from bottom to top, the selection highlight, the vertically scrolling
    // events and the header. The events box is 24 hour heights tall plus both inner paddings, so
    // with hourHeight 60dp and paddings of 16dp each, the scrollable content is 1440 + 32 =
    // 1472dp. A day with no entry in scheduleItemsByDay draws no events, and an item whose bay
    // type has no fragrance data is skipped.
    return { index, day ->
        // Container for a single day's content
        Box(
            modifier = Modifier
                .width(columnWidth)
                .fillMaxHeight(),
            contentAlignment = Alignment.TopStart
        ) {

            // Highlight for the selected day
            SchedulesCalendarDayHighlight(
                day = index,
                modifier = Modifier.padding(horizontal = dayPadding)
            )

            // Scrollable container for the day's schedule events
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(horizontal = dayPadding),
                contentAlignment = Alignment.TopStart
            ) {
                // Container for all the events in the day
                Box(
                    modifier = Modifier
                        .height(hourHeight * 24 + innerTopPadding + innerBottomPadding)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ){
                    // Display all schedule events for this day
                    scheduleItemsByDay[day.day]?.forEach { scheduleItem ->
                        fragranceDataByBayType[scheduleItem.scheduleEntity.bayType]?.let { fragranceData ->
                            // Adjust schedule items that go over midnight
                            val correctedScheduleItem = if(scheduleItem.scheduleEntity.isOverMidnight()) {
                                // Only the end time changes, and the start is kept. The minute
                                // becomes 59 - (intervalMinutes - 1), which is 60 -
                                // intervalMinutes. With 15-minute intervals the event is cut to
                                // end at 23:45, and with 30-minute intervals at 23:30. The event
                                // therefore stays inside the 24-hour column rather than wrapping
                                // into the next day.
                                scheduleItem.copy(
                                    scheduleEntity = scheduleItem.scheduleEntity.copy(
                                        endTime = DeviceScheduleTimeEntity(
                                            hour = 23,
                                            minute = 59 - (intervalMinutes - 1)
                                        )
                                    )
                                )
                            } else {
                                // Items that end on the same day are drawn unchanged.
                                scheduleItem
                            }

                            // Calculate event position and size
                            val (presentedTop, presentedBottom) = calculateScheduleBounds(
                                schedule = correctedScheduleItem.scheduleEntity,
                                hourHeight = hourHeight,
                                topPadding = innerTopPadding
                            )

                            // Create event data for display
                            val calendarEventData = CalendarEventUiInfo(
                                eventColor = fragranceData.eventColor(),
                                eventName = fragranceData.eventName(),
                                eventItem = correctedScheduleItem,
                                presentedTop = presentedTop.value,
                                presentedBottom = presentedBottom.value,
                                isAllDayEvent = fragranceData.isAllDayEvent()
                            )

                            // presentedTop and presentedBottom are passed as raw dp floats via
                            // .value. The event gets the clamped item, while the click action
                            // below still receives the original scheduleItem. A handler can
                            // therefore see the real end time of an over-midnight event.
                            SchedulesCalendarViewEvent(
                                eventData = calendarEventData,
                                use24Hour = intuitiveSchedule.use24Hour(),
                                onEventSelected = remember(calendarEventData, fragranceData, onEventSelected, scheduleItem) {
                                    // Because the action is remembered with these four keys,
                                    // recomposition reuses the same object until the event data,
                                    // fragrance data, callback or item changes. Both selection
                                    // states are handed to the action so a tap can update the
                                    // shared selection and detail flags.
                                    SchedulesCalendarViewEventAction(
                                        eventData = calendarEventData,
                                        fragranceData = fragranceData,
                                        onEventSelected = onEventSelected,
                                        scheduleItem = scheduleItem,
                                        eventSelectionState = eventSelectionState,
                                        eventDetailState = eventDetailState
                                    )
                                }
                            )
                        }
                    }

                    // Show current time indicator for today
                    if (currentDay == day.day) {
                        // The offset is measured from the top of the events box inside the
                        // scrolling container, so the indicator moves with the events when the
                        // column scrolls. When currentDay is null, no column shows it.
                        CurrentHourIndicator(
                            Modifier
                                .offset(
                                    y = currentTimeOffset,
                                )
                                .onGloballyPositioned(
                                    remember(currentTimeState, coroutineScope, scrollState) {
                                        // The listener is kept across recompositions for the same
                                        // state, scope and scroll state. onGloballyPositioned
                                        // invokes it whenever the indicator's layout position is
                                        // reported, giving it the scroll state and coroutine scope
                                        // it needs to act on that position.
                                        CurrentHourPositionListener(
                                            coroutineScope = coroutineScope,
                                            currentTimeState = currentTimeState,
                                            scrollState = scrollState
                                        )
                                    }
                                )
                        )
                    }
                }
            }

            // Day header
            SchedulesCalendarDayHeader(
                day = day.day,
                selectedDay = index,
                color = headerColor,
                modifier = Modifier
                    .padding(horizontal = dayPadding)
                    .align(Alignment.TopStart)
                    .fillMaxWidth()
                    .height(headerOffset + headerSpacing)
            )
        }

        // Effect keyed on the day index
        LaunchedEffect(index) {
            // Keyed on index, this runs when the column enters composition or its index changes,
            // and it is cancelled when the column leaves composition. It passes the column index
            // together with the shared selectedDayState.
            SchedulesCalendarViewDayContentEffect(
                selectedDayState = selectedDayState, 
                index = index
            )
        }
    }
}
