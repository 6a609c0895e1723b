/*
 * Request body for creating a one-time purchase, with every field required. Ids go out as strings,
 * though OneTimePurchaseDto reads them back as Long.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class OneTimePurchaseRequestEntity(
    @SerializedName("address_id") val addressId: String,
    @SerializedName("next_charge_scheduled_at") val scheduledAt: String,
    @SerializedName("shopify_variant_id") val variantId: String,
    @SerializedName("shopify_product_id") val productId: String,
    @SerializedName("quantity") val quantity: Int
)
