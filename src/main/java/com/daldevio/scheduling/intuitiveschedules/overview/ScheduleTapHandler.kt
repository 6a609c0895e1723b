/*
 * Handles a tap on one schedule row. It always records the tapped schedule in selectedSchedule.
 * Then it expands the row if fragranceData is expandable, and otherwise passes the schedule to
 * onClick.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.runtime.MutableState
import unnamed.FragranceData

internal class ScheduleTapHandler(
    private val schedule: ScheduleItem,
    private val fragranceData: FragranceData,
    private val onClick: (selectedSchedule: ScheduleItem) -> Unit,
    private val selectedSchedule: MutableState<ScheduleItem?>,
    private val onExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // This runs before the branch, so both paths see the updated selection.
        selectedSchedule.updateScheduleItemState(schedule)
        if (fragranceData.isExpandable()) {
            selectedSchedule.selectScheduleItem(onExpanded, schedule)
        } else {
            onClick(schedule)
        }
    }
}
