/*
 * Forwards the list of selected days to the view model as received, with no check here.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

private class UpdateScheduleDaysFunction(
    private val viewModel: ISScheduleSetupViewModel
) : (List<Int>) -> Unit {

    override fun invoke(days: List<Int>) {
        viewModel.updateScheduleDays(days)
    }
}
