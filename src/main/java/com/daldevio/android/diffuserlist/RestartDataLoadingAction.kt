/*
 * Callback that asks the list view model to restart data loading.
 */
package com.daldevio.android.diffuserlist

class RestartDataLoadingAction(
    private val viewModel: DiffuserListViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.restartDataLoading()
    }
}
