package com.daldevio.rest.services.productlists

import unnamed.zaj

/**
 * Both external identifiers are required non-null Strings; nothing here checks for empty values.
 */
data class ProductIdentifiersRequestEntity(
    @field:zaj("externalProductId") val externalProductId: String,
    @field:zaj("externalVariantId") val externalVariantId: String
)
