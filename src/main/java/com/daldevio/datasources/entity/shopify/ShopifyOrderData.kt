/*
 * Holds one order's summary and decides from its cancellation flag, fulfillment status and
 * processing time whether the order counts as completed.
 */
package com.daldevio.datasources.entity.shopify

import java.time.Instant
import java.time.temporal.ChronoUnit

data class ShopifyOrderData(
    val orderNumber: Int,
    val processedAt: Instant,
    val customerUrl: String,
    val financialStatus: String,
    val fulfillmentStatus: ShopifyFulfillmentStatus,
    val totalPrice: ShopifyPriceData,
    val lineItems: List<ShopifyLineItemData>,
    val trackingUrl: String?,
    val isCancelled: Boolean
) {
    fun isOrderCompleted(
        now: Instant = Instant.now()
    ): Boolean {
        // Cancelled orders are always complete; fulfilled ones only once processed more than five days ago.
        val pastFiveDays = now.minus(5, ChronoUnit.DAYS)
        // The comparison is strict: with now at day 10 noon, an order processed exactly at day 5
        // noon is not yet complete.
        return isCancelled || (processedAt.isBefore(pastFiveDays) && fulfillmentStatus == ShopifyFulfillmentStatus.FULFILLED)
    }
}
