package com.daldevio.subscriptions.unsubscribe.unsubscribealloffers

import com.daldevio.datasources.entity.subscriptions.EligibleOffer
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderState

/** Where the offers step goes: the chosen offer's apply step, or unsubscribed once every offer was declined. */
sealed class UnsubscribeAllOffersStep {
    data class ApplyOffer(
        val basicOrderInfo: UnsubscribeOrderState.BasicOrderInfo,
        val eligibleOffer: EligibleOffer,
    ) : UnsubscribeAllOffersStep()

    data object Unsubscribe : UnsubscribeAllOffersStep()
}
