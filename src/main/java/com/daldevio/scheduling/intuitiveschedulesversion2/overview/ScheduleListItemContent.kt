/*
 * Renders one row of a lazy list of schedules. The row index selects a ScheduleItem, which
 * ManageSchedulesListItem shows with the fragrance's name and colour and the schedule's latest
 * edit time. A pause toggle first logs PauseScheduleToggleTapped through the view model, tagged
 * with the screen event and the SCHEDULE_V2 variant, and only then forwards to onToggle. A tap
 * passes the item to onClick.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldevio.base.analytics.PauseScheduleToggleTapped
import com.daldevio.base.analytics.ScreenEvents.ManageScheduleScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ScheduleVariantEvent
import com.daldevio.scheduling.intuitiveschedules.IntuitiveSchedule
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel
import unnamed.FragranceData

internal class ScheduleListItemContent(
  private val items: List<ScheduleItem>,
  private val fragrance: FragranceData,
  private val viewModel: SchedulesOverviewViewModel,
  private val event: ManageScheduleScreenEvent,
  private val onToggle: (ScheduleItem, Boolean) -> Unit,
  private val onClick: (ScheduleItem) -> Unit,
  private val schedule: IntuitiveSchedule
) : @Composable LazyItemScope.(Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    // Index must be within items; the lazy list's item count has to match items.size, or this
    // access throws.
    val item = items[index]
    // The pause lambda's own item parameter shadows the outer one, so onToggle receives whatever
    // item ManageSchedulesListItem reports.
    ManageSchedulesListItem(
      fragrance.name,
      fragrance.color,
      item,
      onPauseToggled = { item: ScheduleItem, paused: Boolean ->
        viewModel.logEvent(
          PauseScheduleToggleTapped(
            event,
            paused = paused,
            scheduleVariant = ScheduleVariantEvent.SCHEDULE_V2
          )
        )
        onToggle(item, paused)
      },
      onClick = { onClick(item) },
      latestScheduleEditTime = schedule.latestScheduleEditTime
    )
  }
}
