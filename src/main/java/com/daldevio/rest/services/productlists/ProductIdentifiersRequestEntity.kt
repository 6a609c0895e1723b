/*
 * Carries an external product id and an external variant id, both non-null strings, under matching
 * JSON keys.
 */
package com.daldevio.rest.services.productlists

import com.google.gson.annotations.SerializedName

data class ProductIdentifiersRequestEntity(
    @field:SerializedName("externalProductId") val externalProductId: String,
    @field:SerializedName("externalVariantId") val externalVariantId: String
)
