/*
 * Carries a Gson request body that names one product variant and the list positions it moves from
 * and to.
 */
package com.daldevio.rest.services.productlists

import com.google.gson.annotations.SerializedName

/**
 * The serialized keys are pinned to the property names, so renaming a property leaves the JSON
 * unchanged.
 */
data class RepositionListItemRequestEntity(
    @SerializedName("externalProductId")
    val externalProductId: String,
    @SerializedName("externalVariantId")
    val externalVariantId: String,
    @SerializedName("newPosition")
    val newPosition: Int,
    @SerializedName("oldPosition")
    val oldPosition: Int,
)
