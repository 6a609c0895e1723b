/*
 * Draws one schedule row of a lazy list. It finds the item by index, takes the row's title and
 * subtitle from fragranceData, and gives ScheduleListItem two callbacks. The pause callback logs
 * an analytics event through the view model and then calls callback. The tap callback writes to
 * the shared selectedSchedule and onExpanded state, then either expands the row or calls onClick.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import unnamed.FragranceData

internal class LazyScheduleItemContent(
    private val itemsSource: List<ScheduleItem>,
    private val fragranceData: FragranceData,
    private val vm: SchedulesOverviewViewModel,
    private val screenEvent: DefaultScreenViewedEvent,
    private val callback: (ScheduleItem, Boolean) -> Unit,
    private val onClick: (selectedSchedule: ScheduleItem) -> Unit,
    private val selectedSchedule: MutableState<ScheduleItem?>,
    private val onExpanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within itemsSource, or this lookup throws.
        val item = itemsSource[index]
        ScheduleListItem(
            title = fragranceData.title(),
            subtitle = fragranceData.position(),
            schedule = item,
            onPauseToggled = remember(vm, screenEvent, callback) {
                PauseToggleLogger(
                    vm = vm,
                    screenEvent = screenEvent,
                    callback = callback
                )
            },
            onClick = remember(item, fragranceData, onClick) {
                ScheduleTapHandler(
                    schedule = item,
                    fragranceData = fragranceData,
                    onClick = onClick,
                    selectedSchedule = selectedSchedule,
                    onExpanded = onExpanded,
                )
            }
        )
    }
}
