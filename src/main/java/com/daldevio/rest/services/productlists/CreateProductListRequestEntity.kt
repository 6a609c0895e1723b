package com.daldevio.rest.services.productlists

import com.google.gson.annotations.SerializedName

/**
 * Request entity to create a product list from the REST api
 */
data class CreateProductListRequestEntity(
    @field:SerializedName("displayName") val displayName: String,
    @field:SerializedName("listType") val listType: String,
    @field:SerializedName("items") val items: List<ProductIdentifiersRequestEntity>? = null
)
