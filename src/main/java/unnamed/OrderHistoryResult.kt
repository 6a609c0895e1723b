package unnamed

import com.shopify.buy3.Storefront

/**
 * One page of the customer's orders; pass endCursor as the next cursor while hasNextPage is true.
 */
data class OrderHistoryResult(
    val orders: List<Storefront.Order>,
    val hasNextPage: Boolean,
    val endCursor: String?,
)
