package com.daldevio.rest.services.subscriptions

import unnamed.JsonName

/**
 * Only id and addressId lack defaults; every other field may be null, so callers must handle
 * absence. Amounts are kept as strings and need parsing before arithmetic. totalDuties and
 * totalTax are typed Any?, so check their runtime type before use. sub_total and subtotal_price
 * are separate keys.
 */
data class ChargeDto(
    @JsonName("id") val id: Int,
    @JsonName("address_id") val addressId: Int,
    @JsonName("billing_address") val billingAddress: ChargeAddressDto? = null,
    @JsonName("currency") val currencyCode: String? = null,
    @JsonName("customer_id") val customerId: Int? = null,
    @JsonName("discount_codes") val discountCodes: List<ChargeDiscountCodeDto>? = null,
    @JsonName("email") val email: String? = null,
    @JsonName("first_name") val firstName: String? = null,
    @JsonName("last_name") val lastName: String? = null,
    @JsonName("line_items") val lineItems: List<ChargeLineItemDto>? = null,
    @JsonName("scheduled_at") val scheduledAt: String? = null,
    @JsonName("shipments_count") val shipmentsCount: Int? = null,
    @JsonName("shipping_address") val shippingAddress: ChargeAddressDto? = null,
    @JsonName("shopify_order_id") val shopifyOrderId: String? = null,
    @JsonName("status") val status: String? = null,
    @JsonName("sub_total") val subTotal: String? = null,
    @JsonName("subtotal_price") val subtotalPrice: String? = null,
    @JsonName("total_discounts") val totalDiscounts: String? = null,
    @JsonName("total_duties") val totalDuties: Any? = null,
    @JsonName("total_line_items_price") val totalLineItemsPrice: String? = null,
    @JsonName("total_price") val totalPrice: String? = null,
    @JsonName("total_refunds") val totalRefunds: String? = null,
    @JsonName("total_tax") val totalTax: Any? = null,
    @JsonName("transaction_id") val transactionId: String? = null,
    @JsonName("type") val type: String? = null
)
