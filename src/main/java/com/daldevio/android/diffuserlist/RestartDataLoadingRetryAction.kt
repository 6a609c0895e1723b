/*
 * Callback that, like RestartDataLoadingAction, asks the view model to restart loading.
 */
package com.daldevio.android.diffuserlist

class RestartDataLoadingRetryAction(private val viewModel: DiffuserListViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.restartDataLoading()
    }
}
