/*
 * Fixes one ScheduleItem into a two-argument toggle callback, so callers passing only the new
 * Boolean still report which item changed.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem

internal class OnToggle(private val onToggle: (ScheduleItem, Boolean) -> Unit, private val item: ScheduleItem) :
  (Boolean) -> Unit {
  override fun invoke(bool: Boolean) {
    onToggle(item, bool)
  }

}
