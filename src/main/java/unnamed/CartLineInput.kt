package unnamed

/**
 * One cart line: the variant's short id, its quantity, the subscription plan (null for a one-time buy) and the
 * view it was added from (sent as the line's "view_name" attribute).
 */
data class CartLineInput(
    val variantId: String,
    val quantity: Int,
    val sellingPlanId: String?,
    val viewName: String,
)
