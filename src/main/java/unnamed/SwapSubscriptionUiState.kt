package unnamed

import com.daldevio.datasources.entity.subscriptions.Purchase

/** Swapping the fragrance of a subscription: the purchase once given, and the outcome of the last swap. */
data class SwapSubscriptionUiState(
    val isReady: Boolean = false,
    val purchase: Purchase? = null,
    val isSwapped: Boolean = false,
    val error: Throwable? = null,
)
