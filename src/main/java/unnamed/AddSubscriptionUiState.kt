package unnamed

import com.daldevio.datasources.entity.subscriptions.Order

/** Adding a product to an order: the order once given, and the outcome of the last add. */
data class AddSubscriptionUiState(
    val isInitialized: Boolean = false,
    val order: Order? = null,
    val isSubscribed: Boolean = false,
    val error: Throwable? = null,
)
