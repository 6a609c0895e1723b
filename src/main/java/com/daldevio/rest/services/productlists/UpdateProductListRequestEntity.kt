/*
 * Builds an update body for a product list, where either field may be left null.
 */
package com.daldevio.rest.services.productlists

import com.google.gson.annotations.SerializedName

data class UpdateProductListRequestEntity(
    @SerializedName("displayName")
    val displayName: String? = null,
    @SerializedName("items")
    val items: List<ProductIdentifiersRequestEntity>? = null,
)
