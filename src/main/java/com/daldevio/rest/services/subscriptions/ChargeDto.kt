/*
 * Holds one charge read from JSON with Gson. Each @SerializedName sets the JSON key, so a Kotlin
 * property can be renamed without changing what it reads, as currency does for currencyCode. Only
 * id and addressId have non-null types. Nested addresses, discount codes and line items map to
 * their own DTO types.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * Amounts and the scheduled time are kept as strings and are not parsed here. totalDuties and
 * totalTax are typed Any?, so Gson keeps whatever JSON type arrives, such as a number read as
 * Double or an object as a map.
 */
data class ChargeDto(
    @SerializedName("id") val id: Int,
    @SerializedName("address_id") val addressId: Int,
    @SerializedName("billing_address") val billingAddress: ChargeAddressDto? = null,
    @SerializedName("currency") val currencyCode: String? = null,
    @SerializedName("customer_id") val customerId: Int? = null,
    @SerializedName("discount_codes") val discountCodes: List<ChargeDiscountCodeDto>? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("last_name") val lastName: String? = null,
    @SerializedName("line_items") val lineItems: List<ChargeLineItemDto>? = null,
    @SerializedName("scheduled_at") val scheduledAt: String? = null,
    @SerializedName("shipments_count") val shipmentsCount: Int? = null,
    @SerializedName("shipping_address") val shippingAddress: ChargeAddressDto? = null,
    @SerializedName("shopify_order_id") val shopifyOrderId: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("sub_total") val subTotal: String? = null,
    @SerializedName("subtotal_price") val subtotalPrice: String? = null,
    @SerializedName("total_discounts") val totalDiscounts: String? = null,
    @SerializedName("total_duties") val totalDuties: Any? = null,
    @SerializedName("total_line_items_price") val totalLineItemsPrice: String? = null,
    @SerializedName("total_price") val totalPrice: String? = null,
    @SerializedName("total_refunds") val totalRefunds: String? = null,
    @SerializedName("total_tax") val totalTax: Any? = null,
    @SerializedName("transaction_id") val transactionId: String? = null,
    @SerializedName("type") val type: String? = null
)
