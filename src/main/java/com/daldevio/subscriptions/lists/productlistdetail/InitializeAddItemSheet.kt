/*
 * Suspending helper that casts the sheet state to LocationRangeState and passes its list id, name,
 * items and source to the add-item view model's initialize.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.subscriptions.lists.productlistdetail.additemtolist.AddItemToProductListViewModel

private suspend fun initializeAddItemSheet(
    addItemToProductListViewModel: AddItemToProductListViewModel,
    sheetType: AwayModeLocationSetupState
) {
    // Any other state variant makes the cast throw ClassCastException.
    addItemToProductListViewModel.initialize(
        (sheetType as AwayModeLocationSetupState.LocationRangeState).listId,
        sheetType.listName,
        sheetType.items,
        sheetType.source
    )
}
