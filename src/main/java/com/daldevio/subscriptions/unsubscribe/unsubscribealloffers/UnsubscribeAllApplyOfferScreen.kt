package com.daldevio.subscriptions.unsubscribe.unsubscribealloffers

import unnamed.CoordinatorAction

// Any of these actions accepts the shown offer.
fun handleCoordinatorAction(
    thisViewModel: UnsubscribeAllApplyOfferViewModel,
    action: CoordinatorAction
) {
    // Every listed action calls applyOffer, which only sets a flag, so repeated actions leave the
    // state unchanged.
    when (action) {
        is CoordinatorAction.ApplyRequested,
        is CoordinatorAction.ConfirmRequested,
        is CoordinatorAction.AcceptRequested -> thisViewModel.applyOffer()
    }
}
