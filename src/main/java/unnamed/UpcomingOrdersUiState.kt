package unnamed

/** The upcoming orders list: loading, or the customer's queued orders. */
data class UpcomingOrdersUiState(
    val isLoading: Boolean = false,
    val orders: List<PurchaseSelection> = emptyList(),
)
