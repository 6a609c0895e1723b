package com.daldevio.subscriptions.orderitem

/** The queue banner of a subscription: whether a queued item replaces it next, and which. */
sealed interface QueueBannerState {
    data object Disabled : QueueBannerState
    data object EmptyQueue : QueueBannerState
    data object NotNextUp : QueueBannerState
    data class NextUp(val title: String) : QueueBannerState
}
