package unnamed

/** The subscriptions tab: how many upcoming orders there are, the first one, and whether the customer has a payment method. */
data class SubscriptionsScreenUiState(
    val isLoading: Boolean = false,
    val itemCount: Int = 0,
    val isVisible: Boolean = false,
    val isPaymentMethodsFound: Boolean = false,
    val latestOrderItem: PurchaseSelection? = null,
)
