/*
 * Turns a selected list of days into a view-model update, always running onBeforeChange before
 * updateScheduleDays receives the new list.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import com.daldevio.scheduling.intuitiveschedules.setup.ISScheduleSetupViewModel

internal class DaysSelectedCallback(
    private val onBeforeChange: () -> Unit,
    private val viewModel: ISScheduleSetupViewModel,
) : (List<Int>) -> Unit {
    fun onDaysChanged(newDays: List<Int>) {
        onBeforeChange()
        viewModel.updateScheduleDays(newDays)
    }

    override fun invoke(newDays: List<Int>) = onDaysChanged(newDays)
}
