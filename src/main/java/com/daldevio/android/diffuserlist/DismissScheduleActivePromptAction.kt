/*
 * Callback that asks the list view model to dismiss the schedule-active prompt.
 */
package com.daldevio.android.diffuserlist

class DismissScheduleActivePromptAction(private val viewModel: DiffuserListViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissScheduleActivePrompt()
    }

}
