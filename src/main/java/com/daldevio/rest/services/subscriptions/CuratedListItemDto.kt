/*
 * Pairs an external product id with an external variant id, both held as strings.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class CuratedListItemDto(
    @SerializedName("external_product_id") val externalProductId: String,
    @SerializedName("external_variant_id") val externalVariantId: String,
)
