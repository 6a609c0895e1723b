package com.daldevio.rest.services.productlists

import unnamed.JsonName

/**
 * Request body for moving one list item; carries both its old and new position.
 */
data class RepositionListItemRequestEntity(
    @JsonName("externalProductId")
    val externalProductId: String,
    @JsonName("externalVariantId")
    val externalVariantId: String,
    @JsonName("newPosition")
    val newPosition: Int,
    @JsonName("oldPosition")
    val oldPosition: Int,
)
