package com.daldevio.subscriptions.orderitem

import com.daldevio.subscriptions.lists.ProductListInfoDto

/** Loading of the queue list behind the queue toggle, and the banner it gives. */
data class QueueToggleStatus(
    val isLoading: Boolean = false,
    val bannerState: QueueBannerState? = null,
    val productListInfo: ProductListInfoDto? = null
)
