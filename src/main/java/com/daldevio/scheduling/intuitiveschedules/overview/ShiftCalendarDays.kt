/*
 * Suspend callback that keeps a day list cycling: when index is at either end of the list in
 * daysState, it writes back a rotated copy so the edge day moves inward.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ShiftCalendarDays(
    private val index: Int,
    private val daysState: MutableState<List<SchedulesCalendarDay>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Rotates four days between the ends of the list when an edge day is reached
        if (index == getCalendarDayList(daysState).lastIndex) {
            // This works on a copy and needs at least four days, or subList throws; with days 0–9
            // and index 9 the result is 4–9 then 0–3, so the old last day sits at index 5.
            val base = getCalendarDayList(daysState).toList()
            val firstChunk = base.subList(0, 4)
            val rest = base.subList(4, base.size)

            setCalendarDayList(daysState, rest + firstChunk)
        } else if (index == 0) {
            // With days 0–9 and index 0 the result is 6–9 then 0–5, putting the old first day at
            // index 4.
            val base = getCalendarDayList(daysState).toList()
            val firstChunk = base.subList(0, base.size - 4)
            val lastChunk = base.subList(base.size - 4, base.size)

            setCalendarDayList(daysState, lastChunk + firstChunk)
        }
    }
}
