/*
 * Calendar view modes keyed by how many day columns they show, with cycling and lookup by column
 * count.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

enum class SchedulesCalendarViewMode(val columns: Int) {
  DAY_1(columns = 1),
  DAY_3(columns = 3),
  DAY_7(columns = 7);

  /**
   * Cycles DAY_1 to DAY_3 to DAY_7 and back to DAY_1.
   */
  fun next() = when (this) {
    DAY_1 -> DAY_3
    DAY_3 -> DAY_7
    DAY_7 -> DAY_1

  }

  companion object {
    /**
     * Returns the first mode with that column count; unmatched counts such as 5 or 0 fall back to
     * DAY_3.
     */
    fun findByColumns(columns: Int) = entries.firstOrNull { it.columns == columns } ?: DAY_3
  }
}
