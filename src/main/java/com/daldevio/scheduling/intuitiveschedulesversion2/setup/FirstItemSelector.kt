/*
 * Passes the first entry of the list read from conflicts to onSelected.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.compose.runtime.MutableState

class FirstItemSelector(
    private val onSelected: (String) -> Unit,
    private val conflicts: MutableState<List<String>>,
) : () -> Unit {
    fun selectFirst() {
        // first() throws NoSuchElementException on an empty list, so invoke this only when at
        // least one conflict exists.
        val first = readScheduleConflictList(conflicts).first()
        onSelected(first)
    }

    override fun invoke() = selectFirst()
}
