package com.daldevio.subscriptions.unsubscribe.unsubscribealloffers

import com.daldevio.datasources.entity.subscriptions.EligibleOffer

/** Taking a retention offer: nothing chosen, the order being moved, the offer taken, or the failure. */
sealed class UnsubscribeAllOffersUiState {
    data object Idle : UnsubscribeAllOffersUiState()
    data object Loading : UnsubscribeAllOffersUiState()
    data class Processed(val eligibleOffer: EligibleOffer) : UnsubscribeAllOffersUiState()
    data class Failed(val error: Throwable) : UnsubscribeAllOffersUiState()
}
