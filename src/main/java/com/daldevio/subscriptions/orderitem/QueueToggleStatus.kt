package com.daldevio.subscriptions.orderitem

/** Loading of the queue list behind the queue toggle, and the banner it gives. */
data class QueueToggleStatus(
    val isLoading: Boolean = false,
    val bannerState: QueueBannerState? = null
)
