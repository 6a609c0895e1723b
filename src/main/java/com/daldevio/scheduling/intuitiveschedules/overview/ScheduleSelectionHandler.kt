/*
 * Click handler for one schedule entry: it first passes the event's schedule item to
 * updateSelectedItem, then either hands the selection state to onScheduleSelected in selection
 * mode or reports item to onItemSelected.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.runtime.MutableState
import unnamed.CalendarEventUiInfo
import unnamed.FragranceData

class ScheduleSelectionHandler(
    private val calendarEventInfo: CalendarEventUiInfo,
    private val fragranceData: FragranceData,
    private val onItemSelected: (ScheduleItem) -> Unit,
    private val item: ScheduleItem,
    private val selectedItem: MutableState<ScheduleItem?>,
    private val selectionFlag: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        updateSelectedItem(selectedItem, calendarEventInfo.scheduleItem)
        // The non-selection branch reports the constructor's item, not
        // calendarEventInfo.scheduleItem; the two are separate parameters.
        if (fragranceData.isSelectionMode) onScheduleSelected(
            selectedItem,
            selectionFlag,
            calendarEventInfo.scheduleItem
        )
        else onItemSelected(item)
    }
}
