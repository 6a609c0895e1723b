package com.daldevio.rest.services.productlists

import unnamed.JsonName

/**
 * Request entity to create a product list from the REST api
 */
data class CreateProductListRequestEntity(
    @field:JsonName("displayName") val displayName: String,
    @field:JsonName("listType") val listType: String,
    @field:JsonName("items") val items: List<ProductIdentifiersRequestEntity>? = null
)
