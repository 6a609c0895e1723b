/*
 * A function object that hands each chosen page number to the view model, which updates the
 * selected page and refreshes states.
 */
package com.daldevio.devicecontrol.diffusercontrol

internal class BayPageSelector(
    private val viewModel: FragranceControlViewModel
) : (Int) -> Unit {
    override fun invoke(pageNumber: Int) {
        viewModel.updateSelectedBayPageAndRefreshStates(pageNumber)
    }
}
